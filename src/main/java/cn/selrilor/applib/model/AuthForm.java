package cn.selrilor.applib.model;

/**
 * Account name and password (and the saved cc for login); the fields are posted as form fields.
 */
public class AuthForm {
    private String name;
    private String password;
    private String cc;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }
}
