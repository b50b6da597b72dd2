/*
 * One app of the download centre, as mapped from JSON. Jackson fills it through the setters, so a
 * setter's name decides which JSON key it reads. The nested DownInfo holds the file-level details
 * and is serialized together with its owner.
 */
package cn.selrilor.applib.model;

import java.io.Serializable;
import java.util.List;

/**
 * An app of the download centre. flag is the local state: 0 not downloaded, 1 downloading,
 * 2 paused, 3 downloaded, 4 update, 5 installed, 6 waiting; complete is the percent done.
 */
public class DownloadList implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized copies readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String icon;
    private String content;
    private String extra;
    /**
     * An int percent, unlike AppInfo, which keeps byte counts.
     */
    private int complete;
    private int speed;
    /**
     * A byte, so only the small state codes fit; a JSON number above 127 will not fit into it.
     */
    private byte flag;
    /**
     * Null when the JSON has no downinfo object, so callers must check it before reading url or
     * packages.
     */
    private DownInfo downinfo;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getComplete() {
        return complete;
    }

    public void setComplete(int complete) {
        this.complete = complete;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public byte getFlag() {
        return flag;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    public DownInfo getDowninfo() {
        return downinfo;
    }

    public void setDowninfo(DownInfo downinfo) {
        this.downinfo = downinfo;
    }

    /**
     * The file behind the app: url, package name, size text, version, update time (ms),
     * game type, screenshots and isHot (1 hot, 2 new).
     */
    public static class DownInfo implements Serializable {
        /**
         * DownInfo needs its own serialVersionUID. Serializing a DownloadList with a non-null
         * downinfo requires DownInfo to be Serializable, or a NotSerializableException follows.
         */
        private static final long serialVersionUID = 1L;

        private String url;
        private String packages;
        /**
         * appSize is display text, not a byte count, so it cannot be used for progress math.
         */
        private String appSize;
        private String version;
        /**
         * Kept as a long so a millisecond time value does not overflow an int.
         */
        private long updateTime;
        private String gmType;
        /**
         * Serialization of the owner succeeds only if the actual List implementation is
         * serializable, as ArrayList, which Jackson creates by default, is.
         */
        private List<String> images;
        /**
         * An int code rather than a boolean, because it separates hot from new.
         */
        private int isHot;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getPackages() {
            return packages;
        }

        public void setPackages(String packages) {
            this.packages = packages;
        }

        public String getAppSize() {
            return appSize;
        }

        public void setAppSize(String appSize) {
            this.appSize = appSize;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        public String getGmType() {
            return gmType;
        }

        public void setGmType(String gmType) {
            this.gmType = gmType;
        }

        public List<String> getImages() {
            return images;
        }

        public void setImages(List<String> images) {
            this.images = images;
        }

        public int getIsHot() {
            return isHot;
        }

        public void setIsHot(int isHot) {
            this.isHot = isHot;
        }
    }
}
