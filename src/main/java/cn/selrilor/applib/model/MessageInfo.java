/*
 * Holds one message record: an id, text content, a long time value, an int isView flag, the
 * takeUser and sendUser objects, and separate int sendDel and takeDel markers. Every accessor
 * stores or returns its field unchanged. None of the int flags has its range checked here, so any
 * value set is kept.
 */
package cn.selrilor.applib.model;

public class MessageInfo {
    private int id;
    private String content;

    private long time;

    private int isView;

    private User takeUser;
    private User sendUser;

    /**
     * There is one marker per side, matching sendUser and takeUser by name, so each side's marker
     * can be changed without touching the other.
     */
    private int sendDel;
    private int takeDel;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getIsView() {
        return isView;
    }

    public void setIsView(int isView) {
        this.isView = isView;
    }

    public User getTakeUser() {
        return takeUser;
    }

    public void setTakeUser(User takeUser) {
        this.takeUser = takeUser;
    }

    public User getSendUser() {
        return sendUser;
    }

    public void setSendUser(User sendUser) {
        this.sendUser = sendUser;
    }

    public int getSendDel() {
        return sendDel;
    }

    public void setSendDel(int sendDel) {
        this.sendDel = sendDel;
    }

    public int getTakeDel() {
        return takeDel;
    }

    public void setTakeDel(int takeDel) {
        this.takeDel = takeDel;
    }

}
