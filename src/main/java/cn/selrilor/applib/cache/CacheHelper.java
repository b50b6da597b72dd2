/*
 * Caches server response strings as Cache rows keyed by MD5.encode of the request path, each
 * tagged with a type and a save time. saveCache replaces the row for a key, getCache returns its
 * data only while it is younger than CacheTime minutes and deletes it once expired, and the other
 * methods delete by key, by type or everything. Database errors are printed and swallowed, so
 * callers get null or nothing instead of an exception.
 */
package cn.selrilor.applib.cache;

import android.content.Context;
import android.text.TextUtils;

import cn.selrilor.applib.db.Db;
import cn.selrilor.applib.db.sqlite.Selector;
import cn.selrilor.applib.db.sqlite.WhereBuilder;
import cn.selrilor.applib.utils.MD5;

public class CacheHelper {
	/**
	 * getStringFromLocal turns this into 10 * 60 * 1000 = 600000 ms.
	 */
	public static final int CacheTime = 10;// 默认过期时间10分钟

	public static String CachePath = "";// 本地缓存文件

	/**
	 * Null and empty paths all map to the same empty key, so they share one row.
	 */
	private static String getCacheKey(String url) {
		return TextUtils.isEmpty(url) ? "" : MD5.encode(url);
	}

	public static String getCache(Context context, String requestType,
			String requestPath) {
		String key = getCacheKey(requestPath);
		return getStringFromLocal(context, key);
	}

	public static void saveCache(Context context, String result,
			String requestType, String requestPath) {
		// Empty results are skipped, so a later lookup misses rather than returning an empty
		// string.
		if (!TextUtils.isEmpty(result)) {
			String key = getCacheKey(requestPath);
			updateDB(context, requestType, key, result);
		}
	}

	public static void delteByKey(Context cxt, String requestPath) {
		String key = getCacheKey(requestPath);
		try {
			Db.create(cxt).delete(Cache.class,
					WhereBuilder.b("key", "=", key));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void delteByType(Context cxt, String type) {
		try {
			Db.create(cxt).delete(Cache.class,
					WhereBuilder.b("type", "=", type));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void cleanCache(Context cxt) {
		try {
			Db.create(cxt).delete(Cache.class, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when no row exists, when the timestamp is not positive, or when the row is
	 * expired: saved at t and read at t + 600001 ms, it is deleted and null returned.
	 */
	private static String getStringFromLocal(Context context, String requestPath) {// requestPath是已处理过的
		String result = null;
		Cache info = getDataFromDB(context, requestPath);
		if (info != null) {
			long timestamp = info.getTimestamp();
			if (timestamp > 0) {
				long nowTime = System.currentTimeMillis();
				if (nowTime - timestamp > CacheTime * 60 * 1000) {// 缓存过期
					try {
						Db.create(context).delete(Cache.class,
								WhereBuilder.b("key", "=", requestPath));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					result = info.getData();
				}
			}
		}
		return result;
	}

	private static Cache getDataFromDB(Context cxt, String key) {
		try {
			Cache cache = Db.create(cxt).findFirst(
					Selector.from(Cache.class).where(
							WhereBuilder.b("key", "=", key)));
			if (cache != null) {
				return cache;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static void updateDB(Context cxt, String type, String key,
			String data) {
		long timestamp = System.currentTimeMillis();
		try {
			// Deleting first keeps one row per key; a failed delete does not stop the save.
			Db.create(cxt).delete(Cache.class,
					WhereBuilder.b("key", "=", key));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Cache cache = new Cache();
		cache.setKey(key);
		cache.setType(type);
		cache.setData(data);
		cache.setTimestamp(timestamp);
		try {
			Db.create(cxt).save(cache);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
