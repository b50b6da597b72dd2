/*
 * Holds fixed Chinese UI text as public static final String constants in two nested groups: one
 * for general login, network and dialog wording, and one for payment-service install prompts.
 * Nothing is computed. Callers read the constants directly, and each Javadoc repeats the exact
 * value.
 */
package cn.selrilor.sdk.utils;

public class HUCNStrings {
	public static class CommonStr{
		/**欢迎您回来！*/
		public static final String WELLCOME = "欢迎您回来！";
		/**注册成功*/
		public static final String REGSUCCESS = "注册成功";
		/**登录成功*/
		public static final String LOGINSUCCESS = "登录成功";
		/**游戏登录成功*/
		public static final String GAMELOGINSUCCESS = "游戏登录成功";
		/**重试*/
		public static final String RETRY = "重试";
		/**取消*/
		public static final String $取消$ = "取消";
		/**获取验证码*/
		public static final String GETCODE = "获取验证码";
		/**秒重新获取*/
		public static final String CODETIMEOUT = "秒重新获取";
		/**初始化失败*/
		public static final String INITFAIL = "初始化失败";
		/**远程服务器没有响应*/
		public static final String NORESPONSE = "远程服务器没有响应";
		/**网络连接超时*/
		public static final String TIMEOUT = "网络连接超时";
		/**关闭*/
		public static final String $关闭$ = "关闭";
		/**返回*/
		public static final String $返回$ = "返回";
		/**确定*/
		public static final String $确定$ = "确定";
	}
	
	/**
	 * Prompts for the payment-service install flow, from the install dialog through to the message
	 * shown when the installer file is absent.
	 */
	public static class Recharge{
		/**安装提示*/
		public static final String $安装提示$ = "安装提示";
		/**为保证您的交易安全需要您安装支付宝安全支付服务，才能进行付款。\n\n点击确定，立即安装。*/
		public static final String $为保证您的交易安全需要您_C46$ = "为保证您的交易安全需要您安装支付宝安全支付服务，才能进行付款。\n\n点击确定，立即安装。";
		/**支付宝控件安装后请重新充值*/
		public static final String $支付宝控件安装后请重新充_C13$ = "支付宝控件安装后请重新充值";
		/**正在检测安全支付服务版本*/
		public static final String $正在检测安全支付服务版本$ = "正在检测安全支付服务版本";
		/**支付宝控件的安装文件不存在...*/
		public static final String $支付宝控件的安装文件不存在$ = "支付宝控件的安装文件不存在...";
	}
}
