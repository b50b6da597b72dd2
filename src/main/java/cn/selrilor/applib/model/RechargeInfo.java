/*
 * Carries the data for one recharge: game and server names, a PaySetting, and lower and upper
 * amount bounds in two currencies. It implements Serializable with a fixed serialVersionUID.
 * Writing it fails if setting is non-null and its class is not Serializable.
 */
package cn.selrilor.applib.model;

import java.io.Serializable;

public class RechargeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String gameName;

    private String serverName;

    private PaySetting setting;

    /**
     * Default bounds are 0.01 to 99999 for the Dollor pair and 1 to 99999 for the Rmb pair. The
     * class only stores them and checks neither an amount against them nor that min stays below
     * max.
     */
    private double maxDollor = 99999;
    private double minDollor = 0.01;
    private double maxRmb = 99999;
    private double minRmb = 1;

    public PaySetting getSetting() {
        return setting;
    }

    public void setSetting(PaySetting setting) {
        this.setting = setting;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * Static, so it returns the class-wide constant rather than any per-instance value.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public double getMaxDollor() {
        return maxDollor;
    }

    public void setMaxDollor(double maxDollor) {
        this.maxDollor = maxDollor;
    }

    public double getMinDollor() {
        return minDollor;
    }

    public void setMinDollor(double minDollor) {
        this.minDollor = minDollor;
    }

    public double getMaxRmb() {
        return maxRmb;
    }

    public void setMaxRmb(double maxRmb) {
        this.maxRmb = maxRmb;
    }

    public double getMinRmb() {
        return minRmb;
    }

    public void setMinRmb(double minRmb) {
        this.minRmb = minRmb;
    }
}
