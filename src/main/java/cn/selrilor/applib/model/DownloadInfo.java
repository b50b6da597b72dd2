package cn.selrilor.applib.model;

/**
 * The part of a file one download thread fetches: bytes startPos..endPos of url, of which
 * compeleteSize are done (a download_info row).
 */
public class DownloadInfo {
    private int threadId;
    private long startPos;
    private long endPos;
    private long compeleteSize;
    private String url;

    public DownloadInfo(int threadId, long startPos, long endPos, long compeleteSize, String url) {
        this.threadId = threadId;
        this.startPos = startPos;
        this.endPos = endPos;
        this.compeleteSize = compeleteSize;
        this.url = url;
    }

    public int getThreadId() {
        return threadId;
    }

    public long getStartPos() {
        return startPos;
    }

    public long getEndPos() {
        return endPos;
    }

    public long getCompeleteSize() {
        return compeleteSize;
    }

    public String getUrl() {
        return url;
    }
}
