/*
 * A reply bar made of a text field and a send button. Pressing send hands the field's text to the
 * registered OnClickSendMsg and then clears the field.
 */
package cn.selrilor.applib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.selrilor.applib.utils.RP;

public class ReplayBottomView extends LinearLayout implements View.OnClickListener {
    private Button reply_send;
    private Context context;
    private EditText reply_content;
    /**
     * Set through setListener; onClick calls it without a null check, so it must be set before
     * send is pressed.
     */
    private OnClickSendMsg onClickSendMsg;

    public interface OnClickSendMsg {
        void onClick(String msg);
    }

    public ReplayBottomView(Context context) {
        super(context);
        this.context = context;
    }

    public void setListener(OnClickSendMsg onClickSendMsg) {
        this.onClickSendMsg = onClickSendMsg;
    }

    /**
     * Touch listeners go to the text field, not to the bar. The field exists only after the
     * two-argument constructor has inflated the layout.
     */
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        reply_content.setOnTouchListener(l);
    }

    public ReplayBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater.from(getContext()).inflate(RP.layout(context, "hucn_bottom_reply_layout"), this);
        reply_send = (Button) findViewById(RP.id(context, "reply_send"));
        reply_content = (EditText) findViewById(RP.id(context, "reply_content"));
        reply_send.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == RP.id(context, "reply_send")) {
            if (reply_content.getText().toString() != null) {
                onClickSendMsg.onClick(reply_content.getText().toString());
            }
            // The field is cleared after the callback, so the listener gets the text before it is
            // emptied.
            reply_content.setText("");

        }
    }
}
