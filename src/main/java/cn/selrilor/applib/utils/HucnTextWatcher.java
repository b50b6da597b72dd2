/*
 * Removes whitespace from an EditText once, after the caller arms it with setRun(true).
 */
package cn.selrilor.applib.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 卡号/密码输入框的监听：粘贴后（setRun(true)）去掉文本中的空白字符，处理一次后停止
 */
public class HucnTextWatcher implements TextWatcher {

	private final EditText editText;
	/**
	 * Armed by the caller before a paste and cleared by the first afterTextChanged, so normal
	 * typing is left untouched.
	 */
	private boolean run;

	public HucnTextWatcher(EditText editText) {
		this.editText = editText;
	}

	public void setRun(boolean run) {
		this.run = run;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (!run) {
			return;
		}
		// 先停掉，setText引起的再次回调不再处理
		run = false;
		String text = s.toString();
		String clean = text.replaceAll("\\s", "");
		// setText runs only when something was removed, and the cursor then goes to the end of the
		// cleaned text.
		if (!clean.equals(text)) {
			editText.setText(clean);
			editText.setSelection(clean.length());
		}
	}
}
