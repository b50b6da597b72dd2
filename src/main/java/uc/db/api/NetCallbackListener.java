/*
 * Callbacks that mark a network task's start, completion and failure.
 */
package uc.db.api;

public interface NetCallbackListener<T> {
	public void onCreate(T task);
	
	public void onFinish(T task);
	
	public void onError(T task);
}
