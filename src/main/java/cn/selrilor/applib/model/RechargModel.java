/*
 * One payment option of the recharge screen: label, drawable resource id and a callback run when
 * the option is picked.
 */
package cn.selrilor.applib.model;

/**
 * 充值中心的一种支付方式：名称、图标和点击后的动作。
 */
public class RechargModel {

	/**
	 * Takes no arguments, so an implementation must capture any state it needs when it is created.
	 */
	public interface OnClickListener {
		void OnClick();
	}

	private String name;
	private int resId;
	/**
	 * Null until setListener, so call sites must check it before invoking OnClick.
	 */
	private OnClickListener listener;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public OnClickListener getListener() {
		return listener;
	}

	public void setListener(OnClickListener listener) {
		this.listener = listener;
	}
}
