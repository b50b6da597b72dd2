package cn.selrilor.sdk.domain;

/**
 * The splash logo image: its url and size in bytes (0 = unknown).
 */
public class SDK_StartLogo {
	private String url;
	private long size;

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
}
