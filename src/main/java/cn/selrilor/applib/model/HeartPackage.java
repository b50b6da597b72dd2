package cn.selrilor.applib.model;

/**
 * Answer of the heartbeat poll: how many unread messages wait for the player.
 */
public class HeartPackage {
    private int msgCount;

    public int getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }
}
