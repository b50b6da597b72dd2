/*
 * Shows downloadable apps, one row each with icon, hot or new badge, type, size, description,
 * progress, percent, speed and an action button. An item's byte flag chooses the button text and
 * which progress views show: 0 download, 1 pause, 2 continue, 3 install, 4 update, 5 open, 6 wait.
 * Tapping the button calls DownloadHelper to start or stop the task, or AppHelper to install the
 * saved file, according to that flag. A Handler lets messages refresh the rows, mark an item
 * installable or update the owning fragment's download tag, on the thread of the looper it was
 * created with.
 */
package cn.selrilor.applib.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.selrilor.applib.bitmap.ImageLoader;
import cn.selrilor.applib.download.DownloadHelper;
import cn.selrilor.applib.model.DownloadList;
import cn.selrilor.applib.ui.fragment.DownloadFragment;
import cn.selrilor.applib.utils.AppHelper;
import cn.selrilor.applib.utils.FileHelper;
import cn.selrilor.applib.utils.RP;

import java.util.List;

public class DownloadAdapter extends BaseAdapter {

	private List<DownloadList> list = null;
	private Context context;
	private DownloadFragment fragment;

	/**
	 * The list is kept by reference, not copied, so changes made through the Handler or the click
	 * listener show in the caller's list too.
	 */
	public DownloadAdapter(Context context, DownloadFragment fragment,
			List<DownloadList> list) {

		this.list = list;
		this.context = context;
		this.fragment = fragment;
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
		return position;
	}

