/*
 * Lists message conversations for user `myUid`. Tapping a row opens a chat with the other party. A
 * long press asks for confirmation and deletes. A horizontal swipe on a row reveals that row's
 * delete button. `getDataFromWeb` fetches records and appends them, clearing first on refresh. The
 * touch listener compares the down and up points of a gesture. A swipe longer than 20 px within
 * one row calls `appear`, which stores that row's delete button, time label and swipe view in
 * fields. A later touch or swipe calls `disappear`. While a button is revealed, `isOnClick` is
 * false and item clicks are ignored.
 */
package cn.selrilor.applib.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selrilor.applib.biz.HUCNDataCenter;
import cn.selrilor.applib.biz.PageManager;
import cn.selrilor.applib.core.AjaxCallBack;
import cn.selrilor.applib.model.MessageInfo;
import cn.selrilor.applib.model.MessageResponse;
import cn.selrilor.applib.service.LibService;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.view.adapter.MessageAdapter;

import java.util.ArrayList;
import java.util.List;

public class MessageListView extends LinearLayout implements View.OnClickListener,
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

	private List<MessageInfo> list;
	private MessageAdapter adapter;
	private SwipeListView listView;
	private Context mContext;
	private long myUid;
	/**
	 * Neither field changes in this class, so every fetch asks for page 1 with up to 100 records.
	 */
	private int page = 1;
	private int pageSize = 100;
	private float upX, upY, downX, downY;
	private SwipeDeleteButton swipeButton;
	/**
	 * Number of progress steps in the swipe button's reveal and hide animation.
	 */
	private final static int MAX = 15;
	private int progress = 0;
	private Button delBtn = null;
	private TextView timeView;
	/**
	 * False from `appear` until `disappear` runs.
	 */
	private boolean isOnClick = true;

	public MessageListView(Context context, long uid) {
		super(context);
		init(context, uid);
	}

	public MessageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The XML constructor uses uid 0, so a user with ID 0 counts as the local user in
		// comparisons.
		init(context, 0);
	}

	private void init(Context context, long uid) {
		this.myUid = uid;
		this.mContext = context;
		inflate(mContext, RP.layout(context, "hucn_message_list_fragment"), this);
		this.initListView();
		this.setOnClickListener(this);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initListView() {
		list = new ArrayList<MessageInfo>();
		adapter = new MessageAdapter(mContext, myUid, list);
		this.listView = (SwipeListView) findViewById(RP.id(mContext, "hucn_message_list"));
		this.listView.setAdapter(adapter);
		this.listView.setOnItemClickListener(this);
		this.listView.setOnItemLongClickListener(this);
		this.listView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While a row is revealed, any touch hides it and is consumed, so the list sees no
				// tap or scroll.
				if (isOnClick == false && swipeButton != null && swipeButton.isShown() && delBtn.isShown()) {
					disappear();
					return true;
				}

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = event.getX();
					downY = event.getY();
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					upX = event.getX();
					upY = event.getY();
					int downPosition = listView.pointToPosition((int) downX, (int) downY);
					int upPosition = listView.pointToPosition((int) upX, (int) upY);
					// A gesture that starts outside every row is left to the ListView.
					if (downPosition == AdapterView.INVALID_POSITION) {
						return false;
					}
					// A touch with no movement is a tap, so normal item clicks handle it.
					if (downX == upX && downY == upY) {
						return false;
					}
					// Example: down at x=300 and up at x=250 in the same row moves 50 px, more
					// than 20. If a button is showing it is hidden; otherwise the row is revealed.
					if (downPosition == upPosition && Math.abs(downX - upX) > 20 && swipeButton != null && swipeButton.isShown()
							&& delBtn.isShown()) {
						disappear();
					} else if (downPosition == upPosition && Math.abs(downX - upX) > 20) {
						appear(v, downPosition);
						return false;
					}
				}
				return false;
			}
		});
	}

	private void changeFlag(int index) {
		this.list.get(index).setIsView(1);
		this.adapter.notifyDataSetChanged();
	}

	public void getDataFromWeb(final boolean refresh) {
		HUCNDataCenter.getInstance().startTask(mContext, new LibService(), "getListMessage",
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						if (t != null) {
							MessageResponse response = (MessageResponse) t;
							// Clearing happens only after a successful response, so the old rows
							// stay visible until the new data arrives.
							if (refresh) {
								list.clear();
							}
							if (response.getPageBean() != null) {
								addRecords(response.getPageBean().getRecordList());
							}
						}
					}
				},
				new Object[] { page, pageSize },
				false, true);
	}

	private void addRecords(List<MessageInfo> records) {
		if (records != null) {
			list.addAll(records);
		}
		adapter.notifyDataSetChanged();
	}

	private String getOtherNickName(int index) {
		MessageInfo info = list.get(index);
		// Picks the user who is not `myUid`, whether that is the sender or the receiver.
		return info.getSendUser().getId() == myUid ? info.getTakeUser().getNickName() : info.getSendUser()
				.getNickName();
	}

	/**
	 * The row is removed locally before the request is sent. The callback has no handlers, so a
	 * failed request does not bring the row back.
	 */
	public void delete(int index) {
		MessageInfo info = this.list.get(index);
		int id = info.getId();
		this.list.remove(index);
		this.adapter.notifyDataSetChanged();

		HUCNDataCenter.getInstance().startTask(mContext, new LibService(), "deleteDialogMessage",
				new AjaxCallBack<Object>() {
				},
				new Object[] { id }, false, false);
	}

	private void showDeleteDialog(final int index) {
		HucnDialog dialog = new HucnDialog.Builder(mContext).setTitle("确认删除与" + getOtherNickName(index) + "对话？", Gravity.CENTER)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						delete(index);
					}
				}).create();
		dialog.show();
	}

	public void onItemClick(int position) {
		this.changeFlag(position);
		MessageInfo message = (MessageInfo) this.adapter.getItem(position);
		long uid;
		String username;
		if (this.myUid == message.getSendUser().getId()) {
			uid = message.getTakeUser().getId();
			username = message.getTakeUser().getNickName();
		} else {
			uid = message.getSendUser().getId();
			username = message.getSendUser().getNickName();
		}
		PageManager.sendMessage((Activity) mContext, this.myUid, uid, username);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Row 0 never offers deletion; `appear` applies the same rule.
		if (position != 0) {
			showDeleteDialog(position);
		}
		// Returning true stops a normal item click from also firing after a long press.
		return true;
	}

	@Override
	public void onClick(View v) {
		// The list is only disabled after `appear`, so this click hides the revealed button and
		// re-enables the list.
		if (this.listView.isEnabled() == false) {
			disappear();
			this.listView.setEnabled(true);
		}
	}

	@SuppressLint("HandlerLeak")
	private void appear(View v, final int position) {
		if (position != 0) {
			isOnClick = false;
			// ListView children are only the visible rows. Example: position 7 with the first
			// visible row at 5 gives child 2.
			View view = listView.getChildAt(position - this.listView.getFirstVisiblePosition());

			this.delBtn = (Button) view.findViewById(RP.id(mContext, "hucn_delete_btn"));
			this.timeView = (TextView) view.findViewById(RP.id(mContext, "hucn_massage_post_time"));
			this.swipeButton = (SwipeDeleteButton) view.findViewById(RP.id(mContext, "hucn_swipe_btn"));
			this.swipeButton.setMax(MAX);
			progress = 0;
			this.delBtn.setVisibility(View.INVISIBLE);
			this.timeView.setVisibility(View.GONE);

			final Handler handler = new Handler();
			// Re-posts itself each step: `setProgress` runs for 0 through 14, then the next run
			// shows the delete button once `progress` reaches MAX.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (progress >= MAX) {
						delBtn.setVisibility(View.VISIBLE);
					} else {
						swipeButton.setProgress(progress++);
						swipeButton.invalidate();
						handler.postDelayed(this, 0);
					}
				}
			});

			this.delBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					disappear();
					delete(position);
				}
			});

			// Disables the list 100 ms after the reveal starts. While it is disabled, a click on
			// this layout calls `disappear` through `onClick`.
			Handler disableHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					listView.setEnabled(false);
				}
			};
			disableHandler.sendEmptyMessageDelayed(0, 100);
		}
	}

	private void disappear() {
		// Counts down from MAX-1. `setProgress` runs for 14 through 0. When `progress` reaches 0
		// the delete button becomes GONE and the time shows again; at -1 the loop stops.
		progress = MAX - 1;
		this.delBtn.setVisibility(View.INVISIBLE);
		final Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {

				if (progress <= 0) {
					delBtn.setVisibility(View.GONE);
					timeView.setVisibility(View.VISIBLE);
				}
				if (progress >= 0) {
					swipeButton.setProgress(progress--);
					swipeButton.invalidate();
					handler.postDelayed(this, 0);
				}
			}
		});

		// Reset right away, before the hide animation ends. `onItemClick` stays blocked until the
		// button is GONE.
		isOnClick = true;
		this.listView.setEnabled(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// `delBtn` stays null until the first reveal. After a hide finishes, it is GONE, so taps
		// open the chat again.
		if (delBtn == null || delBtn.getVisibility() == View.GONE) {
			onItemClick(position);
		}
	}

}
