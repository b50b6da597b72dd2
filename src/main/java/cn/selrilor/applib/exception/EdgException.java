/*
 * Checked exception whose message is text shown to the user. ErrorHandler builds it for network
 * and server failures.
 */
package cn.selrilor.applib.exception;

/**
 * 网络与业务请求的异常，getMessage() 为可直接提示给用户的文字。
 */
public class EdgException extends Exception {

	private static final long serialVersionUID = 1L;

	public EdgException(String message) {
		super(message);
	}

	public EdgException(String message, Throwable cause) {
		super(message, cause);
	}
}
