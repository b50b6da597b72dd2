package cn.selrilor.sdk.domain;

import java.io.Serializable;

/**
 * A pop-up ad from the app config. type 1-4 (3 = pre-pay ad); a tap opens the forum topic or the
 * download; allowClose lets the player close it.
 */
public class SDK_PopAdv implements Serializable {
	private static final long serialVersionUID = 1L;

	private int type;
	private String imageUrl;
	private long size;
	private String content;
	private Long topicId;
	private boolean allowClose;
	private SDK_DownInfo downInfo;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Long getTopicId() {
		return topicId;
	}

	public void setTopicId(Long topicId) {
		this.topicId = topicId;
	}

	public boolean isAllowClose() {
		return allowClose;
	}

	public void setAllowClose(boolean allowClose) {
		this.allowClose = allowClose;
	}

	public SDK_DownInfo getDownInfo() {
		return downInfo;
	}

	public void setDownInfo(SDK_DownInfo downInfo) {
		this.downInfo = downInfo;
	}
}
