/*
 * Shows a list in a popup under an anchor view when this button is tapped. initData must run
 * first: it builds the ListView, stores the anchor and adapter, sets the button's visibility from
 * the item count and registers the click. The first show() creates the PopupWindow and later calls
 * reuse it. Showing swaps the background to "hucn_drop_up" and dismissal swaps it back. While the
 * list is open, a screen observer closes it when the screen turns off.
 */
package cn.selrilor.applib.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.selrilor.applib.utils.AppHelper;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.utils.ScreenObserver;

/**
 * 下拉列表按钮，点击后在锚点视图下方弹出列表
 * 
 */
public class DropView extends ImageButton implements
		android.view.View.OnClickListener {

	/**
	 * Callback for the list; this view calls only click, passing the tapped position and the
	 * adapter's item at that position.
	 */
	public interface IClickListener {
		void click(int index, Object object);
		void clean(Object object);
		void hide();
	}

	/**
	 * Anchor under which the popup opens; its width at creation becomes the popup's width.
	 */
	private View anchor;
	private PopupWindow pop;
	private ListAdapter adapter;
	private ListView listView;
	private Context context;

	public DropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DropView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		setBackgroundResource(RP.drawable(context, "hucn_drop"));
	}

	public void initData(View anchor, ListAdapter adapter,
			final IClickListener click) {
		this.anchor = anchor;
		this.adapter = adapter;
		listView = new ListView(context);
		listView.setAdapter(this.adapter);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDividerHeight(1);
		listView.setDivider(context.getResources().getDrawable(RP.drawable(context, "hucn_list_divider")));
		listView.setBackgroundColor(context.getResources().getColor(RP.color(context, "hucn_bg")));
		listView.setVerticalScrollBarEnabled(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int index,
					long id) {
				if (click != null) {
					// Reads the adapter field, so after setAdapter the item comes from the new
					// adapter, the same one the ListView shows.
					click.click(index, DropView.this.adapter.getItem(index));
				}
				dismiss();
			}
		});
		// A null or empty adapter hides the button, so an empty list can't be opened.
		if (adapter != null && adapter.getCount() != 0) {
			this.setVisibility(View.VISIBLE);
		} else {
			this.setVisibility(View.GONE);
		}

		this.setOnClickListener(this);
	}

	public void setAdapter(ListAdapter adapter) {
		// Requires initData first, because listView is created there. The popup's height was fixed
		// when the popup was created, so a new adapter's size doesn't change it.
		this.adapter = adapter;
		listView.setAdapter(adapter);
	}
	
	public ListAdapter getAdapter(){
		return adapter;
	}
	
	public void dismiss() {
		// Before the first show there is no popup and no observer to stop.
		if (pop != null) {
			stopObserver();
			pop.dismiss();
		}
	}

	private void createPopWindow() {
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// More than 3 items cap the popup at 300 pixels and let the list scroll, while 3 or fewer
		// wrap their content; this is decided once, on the first show.
		if(adapter != null&&adapter.getCount() > 3){
			height = 300;
		}
		// The last argument makes the popup focusable, so it takes touch and key input while it is
		// open.
		pop = new PopupWindow(listView, anchor.getWidth(), height, true);
		pop.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// An outside touch or the back key closes the list without dismiss().
				stopObserver();
				// With items left, the closed drawable is restored; an empty adapter hides the
				// button instead.
				if (adapter.getCount() > 0) {
					setBackgroundResource(RP.drawable(context, "hucn_drop"));
				} else {
					setVisibility(View.GONE);
				}

			}
		});
		pop.setAnimationStyle(RP.style(context, "HUCNAnimationFade"));
	}

	public void show() {
		if (pop == null) {
			createPopWindow();
		}
		pop.showAsDropDown(anchor);
		setBackgroundResource(RP.drawable(context, "hucn_drop_up"));
	}

	@Override
	public void onClick(View v) {
		// The observer starts before showing so the popup can be closed if the screen goes off
		// while it is open.
		observer();
		// The context given to the constructor must be an Activity for this cast.
		AppHelper.hideSoftInput((Activity) context);
		show();
	}
	
	ScreenObserver mScreenObserver;
	
	// 监听屏幕状态，锁屏时收起弹窗
	private void observer(){
		// Registers at most once per opening; stopObserver clears the field, so the next click
		// registers again.
		if (mScreenObserver == null) {
			mScreenObserver = new ScreenObserver(context);
			mScreenObserver.requestScreenStateUpdate(new ObserverListener());
		}
	}
	
	private void stopObserver(){
		if (mScreenObserver != null) {
			mScreenObserver.stopScreenStateUpdate();
			mScreenObserver = null;
		}
	}
	
	private class ObserverListener implements ScreenObserver.ScreenStateListener{

		@Override
		public void onScreenOn() {
		}

		@Override
		public void onScreenOff() {
			dismiss();
		}

		@Override
		public void onUserPresent() {
		}
		
	}

}
