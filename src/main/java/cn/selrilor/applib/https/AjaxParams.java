/*
 * Collects request parameters in insertion order. HttpManager reads them as a UTF-8 url-encoded
 * query string, for GET urls and cache keys, or as a form entity for POST bodies. Both forms are
 * built fresh from the same map on every call.
 */
package cn.selrilor.applib.https;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * 请求参数（afinal AjaxParams）：按放入顺序保存 k=v，null 值不保存；同名后放入的覆盖先放入的。
 */
public class AjaxParams {

	private static final String ENCODING = "UTF-8";

	/**
	 * A LinkedHashMap keeps the first insertion position when a key is put again, so an
	 * overwritten value stays in its original place.
	 */
	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		// A null key or null value is dropped silently.
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	/** url 编码后的 k=v&k=v */
	public String getParamString() {
		// Example: put("q", "a b") then put("n", "1") gives q=a+b&n=1.
		return URLEncodedUtils.format(getParamsList(), ENCODING);
	}

	@Override
	public String toString() {
		return getParamString();
	}

	/**
	 * HttpManager checks this to avoid appending a bare "?" to a url.
	 */
	boolean isEmpty() {
		return urlParams.isEmpty();
	}

	/** POST 表单体 */
	HttpEntity getEntity() {
		try {
			return new UrlEncodedFormEntity(getParamsList(), ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private List<NameValuePair> getParamsList() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return list;
	}
}
