/*
 * Lists game cards as rows that show a name and an icon loaded through ImageLoader. Rows are
 * recycled: a layout is inflated and its ViewHolder stored as the view's tag only when convertView
 * is null. Every call then rebinds that holder's text and image to the item at the given position.
 */
package cn.selrilor.applib.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selrilor.applib.bitmap.ImageLoader;
import cn.selrilor.applib.model.GameCardList;
import cn.selrilor.applib.utils.RP;

import java.util.List;

public class GameCardListAdapter extends BaseAdapter {
	private Context context;
	private List<GameCardList> list;

	public GameCardListAdapter(Context context, List<GameCardList> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView is never asked for one.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view already carries its holder, so inflation and id lookups happen once per
		// view.
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					RP.layout(context,
							"hucn_item_gamecard_list"), null);
			holder.image = (ImageView) convertView.findViewById(RP.id(
					context, "item_gamecard_image"));
			holder.content = (TextView) convertView.findViewById(RP.id(
					context, "item_gamecard_text"));
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.content.setText(list.get(position).getName());
		// The icon is set on every bind, so a recycled row does not keep the previous item's
		// image.
		ImageLoader.getInstance(context).display(holder.image,
				list.get(position).getIcon());
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView content;
	}
}
