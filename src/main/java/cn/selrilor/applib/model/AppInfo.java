/*
 * Serializable state of one download task, filled through setters so it can be passed between
 * components.
 */
package cn.selrilor.applib.model;

import java.io.Serializable;

/**
 * A download task as the download service reports it: app name, icon and url, sizes in bytes,
 * speed in KB/s, percent and extra = {total text, done text, percent text}.
 */
public class AppInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized copies readable while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String icon;
    private String url;
    /**
     * size and complete share one unit, so complete can never meaningfully exceed size.
     */
    private long size;
    private long complete;
    private int speed;
    private int percent;
    /**
     * Null until set. Readers take its entries by position, so the order named in the class
     * comment must hold.
     */
    private String[] extra;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getComplete() {
        return complete;
    }

    public void setComplete(long complete) {
        this.complete = complete;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public String[] getExtra() {
        return extra;
    }

    public void setExtra(String[] extra) {
        this.extra = extra;
    }
}
