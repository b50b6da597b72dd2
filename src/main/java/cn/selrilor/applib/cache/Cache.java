/*
 * Plain row object for one cached response. Db maps it to its own table, with id as the
 * autoincrement key and key, type, data and timestamp as columns.
 */
package cn.selrilor.applib.cache;

/**
 * 一条回应缓存（由 Db 存为表）：key 为请求地址的 MD5，type 为缓存类别，data 为回应文字，timestamp 为保存时间。
 */
public class Cache {

	/**
	 * Stays 0 on a new object, so Db.save leaves it out and SQLite assigns the value.
	 */
	private int id;
	private String key;
	private String type;
	private String data;
	private long timestamp;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
