/*
 * Callbacks for a copy task's creation, bytes-read progress, completion and failure.
 */
package uc.db.api;

public interface CopyFileListener<T> {
	
	public void onCreate(int state, T task);
	
	public void update(long totalRead, T task);
	
	public void onFinish(T task);
	
	public void onError(T task);
}
