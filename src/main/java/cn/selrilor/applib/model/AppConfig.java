/*
 * Holds app-wide settings: name and code, icon, debug and admin flags, orientation, pay type and
 * prepay switch, SDK login, start-logo and pop-up advertising objects, game and forum ids, push
 * frequency, support contacts and a forum host. Nearly every accessor stores or returns its field
 * unchanged. isDebug lets the admin flag force debug on, and getBbsHost builds a URL from the
 * stored host instead of returning it.
 */
package cn.selrilor.applib.model;

import cn.selrilor.sdk.domain.SDK_LoginAdv;
import cn.selrilor.sdk.domain.SDK_PopAdv;
import cn.selrilor.sdk.domain.SDK_StartLogo;

import java.util.List;

public class AppConfig {

    private boolean hideIcon;

    // 为 true 时 isDebug() 总是返回 true
    private boolean isAdmin;

    private String appName;
    private String appCode;
    private boolean debug;
    private int orentation;
    private int payType;
    private boolean openPrePay;
    private SDK_LoginAdv loginAdv;
    private SDK_StartLogo startLogo;
    /**
     * getPopAdvList and setPopAdvList pass the same list reference, so changes a caller makes to
     * the list show in this object; a list that was never set stays null.
     */
    private List<SDK_PopAdv> popAdvList;
    private long gameId;
    private long forumId;
    private int pushFrequency;
    private String serviceQQ;
    private String qqGroup;
    private String bbsHost;

    public String getServiceQQ() {
        return serviceQQ;
    }

    public void setServiceQQ(String serviceQQ) {
        this.serviceQQ = serviceQQ;
    }

    public boolean isHideIcon() {
        return hideIcon;
    }

    public void setHideIcon(boolean hideIcon) {
        this.hideIcon = hideIcon;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getQqGroup() {
        return qqGroup;
    }

    public void setQqGroup(String qqGroup) {
        this.qqGroup = qqGroup;
    }

    /**
     * The debug field decides the result only while admin is off, so setDebug(false) has no
     * visible effect once setAdmin(true) has been called.
     */
    public boolean isDebug() {
        if (isAdmin) {
            return true;
        }
        return debug;
    }

    public int getOrentation() {
        return orentation;
    }

    public int getPayType() {
        return payType;
    }

    public boolean isOpenPrePay() {
        return openPrePay;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setOrentation(int orentation) {
        this.orentation = orentation;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setOpenPrePay(boolean openPrePay) {
        this.openPrePay = openPrePay;
    }

    public SDK_LoginAdv getLoginAdv() {
        return loginAdv;
    }

    public void setLoginAdv(SDK_LoginAdv loginAdv) {
        this.loginAdv = loginAdv;
    }

    public SDK_StartLogo getStartLogo() {
        return startLogo;
    }

    public void setStartLogo(SDK_StartLogo startLogo) {
        this.startLogo = startLogo;
    }

    public List<SDK_PopAdv> getPopAdvList() {
        return popAdvList;
    }

    public void setPopAdvList(List<SDK_PopAdv> popAdvList) {
        this.popAdvList = popAdvList;
    }

    public long getGameId() {
        return gameId;
    }

    public void setGameId(long gameId) {
        this.gameId = gameId;
    }

    public long getForumId() {
        return forumId;
    }

    public void setForumId(long forumId) {
        this.forumId = forumId;
    }

    public int getPushFrequency() {
        return pushFrequency;
    }

    public void setPushFrequency(int pushFrequency) {
        this.pushFrequency = pushFrequency;
    }

    /**
     * Builds the URL on each call by putting the http scheme in front and a slash behind, so
     * setBbsHost expects the bare host. An unset host yields the text null between them, because
     * Java string concatenation writes a null reference as null.
     */
    public String getBbsHost() {
        return "http://" + bbsHost + "/";
    }

    public void setBbsHost(String bbsHost) {
        this.bbsHost = bbsHost;
    }
}
