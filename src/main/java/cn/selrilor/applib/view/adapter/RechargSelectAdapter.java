/*
 * Feeds a grid of pay methods. Each cell is inflated from a layout that RP looks up by name and
 * shows the model's icon resource and name; a null model list gives an empty grid.
 */
package cn.selrilor.applib.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selrilor.applib.model.RechargModel;
import cn.selrilor.applib.utils.RP;

import java.util.List;

/**
 * 充值中心支付方式宫格，每格显示支付方式的图标和名称。
 */
public class RechargSelectAdapter extends BaseAdapter {
	private Context context;
	private List<RechargModel> models;

	public RechargSelectAdapter(Context context, List<RechargModel> models) {
		this.context = context;
		this.models = models;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows nothing instead of failing.
		return models == null ? 0 : models.size();
	}

	@Override
	public Object getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id; the adapter keeps no stable ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled cells are reused, and a new cell is inflated only when none is passed in.
			// With a null parent, the root's layout params from the XML are not applied.
			convertView = LayoutInflater.from(context).inflate(RP.layout(context, "hucn_recharg_select_gv_itme"), null);
		}
		// Both views are refilled on every call, since a recycled cell still shows its previous
		// item.
		RechargModel model = models.get(position);
		((ImageView) convertView.findViewById(RP.id(context, "hucn_recharg_select_image"))).setImageResource(model.getResId());
		((TextView) convertView.findViewById(RP.id(context, "hucn_recharg_select_name"))).setText(model.getName());
		return convertView;
	}
}
