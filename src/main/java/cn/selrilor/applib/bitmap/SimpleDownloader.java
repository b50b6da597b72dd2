/*
 * Copies image bytes into a caller-supplied stream and returns an expiry timestamp based on the
 * configurable default. URIs starting with "/" are read from a local file; any other URI is
 * fetched over HTTP through the shared HttpManager client.
 */
package cn.selrilor.applib.bitmap;

import android.util.Log;

import cn.selrilor.applib.exception.ErrorHandler;
import cn.selrilor.applib.https.HttpManager;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Simple Downloader implementation using the shared {@link DefaultHttpClient}.
 * <p>
 * URIs starting with "/" are read from the local file system.
 */
public class SimpleDownloader implements Downloader {

	/**
	 * Starts at 0, so until setDefaultExpiry is called the returned expiry equals the download
	 * time.
	 */
	private long defaultExpiry;
	
	@Override
	@SuppressWarnings("deprecation")
	public long downloadToStream(String uri, OutputStream outputStream) {
		BufferedInputStream bis = null;
		try {
			// -1 is also the failure result. Any exception, including the error built for a
			// non-200 response, lands in the catch below and returns -1.
			long expiry = -1;

			if (!uri.startsWith("/")) {
				DefaultHttpClient client = HttpManager.getInstance().getClient();
				HttpGet get = new HttpGet(uri);
				get.setHeader("Accept", "*/*");
				HttpResponse response = client.execute(get);
				int responseCode = response.getStatusLine().getStatusCode();
				if (responseCode == HttpStatus.SC_OK) {
					expiry = 0;
					bis = new BufferedInputStream(response.getEntity().getContent());
				} else {
					if (response.getEntity() != null) {
						throw ErrorHandler.handleHttpResponseError(responseCode, EntityUtils.toString(response.getEntity()));
					}
				}
				// A 200 response sets expiry to 0, which is always below the current time, so a
				// successful fetch gets now plus the default. With a default of 60000 ms, the
				// entry expires one minute after the download.
				if (expiry < System.currentTimeMillis()) {
					expiry = System.currentTimeMillis() + getDefaultExpiry();
				}
			} else {
				bis = new BufferedInputStream(new FileInputStream(uri));
				expiry = System.currentTimeMillis() + getDefaultExpiry();
			}

			byte[] buffer = new byte[4096];
			int len;
			while ((len = bis.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
			}
			// Only flushed, not closed: outputStream belongs to the caller, while the input stream
			// is closed in finally.
			outputStream.flush();
			return expiry;
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), ">>>" + uri + "  download image error!");
			return -1;
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void setDefaultExpiry(long defaultExpiry) {
		this.defaultExpiry = defaultExpiry;
	}

	@Override
	public long getDefaultExpiry() {
		return defaultExpiry;
	}
}