	/**
	 * Message codes: 1 only redraws; 2 updates the fragment's tag, sets the item at arg1 to flag 3
	 * and redraws; 0 only updates the fragment's tag. Other codes are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				notifyDataSetChanged();
			} else if (msg.what == 2) {
				fragment.setDownloadTag();
				// arg1 must be a valid row index; flag 3 makes the row offer installation and hide
				// its progress bar.
				list.get(msg.arg1).setFlag((byte) 3);
				notifyDataSetChanged();
			} else if (msg.what == 0) {
				fragment.setDownloadTag();
			}
		};
	};

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row is inflated for every call, so nothing from a previously drawn row carries
		// over.
		View view = LayoutInflater.from(context).inflate(
				RP.layout(context,
						"hucn_download_adapter"),
				null);
		ImageView app_tag = (ImageView) view.findViewById(RP.id(
				context, "hucn_app_tag"));
		ImageView app_down_img = (ImageView) view.findViewById(RP
				.id(context, "hucn_app_down_img"));
		TextView app_down_name = (TextView) view.findViewById(RP.id(
				context, "hucn_app_down_name"));
		TextView app_down_content = (TextView) view.findViewById(RP
				.id(context, "hucn_app_down_content"));
		TextView start_tv = (TextView) view.findViewById(RP.id(
				context, "hucn_start_tv"));
		TextView con_tv = (TextView) view.findViewById(RP.id(
				context, "hucn_continer_tv"));
		ProgressBar app_down_pb = (ProgressBar) view.findViewById(RP
				.id(context, "hucn_download_pb"));
		// An empty or null icon URL skips loading and leaves the layout's own image.
		if (!TextUtils.isEmpty(list.get(position).getIcon())) {
			ImageLoader.getInstance(context).display(
					app_down_img, list.get(position).getIcon());
		}

		// isHot 1 shows the hot badge, 2 shows the new badge, and any other value hides the tag.
		if (list.get(position).getDowninfo().getIsHot() == 1) {
			app_tag.setBackgroundResource(RP
					.drawable(context,
							"hucn_app_down_hot_right"));
		} else if (list.get(position).getDowninfo().getIsHot() == 2) {
			app_tag.setBackgroundResource(RP
					.drawable(context,
							"hucn_app_down_new_right"));
		} else {
			app_tag.setVisibility(View.GONE);
		}

		TextView typeView = (TextView) view.findViewById(RP.id(context,
				"hucn_app_down_type_tv"));
		TextView sizeView = (TextView) view.findViewById(RP.id(context,
				"hucn_app_down_size_tv"));

		// The labels read "Type:" and "Size:" followed by the item's raw values.
		typeView.setText("类型：" + list.get(position).getDowninfo().getGmType());
		sizeView.setText("大小：" + list.get(position).getDowninfo().getAppSize());

		app_down_content.setText(list.get(position).getContent());
		app_down_pb.setProgress(list.get(position).getComplete());

		// Flags 0, 4, 5 and 6 only set the button text and leave the other views as the layout
		// defines them. Flag 1 shows the pause text and the progress bar. Flag 2 swaps the button
		// for the continue label. Flag 3 hides the progress bar but keeps its space.
		if (list.get(position).getFlag() == 0) {
			start_tv.setText("下载");
		} else if (list.get(position).getFlag() == 1) {
			start_tv.setText("暂停");
			con_tv.setVisibility(View.GONE);
			start_tv.setVisibility(View.VISIBLE);
			app_down_pb.setVisibility(View.VISIBLE);
		} else if (list.get(position).getFlag() == 2) {
			con_tv.setVisibility(View.VISIBLE);
			start_tv.setVisibility(View.GONE);
			app_down_pb.setVisibility(View.VISIBLE);
		} else if (list.get(position).getFlag() == 3) {
			start_tv.setText("安装");
			app_down_pb.setVisibility(View.INVISIBLE);
		} else if (list.get(position).getFlag() == 4) {
			start_tv.setText("更新");
		} else if (list.get(position).getFlag() == 5) {
			start_tv.setText("打开");
		} else if (list.get(position).getFlag() == 6) {
			start_tv.setText("等待");
		}

		// Percent and speed follow the progress bar: when it shows, percent is the item's extra
		// text (empty if null) and speed is e.g. 120 -> "120KB/S", or the paused text for flag 2.
		// Otherwise both are hidden and keep their space.
		if (app_down_pb.getVisibility() == View.VISIBLE) {
			TextView percent = (TextView) view.findViewById(RP.id(
					context, "hucn_download_percent_tv"));
			percent.setText(list.get(position).getExtra() == null ? ""
					: list.get(position).getExtra());
			TextView speedTv = (TextView) view.findViewById(RP
					.id(context, "hucn_download_speed_tv"));
			if (list.get(position).getFlag() == 2) {
				speedTv.setText("已暂停");
			} else {
				speedTv.setText(list.get(position).getSpeed() + "KB/S");
			}

		} else {
			view.findViewById(
					RP.id(context, "hucn_download_percent_tv"))
					.setVisibility(View.INVISIBLE);
			view.findViewById(
					RP.id(context, "hucn_download_speed_tv")).setVisibility(
					View.INVISIBLE);
		}

		app_down_name.setText(list.get(position).getName());

		// The whole button area takes the click, with this row's position.
		view.findViewById(
				RP.id(context, "hucn_download_btn_layout"))
				.setOnClickListener(new OnViewClickListener(position));
		return view;
	}

	/**
	 * Counts items with flag 1, the ones currently downloading.
	 */
	public int getDownloadCount() {
		int count = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getFlag() == 1) {
				count++;
			}
		}
		return count;
	}

	public void downloadNext() {
		for (int i = 0; i < list.size(); i++) {
			list.get(i).getFlag();
		}
	}

	/**
	 * Only the position is kept; the flag is read at click time, so the action follows the item's
	 * current state rather than the state when the row was drawn.
	 */
	private class OnViewClickListener implements View.OnClickListener {
		private int position;

		public OnViewClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			// Flags 0, 2 and 4 start (or continue) the download. Flag 1 pauses it. Flag 3 installs
			// the file. Flags 5 and 6 do nothing.
			if (list.get(position).getFlag() == 0
					|| list.get(position).getFlag() == 2
					|| list.get(position).getFlag() == 4) {
				// This branch leaves the flag as it is, so the redraw shows the same button text
				// until the item's flag changes.
				DownloadHelper.startDownloadTask(context, list.get(position).getName(),
						list.get(position).getIcon(), list.get(position).getDowninfo().getUrl());
				notifyDataSetChanged();

			} else if (list.get(position).getFlag() == 1) {
				// The flag becomes 2 before the task stops, so the redraw shows the continue label
				// and the paused speed text.
				list.get(position).setFlag((byte) 2);
				DownloadHelper.stopDownloadTask(context, list.get(position).getDowninfo().getUrl());
				notifyDataSetChanged();
			} else if (list.get(position).getFlag() == 3) {
				// The install path is the save directory, "/", then the file name taken from the
				// download URL, e.g. dir + "/" + "game.apk".
				String path = FileHelper.getInstance(context)
						.getSaveDirectory()
						+ "/"
						+ FileHelper.getFileNameFromUrl(list.get(position)
								.getDowninfo().getUrl());

				AppHelper.install(context, path);
			}

		}
	}

}
