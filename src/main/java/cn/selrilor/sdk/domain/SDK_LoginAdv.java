package cn.selrilor.sdk.domain;

/**
 * The ad image on the login page: image url and size, and what a tap opens (a forum topic or a
 * download).
 */
public class SDK_LoginAdv {
	private String image;
	private long size;
	private Long topicId;
	private SDK_DownInfo downInfo;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public Long getTopicId() {
		return topicId;
	}

	public void setTopicId(Long topicId) {
		this.topicId = topicId;
	}

	public SDK_DownInfo getDownInfo() {
		return downInfo;
	}

	public void setDownInfo(SDK_DownInfo downInfo) {
		this.downInfo = downInfo;
	}
}
