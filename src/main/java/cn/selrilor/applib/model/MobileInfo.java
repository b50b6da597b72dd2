/*
 * Describes the device and the app install for JSON exchange through Jackson 1 (org.codehaus).
 * @JsonProperty maps each field to a two-letter key, so the wire names, not the Java names, are
 * what the other end reads. Defaults come from field initializers: SDKVersion from
 * HUCNConfig.SDK_VERSIOND, channelName, channelId, screenType, apkVersionCode and apkVersionName
 * from literals, and appId null. The device fields stay null or zero until a caller sets them.
 * Renaming a Java field is harmless, but changing a key string breaks the agreed format.
 */
package cn.selrilor.applib.model;

import cn.selrilor.applib.constants.HUCNConfig;

import org.codehaus.jackson.annotate.JsonProperty;

public class MobileInfo {

    /**
     * 平台（SDK信息）
     */
    @JsonProperty("sv")
    private final int SDKVersion = HUCNConfig.SDK_VERSIOND;

    /**
     * 应用id
     */
    @JsonProperty("ai")
    private String appId = null;

    /**
     * 渠道名称
     */
    @JsonProperty("cn")
    private String channelName = "sun";

    /**
     * 渠道id
     */
    @JsonProperty("ci")
    private int channelId = 0;

    /**
     * This is stored as a byte, so setScreenType takes a byte and cannot hold values above 127 or
     * below -128.
     */
    @JsonProperty("st")
    // 屏幕大小类型
    private byte screenType = 0;

    @JsonProperty("ac")
    // APK版本号
    private int apkVersionCode = 1;

    /**
     * Together with the apkVersionCode default of 1, this default means an object that is never
     * filled in still reports a version pair.
     */
    @JsonProperty("an")
    private String apkVersionName = "2.0";

    /**
     * 移动设备IMEI
     */
    @JsonProperty("me")
    private String imei;
    /**
     * 移动设备imsi
     */
    @JsonProperty("ms")
    private String imsi;
    /**
     * 移动设备网卡mac地址
     */
    @JsonProperty("ma")
    private String mac;

    /**
     * Sent under key im. The class only stores whatever string the caller supplies and computes no
     * hash itself.
     */
    @JsonProperty("im")
    private String installMd5;

    /**
     * 屏幕宽
     */
    @JsonProperty("sw")
    private int width;
    /**
     * 屏幕高
     */
    @JsonProperty("sh")
    private int height;
    /**
     * 屏幕逻辑密度
     */
    @JsonProperty("dp")
    private int dpi;

    /**
     * Sdk的版本
     */
    @JsonProperty("yc")
    private int androidVersionCode;

    /**
     * 移动设备生产商
     */
    @JsonProperty("mf")
    private String mobileFacturer;

    /**
     * 移动设备的型号
     */
    @JsonProperty("mm")
    private String mobileModel;

    /**
     * android版本号
     */
    @JsonProperty("yn")
    private String androidRelease;

    /**
     * Does nothing, because the field initializers supply every default. Jackson uses a public
     * no-argument constructor like this to create the object when reading JSON.
     */
    public MobileInfo() {

    }

    public String getApkVersionName() {
        return apkVersionName;
    }

    public void setApkVersionName(String apkVersionName) {
        this.apkVersionName = apkVersionName;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public byte getScreenType() {
        return screenType;
    }

    public void setScreenType(byte screenType) {
        this.screenType = screenType;
    }

    public int getApkVersionCode() {
        return apkVersionCode;
    }

    public void setApkVersionCode(int apkVersionCode) {
        this.apkVersionCode = apkVersionCode;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getInstallMd5() {
        return installMd5;
    }

    public void setInstallMd5(String installMd5) {
        this.installMd5 = installMd5;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getDpi() {
        return dpi;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public int getAndroidVersionCode() {
        return androidVersionCode;
    }

    public void setAndroidVersionCode(int androidVersionCode) {
        this.androidVersionCode = androidVersionCode;
    }

    public String getMobileFacturer() {
        return mobileFacturer;
    }

    public void setMobileFacturer(String mobileFacturer) {
        this.mobileFacturer = mobileFacturer;
    }

    public String getMobileModel() {
        return mobileModel;
    }

    public void setMobileModel(String mobileModel) {
        this.mobileModel = mobileModel;
    }

    public String getAndroidRelease() {
        return androidRelease;
    }

    public void setAndroidRelease(String androidRelease) {
        this.androidRelease = androidRelease;
    }

    /**
     * There is no matching setter, so the HUCNConfig.SDK_VERSIOND value set when the object is
     * built is the only one this accessor returns.
     */
    public int getSDKVersion() {
        return SDKVersion;
    }
}
