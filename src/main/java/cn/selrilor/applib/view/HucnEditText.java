/*
 * Wraps an EditText and a clear button in one layout. The constructor reads the hint, input type,
 * length limit and delete-button attributes. It then wires the clear button, focus forwarding and
 * a watcher that shows or hides the button as the text changes. Typing shows the button when
 * showDel is set; it hides when the text empties, on focus loss and after setText.
 * MaxLengthWatcher enforces a length limit by clipping the text and restoring the cursor.
 */
package cn.selrilor.applib.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.selrilor.applib.utils.RP;

@SuppressLint("Recycle")
public class HucnEditText extends LinearLayout implements View.OnFocusChangeListener {

	/**
	 * Character limit shared by every MaxLengthWatcher; 0 means no limit was set.
	 */
	private int maxLength;
	private ImageButton delBtn;
	private EditText editText;
	private OnFocusChangeListener focusChangeListener;
	/**
	 * Whether typing or gaining focus may show the clear button; false unless set by attribute or
	 * setDeleteEnable.
	 */
	private boolean showDel;

	public HucnEditText(Context context) {
		this(context, null);
	}

	public HucnEditText(final Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, RP.layout(context, "hucn_edittext_layout"), this);
		delBtn = (ImageButton) findViewById(RP.id(context,
				"hucn_edit_del_iv"));
		editText = (EditText) findViewById(RP.id(context, "hucn_edittext"));
		// Without attributes, the hint, input type and length limit keep the inflated layout's
		// settings.
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					RP.styleable(context, "HucnEditText"));
			String hint = typedArray.getString(RP.styleable(context, "HucnEditText_hint", 0));
			showDel = typedArray.getBoolean(RP.styleable(context, "HucnEditText_showdel", 0), false);
			boolean isText = typedArray.getBoolean(RP.styleable(context, "HucnEditText_isText", 0), false);
			boolean isPassword = typedArray.getBoolean(RP.styleable(context, "HucnEditText_ispassword", 0), false);
			maxLength = typedArray.getInteger(RP.styleable(context, "HucnEditText_maxLength", 0), 0);
			typedArray.recycle();
			// When both isText and ispassword are true, the password type is applied last and
			// wins.
			if (isText) {
				setInputType(2);
			}
			if (isPassword) {
				setInputType(1);
			}
			if (maxLength > 0) {
				editText.addTextChangedListener(new MaxLengthWatcher());
			}
			// A missing or empty hint leaves the layout's hint in place.
			setHint(hint);
		}
		
		initListener();
	}

	/**
	 * Each call adds another watcher. All watchers read the same maxLength field, so text is clipped
	 * to the latest value.
	 */
	public void setMaxLength(int maxLength) {
		if (maxLength > 0) {
			this.maxLength = maxLength;
			editText.addTextChangedListener(new MaxLengthWatcher());
		}
	}
	
	public void setDeleteEnable(boolean enable){
		// Takes effect on the next text change or focus gain; a button already shown stays
		// visible.
		this.showDel = enable;
	}
	
	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener listener) {
		// Stores the listener instead of registering it on this layout; onFocusChange forwards the
		// inner field's focus events to it.
		this.focusChangeListener = listener;
	}

	/**
	 * 1:密码 2:文本 3:数字
	 * 
	 * @param type
	 */
	public void setInputType(int type) {
		// Any other value is ignored; 0, for example, leaves the current input type unchanged.
		if (type == 1) {
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else if (type == 2) {
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
		} else if (type == 3) {
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
	}

	public void setHint(String hint) {
		if (!TextUtils.isEmpty(hint)) {
			editText.setHint(hint);
		}
	}

	public void hideDeleteBtn() {
		delBtn.setVisibility(View.GONE);
	}
	
	public void showDeleteBtn() {
		delBtn.setVisibility(View.VISIBLE);
	}

	public Editable getText() {
		return editText.getText();
	}

	/**
	 * 直接setText不显示删除按钮
	 * 
	 * @param text
	 */
	public void setText(CharSequence text) {
		editText.setText(text);
		// setText fires the watcher that may show the button, so the button is hidden again
		// afterwards.
		hideDeleteBtn();
	}
	
	public void setEditEnable(boolean enable){
		editText.setEnabled(enable);
		// Disables only the inner field; isEnabled() on this layout, which onFocusChange checks,
		// is not affected.
		delBtn.setVisibility(View.GONE);
	}
	
	public void setSelection(int index) {
		editText.setSelection(index);
	}
	
	public void setFocusable(boolean focusable) {
		// Applies to the inner field, not to this layout.
		editText.setFocusable(focusable);	
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			delBtn.setVisibility(View.GONE);
		} else {
			// On gaining focus, the button appears only when there is text, showDel is set and
			// this layout is enabled.
			if (getText().length() > 0 && showDel && isEnabled()) {
				delBtn.setVisibility(View.VISIBLE);
			} else {
				delBtn.setVisibility(View.GONE);
			}
		}
		if (focusChangeListener != null) {
			focusChangeListener.onFocusChange(v, hasFocus);
		}
	}

	private void initListener() {
		// 点叉叉可以清空数据
		delBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emptying the text also hides the button, through the text watcher below.
				editText.setText("");
			}
		});
		// This view receives the inner field's focus changes and forwards them after updating the
		// button.
		editText.setOnFocusChangeListener(this);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An edit that leaves the field empty hides the button.
				if (s.length() == 0) {
					delBtn.setVisibility(View.GONE);
				} else {
					if (showDel) {
						delBtn.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public EditText getEditText() {
		return editText;
	}
	
	private class MaxLengthWatcher implements TextWatcher
	{
		
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // A paste that overshoots the limit is clipped in one pass, keeping the first
            // maxLength characters.
            Editable editable = editText.getText();
            int len = editable.length();
            
            // With maxLength 10 and 12 characters, the first 10 are kept and a cursor at 12 is moved
            // to 10.
            if(len > maxLength)
            {
            	 // The cursor end is saved before setText, because setText resets the selection.
            	 int selEndIndex = Selection.getSelectionEnd(editable);
            	 String text = editable.toString();
            	 
            	 //截取新字符串 
            	 String newStr = text.substring(0,maxLength);
            	 // setText re-enters every watcher. That pass sees len <= maxLength and does nothing.
            	 editText.setText(newStr);
            	 editable = editText.getText();
            	  
            	 //新字符串的长度 
            	 int newLen = editable.length();
            	 //旧光标位置超过字符串长度
            	 if(selEndIndex > newLen)
            	 {
            		 // The cursor is clamped to the new length; a cursor inside the kept text
            		 // stays where it was.
            		 selEndIndex = editable.length();
            	 }
            	 //设置新光标所在的位置
            	 Selection.setSelection(editable, selEndIndex);
                           
            }
        }

        @Override
        public void afterTextChanged(Editable s) { }
		
	}

}
