package cn.selrilor.applib.model;

/**
 * Answer of a recharge order: the order id and, for Alipay, the signed order string in message.
 */
public class PayResult {
    private String orderId;
    private String message;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
