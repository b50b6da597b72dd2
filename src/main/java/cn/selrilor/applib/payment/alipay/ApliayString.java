/*
 * Fixed Chinese UI texts for the Alipay flow. AliPayInterface uses PAYING for the progress dialog,
 * PAY_SUCCESS and CANCEL_PAY for toasts, and HINT as the title of the alert that shows an unparsed
 * result. Editing a text changes what the user sees directly.
 */
package cn.selrilor.applib.payment.alipay;

public class ApliayString {
    /**
     * The double line break makes the notice show as two paragraphs in a dialog.
     */
    public static final String SECURE_PAY_INSTALL_NOTICE = "为保证您的交易安全，需要您安装支付宝安全支付服务，才能进行付款。\n\n点击确定，立即安装。";
    /**
     * 取消
     */
    public static final String CANCEL = "取消";
    /**
     * 取消支付
     */
    public static final String CANCEL_PAY = "取消支付";
    /**
     * 安装提示
     */
    public static final String INSTALL_HINT = "安装提示";
    /**
     * 提示
     */
    public static final String HINT = "提示";
    /**
     * 支付宝控件安装后请重新充值
     */
    public static final String ALIPAY_PLUGIN_RECHARGE_RETRY = "支付宝控件安装后请重新充值";
    /**
     * 支付宝控件的安装文件不存在...
     */
    public static final String ALIPAY_PLUGIN_FILE_MISSING = "支付宝控件的安装文件不存在...";
    /**
     * 支付成功，请稍候...
     */
    public static final String PAY_SUCCESS = "支付成功，请稍候...";
    /**
     * 正在支付
     */
    public static final String PAYING = "正在支付";
    /**
     * 正在检测安全支付服务版本
     */
    public static final String CHECKING_SECURE_PAY_VERSION = "正在检测安全支付服务版本";
    /**
     * 确定
     */
    public static final String CONFIRM = "确定";
}
