/*
 * Builds a vertical chat transcript. addView inflates one row per MessageInfo and picks the "me"
 * or "other" layout by comparing the sender id with the caller's uid. It fills in the avatar, the
 * HTML content and the time, then inserts the row into the inner container. Rows added with a tag
 * can be found again by updateItemView, which rebinds the long-press handler to fresh data. A long
 * press on a bubble opens a copy/delete popup; delete hides the row locally and starts a service
 * task to delete the message.
 */
package cn.selrilor.applib.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.selrilor.applib.bitmap.BitmapManager;
import cn.selrilor.applib.bitmap.ImageLoader;
import cn.selrilor.applib.biz.HUCNDataCenter;
import cn.selrilor.applib.core.AjaxCallBack;
import cn.selrilor.applib.model.MessageInfo;
import cn.selrilor.applib.service.LibService;
import cn.selrilor.applib.utils.DateUtils;
import cn.selrilor.applib.utils.DisplayUtils;
import cn.selrilor.applib.utils.L;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.utils.ToastUtil;

public class BBSChatView extends LinearLayout{

	private BitmapManager bitmapManager;
	private Context context;
	/**
	 * Container that holds every message row; adding, removing, counting and measuring all go
	 * through it rather than through this view.
	 */
	private ViewGroup linLayout;
	/**
	 * Avatar URL for the local user's rows, overwritten by each own message that carries a
	 * non-empty photo URL; own rows whose message has no URL fall back to it.
	 */
	private String sendUserAvator;
	
	public BBSChatView(Context context) {
		this(context,null);
	}
	
