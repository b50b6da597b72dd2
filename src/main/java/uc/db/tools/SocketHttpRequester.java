/*
 * postAsy starts a new thread that calls onCreate with the URL, runs post, then passes the
 * response text to onFinish or the exception message to onError, all on that worker thread. post
 * writes each param as a text part, then the one file part, then the closing boundary. It reads
 * the body as UTF-8 only when the status is 200.
 */
package uc.db.tools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import uc.db.api.NetCallbackListener;
import uc.db.pojo.FormFile;

/**
 * Posts form fields and one file as multipart/form-data on a worker thread.
 */
public class SocketHttpRequester {

	/**
	 * The server splits the body on this text, so it must not occur inside any field value or file
	 * content.
	 */
	private static final String BOUNDARY = "----uc-db-boundary-7d4a6d158c9";

	public static void postAsy(final String url, final Map<String, String> params, final FormFile file,
			final NetCallbackListener<String> callback) {
		new Thread() {
			@Override
			public void run() {
				callback.onCreate(url);
				try {
					callback.onFinish(post(url, params, file));
				} catch (Exception e) {
					// String.valueOf turns a null message into the text "null", so onError never
					// receives null.
					callback.onError(String.valueOf(e.getMessage()));
				}
			}
		}.start();
	}

	private static String post(String url, Map<String, String> params, FormFile file) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		for (Map.Entry<String, String> entry : params.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
		}
		// The file part always comes after every text field, and file must be non-null here.
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getFormFieldName()
				+ "\"; filename=\"" + file.getFileName() + "\"\r\nContent-Type: " + file.getContentType()
				+ "\r\n\r\n").getBytes("UTF-8"));
		InputStream in = new FileInputStream(file.getFile());
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
		}
		// The leading CRLF ends the file bytes, and the trailing -- marks the final boundary.
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
		int code = conn.getResponseCode();
		// Any status other than 200, redirects included, becomes an exception and so reaches
		// onError.
		if (code != HttpURLConnection.HTTP_OK) {
			throw new Exception("HTTP " + code);
		}
		InputStream body = conn.getInputStream();
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = body.read(buffer)) != -1) {
			text.write(buffer, 0, read);
		}
		body.close();
		return text.toString("UTF-8");
	}
}
