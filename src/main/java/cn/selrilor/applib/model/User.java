/*
 * A player account that serves two sources. Jackson fills it from a login answer through the
 * setters, and local storage fills the account, password and recommend fields. Fields a source
 * does not provide keep their defaults: null, 0 or false.
 */
package cn.selrilor.applib.model;

/**
 * A player account: filled from the login answer (userInfo) and from the saved user_info rows
 * (account, password, recommend = auto-login).
 */
public class User {
    /**
     * Two separate ids: id is kept apart from the server-side userId and must not be substituted
     * for it.
     */
    private long id;
    private long userId;
    private String account;
    private String password;
    /**
     * An int flag rather than a boolean; a nonzero value marks the account for auto-login.
     */
    private int recommend;
    /**
     * The login session key, the same value LoginResponse carries in its cc field.
     */
    private String cc;
    private String name;
    private String nickName;
    private String photoUrl;
    private String mobile;
    /**
     * Because the setter is setHasPasswordProtection, Jackson maps the JSON key
     * "hasPasswordProtection". Renaming the accessor changes that key.
     */
    private boolean hasPasswordProtection;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public boolean isHasPasswordProtection() {
        return hasPasswordProtection;
    }

    public void setHasPasswordProtection(boolean hasPasswordProtection) {
        this.hasPasswordProtection = hasPasswordProtection;
    }
}