	public BBSChatView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		bitmapManager = ImageLoader.getInstance(context).getBitmapManager(context, RP.drawable(context, "hucn_default_avator"));
		inflate(context, RP.layout(context, "hucn_chatview_bg"), this);
		linLayout = (ViewGroup) findViewById(RP.id(context, "hucn_chating_scrollview_lay"));
	}

	// 添加布局
	public void addView(Long uid, MessageInfo data, String tag,int index)
	{
		// uid must not be null, because comparing it with the primitive id unboxes it.
		long id = data.getSendUser().getId();
		View view;
		if (id == uid)
		{//自己发的
			if (!TextUtils.isEmpty(data.getSendUser().getPhotoUrl())) {
				sendUserAvator = data.getSendUser().getPhotoUrl();
			}
			view = LayoutInflater.from(this.context).inflate(RP.layout(context, "hucn_chating_view_me"), null);
		}else{//别人发的
			view = LayoutInflater.from(this.context).inflate(RP.layout(context, "hucn_chating_view_other"), null);
		}
		L.i("my uid="+uid+",to uid ="+id);
		
		//头像
		ImageView avatarView = (ImageView) view.findViewById(RP.id(context, "hucn_chating_image"));
		// Another user's row uses its URL as given; an own row uses the cached own avatar whenever
		// one is set.
		String avator = data.getSendUser().getPhotoUrl();
		if (id == uid&&!TextUtils.isEmpty(sendUserAvator)) {
			avator = sendUserAvator;
		}
		bitmapManager.display(avatarView, ImageLoader.getRealUrl(avator));

		//内容
		TextView contentText = (TextView) view.findViewById(RP.id(context, "hucn_chating_content"));
		// Content is parsed as HTML, so tags in a message render as formatting; empty or null
		// content leaves the text view as inflated.
		if (!TextUtils.isEmpty(data.getContent())) {
			contentText.setText(Html.fromHtml(data.getContent()+""));
		}
		View textViewLay = view.findViewById(RP.id(context, "hucn_text_view_lay"));
		
		//设置时间
		TextView time = (TextView) view.findViewById(RP.id(context, "hucn_chating_content_time"));
		time.setText(DateUtils.getTime(data.getTime()));
		// The bubble gets tag and the avatar gets "img"+tag; updateItemView looks both up by these
		// exact values, so a row added with a null tag can't be updated later.
		if (tag != null) {
			textViewLay.setTag(tag);
			avatarView.setTag("img"+tag);
		}
		textViewLay.setOnLongClickListener(new OnLongClickListener(data));
		// A negative index appends the row at the end, and 0 inserts it above all existing rows.
		if (index>=0) {
			linLayout.addView(view, index);
		}
		else {
			linLayout.addView(view);
		}
	}
	
	
	// 更新布局
	public void updateItemView(String tag ,MessageInfo data){
		// If no row carries this tag, the bubble lookup returns null and rebinding the long-press
		// is skipped.
		View view = linLayout.findViewWithTag(tag);
		ImageView iv = (ImageView) linLayout.findViewWithTag("img"+tag);
		
		// The own avatar is filled only when none is cached yet, so an update with a different
		// photo URL doesn't replace one already set.
		if (TextUtils.isEmpty(sendUserAvator)) {
			sendUserAvator = data.getSendUser().getPhotoUrl();
			bitmapManager.display(iv, ImageLoader.getRealUrl(sendUserAvator));
		}
		if (view != null) {
			// Replacing the listener made in addView makes copy and delete read the updated
			// MessageInfo, including the id that delete sends.
			view.setOnLongClickListener(new OnLongClickListener(data));
		}
		invalidate();
	}
	
	public void removeAll() {
		linLayout.removeAllViews();
	}
	
	// 总的子孩子数
	public int ViewSize() {
		// Counts every row added, including rows hidden by delete, since deleting only sets a view
		// GONE.
		return linLayout.getChildCount();
	}
	
	// 高度
	public int getContentHeight() {
		// Height from the last layout pass, so 0 before the container has been laid out.
		return linLayout.getHeight();
	}

	/**
	 * A new focusable popup is built on each long press; view is the long-pressed bubble, which
	 * serves both as anchor and to find what to hide.
	 */
	private void showPopupMenu(final MessageInfo data, final View view) {
		final View contentView = LayoutInflater.from(context).inflate(
				RP.layout(context, "hucn_pop_menu_layout"), null);
		final PopupWindow window = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		contentView.findViewById(RP.id(context, "hucn_pop_copy_btn")).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				window.dismiss();
				copy(data);
			}
		});
		contentView.findViewById(RP.id(context, "hucn_pop_del_btn")).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				window.dismiss();
				// The delete request is started first, then the bubble's parent is hidden rather
				// than removed, so the child count and later insert indexes are unchanged.
				delete(data);
				((ViewGroup)view.getParent()).setVisibility(View.GONE);
			}
		});

		// A background drawable is set so outside touches and the back key can dismiss the popup,
		// which PopupWindow does not do on older platforms without one.
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setOutsideTouchable(true);
		window.setFocusable(true);
		// The negative y offset of the bubble's height plus DisplayUtils.dp2Px(50) moves the menu
		// from below the bubble to above it.
		window.showAsDropDown(view,0,-view.getHeight()-DisplayUtils.dp2Px(50));
	}
	

	private class OnLongClickListener implements View.OnLongClickListener {
		private MessageInfo info;
		public OnLongClickListener(MessageInfo data) {
			info = data;
		}
		@Override
		public boolean onLongClick(View v) {
			showPopupMenu(info, v);
			return false;
		}

	}
	// 复制
	private void copy(MessageInfo info) {
		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Null content copies an empty string; other content is trimmed before copying.
		clipboard.setText(info.getContent() == null ? "" : info.getContent().trim());
		ToastUtil.showMessage(context, "复制成功");
	}
	
	// 删除
	private void delete(MessageInfo info) {
		final int id = info.getId();
		ToastUtil.showMessage(context, "已删除");
		// The confirmation toast appears before the task starts, whatever its outcome. The message
		// id is the only argument for "deleteMessageById", and the empty callback subclass means
		// the result isn't used here.
		HUCNDataCenter.getInstance().startTask(context, new LibService(), "deleteMessageById", new AjaxCallBack<Object>() {}, new Object[]{id}, false, true);
	}

}
