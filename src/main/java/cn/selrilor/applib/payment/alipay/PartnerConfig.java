/*
 * Static merchant settings for Alipay: plugin name, partner id, seller account, the RSA private
 * key that AliPayInterface.sign uses, Alipay's RSA public key and the service URL. All are
 * compile-time String constants, so changing one means recompiling every class that reads it.
 */
package cn.selrilor.applib.payment.alipay;

public class PartnerConfig {
    /**
     * 安全支付服务插件名
     */
    public static final String ALIPAY_PLUGIN_NAME = "alipayplugin2230309";

    /**
     * 合作者身份ID
     */
    public static final String PARTNER = "YOUR_PARTNER_ID";

    /**
     * 提供一个商户给指定的支付宝帐户
     */
    public static final String SELLER = "seller@merchant.example";

    /**
     * 商户私钥
     */
    public static final String RSA_PRIVATE = "1111";

    // alipay public
    // key,由支付宝RSA公钥加密或签名的数据（类型：string）
    /**
     * 支付宝RSA公钥
     */
    public static final String RSA_ALIPAY_PUBLIC = "2222";

    /**
     * 支付宝提供给商户的服务接口
     */
    public static final String server_url = "https://msp.alipay.com/x.htm";
}
