/*
 * Contract for an object that initializes the update platform.
 */
package uc.db.api;

public interface UpdateImpl {
	/**
	 * 初始化更新平台
	 */
	public void initPlatform();
}
