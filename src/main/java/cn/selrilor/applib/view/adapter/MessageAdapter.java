/*
 * Binds a list of MessageInfo conversations into list rows, each showing the other party's avatar
 * and nickname, an unread marker, a formatted time and HTML-rendered content. For each row, the
 * other party is chosen by comparing the sender's id with uid. A row view is inflated once, and
 * its child views are cached in a ViewHolder stored as the view's tag so recycled rows skip the
 * lookups. Avatars load through a BitmapManager created in the constructor with a default avatar
 * drawable.
 */
package cn.selrilor.applib.view.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selrilor.applib.bitmap.BitmapManager;
import cn.selrilor.applib.bitmap.ImageLoader;
import cn.selrilor.applib.model.MessageInfo;
import cn.selrilor.applib.utils.DateUtils;
import cn.selrilor.applib.utils.RP;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
	private Context context;
	private List<MessageInfo> list;
	private BitmapManager manager;
	/**
	 * Id of the current user; a message whose sender id equals it is treated as outgoing.
	 */
	private long uid;

	/**
	 * The list is held by reference, not copied, so changes made to it by the caller appear here.
	 */
	public MessageAdapter(Context context, long uid, List<MessageInfo> list) {
		this.context = context;
		this.uid = uid;
		this.list = list;
		// 头像
		manager = ImageLoader.getInstance(context).getBitmapManager(context, RP.drawable(context, "hucn_default_avator"));
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not stay with a message when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {
		if (contentView == null) {
			ViewHolder holder = new ViewHolder();
			contentView = LayoutInflater.from(context).inflate(RP.layout(context, "hucn_message_list_adapter"), null);
			holder.message_friends_image = (ImageView) contentView.findViewById(RP.id(context, "hucn_message_friends_image"));
			holder.message_post_time = (TextView) contentView.findViewById(RP.id(context, "hucn_massage_post_time"));
			holder.message_friends_name = (TextView) contentView.findViewById(RP.id(context, "hucn_messaege_friend_name"));
			holder.message_last_content = (TextView) contentView.findViewById(RP.id(context, "hucn_massage_last_content"));
			holder.deleteBtn = (Button) contentView.findViewById(RP.id(context, "hucn_message_delete_btn"));
			holder.flagView = (ImageView) contentView.findViewById(RP.id(context, "hucn_message_flag"));
			contentView.setTag(holder);
		}
		// This runs for new and recycled rows alike, so every field below must be set on every
		// call; otherwise a recycled row would keep the previous message's values.
		ViewHolder holder = (ViewHolder) contentView.getTag();
		String avator;
		// For an outgoing message the row shows the receiver, and the model itself is set to
		// viewed (isView 1), so its flag stays hidden on later binds too.
		if(list.get(position).getSendUser().getId()==uid){
			list.get(position).setIsView(1);
			avator = list.get(position).getTakeUser().getPhotoUrl();
			holder.message_friends_name.setText(list.get(position).getTakeUser().getNickName());
		}else {
			avator = list.get(position).getSendUser().getPhotoUrl();
			holder.message_friends_name.setText(list.get(position).getSendUser().getNickName());
		}
		manager.display(holder.message_friends_image, ImageLoader.getRealUrl(avator));
		// Only isView 0 shows the unread flag; any other value hides it.
		if(list.get(position).getIsView()==0){
			holder.flagView.setVisibility(View.VISIBLE);
		}else{
			holder.flagView.setVisibility(View.GONE);
		}
		holder.message_post_time.setText(DateUtils.getTime(list.get(position).getTime()));
		// Message content is rendered as HTML; a message without content shows none.
		holder.message_last_content.setText(list.get(position).getContent() == null ? ""
				: Html.fromHtml(list.get(position).getContent()));
		return contentView;
	}

	/**
	 * Child views cached per inflated row so findViewById runs once per view, not once per bind.
	 */
	class ViewHolder {
		ImageView message_friends_image;
		TextView message_friends_name;
		TextView message_post_time;
		TextView message_last_content;
		Button deleteBtn;
		ImageView flagView;
	}
}
