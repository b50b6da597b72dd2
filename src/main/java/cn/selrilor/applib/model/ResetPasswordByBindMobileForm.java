/*
 * One form type serves several bound-mobile requests: verifying the mobile, resetting the password
 * and binding. Each request reads only the fields it needs, and the rest stay null.
 */
package cn.selrilor.applib.model;

/**
 * Password reset through the bound mobile: account name, mobile, the SMS code and the new password.
 */
public class ResetPasswordByBindMobileForm {
    private String name;
    private String mobile;
    /**
     * The code the user received by SMS after getSMSVerifyCode was called for this mobile.
     */
    private String verifyCode;
    private String password;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
