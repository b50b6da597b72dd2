package cn.selrilor.applib.model;

/**
 * A push notice: type 2 opens the app, any other type opens link in the web page.
 * toString gives the whole content; its MD5 marks a notice as already shown.
 */
public class PushData {
    private int type;
    private String title;
    private String content;
    private String link;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public String toString() {
        return "PushData[type=" + type + ", title=" + title + ", content=" + content + ", link=" + link + "]";
    }
}
