package cn.selrilor.applib.core;

/**
 * 请求回调（afinal AjaxCallBack 的改版）：结果一律以 Object 传回，失败只带异常，成功或失败后都会调 onFinish。
 * 默认全部为空实现，子类只重写需要的方法。
 */
public class AjaxCallBack<T> {

	/** 每次进度回调之间至少相隔的毫秒数 */
	private static final int RATE = 1000;

	public void onStart() {
	}

	/**
	 * @param count   需要上传或者下载的总数
	 * @param current 已经上传或者下载的数字
	 */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(Object t) {
	}

	public void onFailure(Throwable t) {
	}

	/** 成功或失败之后调用，参数与 onSuccess/onFailure 收到的相同 */
	public void onFinish(Object t) {
	}

	/** 是否需要 onLoading 进度回调 */
	public boolean isProgress() {
		return true;
	}

	/** 进度回调的最小间隔（毫秒） */
	public int getRate() {
		return RATE;
	}
}
