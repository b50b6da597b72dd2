package cn.selrilor.applib.model;

/**
 * Answer of sending a message: the message as the server stored it.
 */
public class MessageSendResponse {
    private MessageInfo message;

    public MessageInfo getMessage() {
        return message;
    }

    public void setMessage(MessageInfo message) {
        this.message = message;
    }
}
