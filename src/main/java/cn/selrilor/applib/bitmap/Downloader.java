package cn.selrilor.applib.bitmap;

import java.io.OutputStream;

/**
 * Interface for classes capable of downloading binary data to an OutputStream
 */
public interface Downloader {

	/**
	 * Download binary data to the given OutputStream
	 * 
	 * @param uri
	 *            The URI to call
	 * @param outputStream
	 *            The OutputStream to write to
	 * @return the expiry time for the entry
	 */
	public long downloadToStream(String uri, OutputStream outputStream);

	/**
	 * Set the default expiry time
	 * 
	 * @param defaultExpiry
	 *            in milliseconds
	 */
	public void setDefaultExpiry(long defaultExpiry);

	/**
	 * Get the default expiry time
	 * 
	 */
	public long getDefaultExpiry();

}
