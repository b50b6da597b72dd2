/*
 * An EditText that attaches a HucnTextWatcher to its own text and sets the watcher's run flag when
 * the context menu pastes or copies, before the default paste or copy runs.
 */
package cn.selrilor.applib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.selrilor.applib.utils.HucnTextWatcher;

public class HucnChargeEditText extends EditText {
	
	private HucnTextWatcher hucnTextWatcher;
	
	public HucnChargeEditText(Context context) {
		this(context, null);
	}

	public HucnChargeEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		hucnTextWatcher = new HucnTextWatcher(this);
		this.addTextChangedListener(hucnTextWatcher);
	}

	public HucnChargeEditText(Context context, AttributeSet attrs, int defStyle) {
		// This constructor attaches no watcher, so the field stays null and the menu override
		// skips it.
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		//粘贴或复制时启用文本监听
		if (hucnTextWatcher != null) {
			if (id == android.R.id.paste) {
				hucnTextWatcher.setRun(true);
			} else if (id == android.R.id.copy) {
				hucnTextWatcher.setRun(true);
			}
		}
		return super.onTextContextMenuItem(id);
	}

}
