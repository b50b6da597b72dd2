/*
 * Reads a whole response body into memory and decodes it as text. It calls back with (length,
 * read, false) per 1 KB block and with (length, read, true) at the end. getCustomException turns
 * an error body into an EdgException, with a fallback message when the body is blank.
 */
package cn.selrilor.applib.https.handler;

import android.text.TextUtils;

import cn.selrilor.applib.exception.EdgException;
import cn.selrilor.applib.https.EntityCallBack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

/**
 * 把回应体读成字符串，边读边报进度；非 200 回应的回应体转成 EdgException。
 */
public class StringEntityHandler {

	public Object handleEntity(HttpEntity entity, EntityCallBack callback, String charset) throws IOException {
		if (entity == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		// getContentLength is negative when the server sends no length; the value is passed to the
		// callbacks unchanged.
		long count = entity.getContentLength();
		long current = 0;
		InputStream is = entity.getContent();
		try {
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				current += len;
				if (callback != null) {
					callback.callBack(count, current, false);
				}
			}
		} finally {
			is.close();
		}
		if (callback != null) {
			callback.callBack(count, current, true);
		}
		// A null or empty charset falls back to UTF-8; an unknown name throws
		// UnsupportedEncodingException, which is an IOException.
		return new String(out.toByteArray(), TextUtils.isEmpty(charset) ? "UTF-8" : charset);
	}

	/**
	 * 服务器出错时回应体即错误信息。
	 */
	public EdgException getCustomException(String body) {
		// A null, empty or whitespace-only body gets the generic "server error, try again later"
		// message; otherwise the trimmed body becomes the message.
		if (TextUtils.isEmpty(body) || TextUtils.isEmpty(body.trim())) {
			return new EdgException("服务器异常，请稍后重试");
		}
		return new EdgException(body.trim());
	}
}
