package cn.selrilor.applib.model;

import java.io.Serializable;

/**
 * Game currency of a recharge: rate per yuan, unit name and an optional notice.
 */
public class PaySetting implements Serializable {
    private static final long serialVersionUID = 1L;

    private int rate;
    private String unit;
    private String message;

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
