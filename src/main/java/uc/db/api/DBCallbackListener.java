/*
 * Single callback that delivers an operation id together with its typed result data.
 */
package uc.db.api;

public interface DBCallbackListener<T> {
	public void callBack(int operId, T data);
}
