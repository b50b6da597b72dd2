package cn.selrilor.sdk;

/**
 * 游戏实现的SDK回调：登录成功、退出游戏、取消登录。
 */
public interface HUCNSDkListener {

	/**
	 * 登录（手动、自动或注册）成功
	 */
	public void LoginSuccess(String userId, String sign, String timestamp);

	/**
	 * 玩家在SDK界面上选择退出游戏
	 */
	public void exitApp();

	/**
	 * 玩家在登录界面按返回键，未登录
	 */
	public void cancelLogin();
}
