/*
 * Builds user-facing EdgException messages for no response, a timeout, an I/O failure and a
 * non-200 response.
 */
package cn.selrilor.applib.exception;

import android.text.TextUtils;

/**
 * 统一生成请求失败时的 EdgException。
 */
public class ErrorHandler {

	public static EdgException noHttpResponse() {
		return new EdgException("服务器无响应，请稍后重试");
	}

	public static EdgException responseTimeOut() {
		return new EdgException("网络连接超时，请检查网络");
	}

	public static EdgException getIOException() {
		return new EdgException("网络异常，请检查网络");
	}

	/**
	 * 非 200 的回应：服务器在回应体里给出错误信息，没有时按状态码提示。
	 */
	public static EdgException handleHttpResponseError(int status, String body) {
		// A body that is only whitespace counts as empty. For example, status 502 with body "  "
		// gives the status message with 502 in brackets, while " bad " gives "bad".
		if (TextUtils.isEmpty(body) || TextUtils.isEmpty(body.trim())) {
			return new EdgException("服务器异常(" + status + ")");
		}
		return new EdgException(body.trim());
	}
}
