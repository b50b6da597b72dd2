/*
 * One recharge order whose field names double as the posted parameter names, so renaming a field
 * or accessor changes the request.
 */
package cn.selrilor.applib.model;

/**
 * One recharge order; the field names are the parameter names posted to the pay server.
 * payApiId is one of the SDK_PayApi ids; cardNum and cardKey only for phone cards.
 */
public class RechargeForm {
    /**
     * Primitive fields default to 0 or false rather than null, so an unset gameId or payApiId
     * still carries the value 0. This amount is the money paid; with a PaySetting rate of 10 per
     * yuan, 6.0 buys 60 units.
     */
    private double amount;
    private String account;
    /**
     * The same prepay flag that rechargeGameList filters games by.
     */
    private boolean prepay;
    private int gameId;
    private int serverId;
    private String extraInfo;
    private String notifyUrl;
    /**
     * Selects the payment channel; 0 is the default when it is never set.
     */
    private int payApiId;
    /**
     * This field and cardKey stay null unless the order is paid with a phone card.
     */
    private String cardNum;
    private String cardKey;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public boolean isPrepay() {
        return prepay;
    }

    public void setPrepay(boolean prepay) {
        this.prepay = prepay;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public int getPayApiId() {
        return payApiId;
    }

    public void setPayApiId(int payApiId) {
        this.payApiId = payApiId;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getCardKey() {
        return cardKey;
    }

    public void setCardKey(String cardKey) {
        this.cardKey = cardKey;
    }
}
