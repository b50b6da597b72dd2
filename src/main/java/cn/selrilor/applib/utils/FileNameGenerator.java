/*
 * Turns a URL or fixed key into a cache file name by taking its MD5 hex digest.
 */
package cn.selrilor.applib.utils;

/**
 * 缓存文件名：url（或固定键，如"startlogo"）的MD5，同一url总得到同一文件名
 */
public class FileNameGenerator {

	public String generate(String url) {
		return MD5.encode(url);
	}
}
