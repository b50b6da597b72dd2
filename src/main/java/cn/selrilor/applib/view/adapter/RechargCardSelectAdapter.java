/*
 * Shows card names in a grid with a single highlighted cell. index is the selected position and
 * selectedView is the cell view last highlighted. getView paints each bound cell by comparing its
 * position with index. A touch listener moves the selection at once by swapping backgrounds, then
 * hands the touched view to a Handler that records it as selectedView. getIndex and setIndex let
 * callers read or preset the selection.
 */
package cn.selrilor.applib.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.selrilor.applib.utils.RP;

/**
 * Card grid adapter. The field selectedView holds the currently highlighted row view and index holds the
 * selected position.
 */
public class RechargCardSelectAdapter extends BaseAdapter {
	private View selectedView;
	private Context context;
	private String[] names;
	/**
	 * -1 means nothing is selected; the constructor overwrites it with the given index.
	 */
	private int index = -1;

	@SuppressLint("HandlerLeak")
	private Handler handler;

	/**
	 * This must run on a thread with a Looper, because new Handler() binds to the caller's looper.
	 * The given index may be -1 for no initial selection.
	 */
	public RechargCardSelectAdapter(Context context, String[] names, int index) {
		this.context = context;
		this.names = names;
		this.index = index;

		// Touch handling posts here to update selectedView after the event. what 0 (press) invalidates the
		// previously held view before replacing it. what 1 (release) only replaces it.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// 之前选中的项可能还不存在
				if (msg.what == 0) {
					if (selectedView != null) {
						selectedView.invalidate();
					}
					selectedView = (View) msg.obj;
				} else {
					selectedView = (View) msg.obj;
				}
			};
		};
	}

	@Override
	public int getCount() {

		// names must not be null.
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {
		ViewHolder holder;
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = LayoutInflater.from(context).inflate(RP.layout(context, "hucn_recharg_card_gv"), null);
			holder.hucn_recharh_card_select_lay = contentView.findViewById(RP.id(context, "hucn_recharh_card_select_lay"));
			holder.hucn_recharh_card_select_tv = (TextView) contentView.findViewById(RP.id(context, "hucn_recharh_card_select_tv"));

			contentView.setTag(holder);
		}
		holder = (ViewHolder) contentView.getTag();
		holder.hucn_recharh_card_select_tv.setText(names[position]);
		// Every bind, a recycled row too, shows whether its own position is the selected one.
		if (position == index) {
			holder.hucn_recharh_card_select_lay.setBackgroundResource(RP.drawable(context, "hucn_card_bg_focus"));
			// Keeps the bound selected cell so the next press can clear its highlight.
			selectedView = contentView;
		} else {
			holder.hucn_recharh_card_select_lay.setBackgroundResource(RP.drawable(context, "hucn_card_bg"));
		}

		// A new listener is set on every bind so it captures this call's position. Returning true
		// consumes every touch event, so the view's own click handling never sees them.
		contentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// index changes on any action, move and cancel included, not only on down or up.
				index = position;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 取消之前选中项的高亮
					if (selectedView != null) {
						// Example: with cell 2 selected and cell 5 pressed, index becomes 5, cell
						// 2 is reset to card_bg and cell 5 gets focus. The posted message later
						// makes cell 5 the selectedView.
						selectedView.setBackgroundResource(RP.drawable(context, "hucn_card_bg"));
					}
					Message msg = new Message();
					msg.what = 0;
					msg.obj = v;
					handler.sendMessage(msg);

					v.setBackgroundResource(RP.drawable(context, "hucn_card_bg_focus"));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(RP.drawable(context, "hucn_card_bg_focus"));
					Message msg = new Message();
					msg.what = 1;
					msg.obj = v;
					handler.sendMessage(msg);
				}
				return true;
			}
		});
		return contentView;
	}

	class ViewHolder {
		View hucn_recharh_card_select_lay;
		TextView hucn_recharh_card_select_tv;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

}
