/*
 * Shows a string array as rows of a spinner-style layout, hiding the layout's delete view and,
 * when a positive drawable id is given, setting it as each row's background.
 */
package cn.selrilor.applib.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.selrilor.applib.utils.RP;

public class QuestionsAdapter extends BaseAdapter {

	private Context context;
	private String[] names;
	private LayoutInflater inflater;
	/**
	 * Stays 0 with the two-argument constructor, which means no background is set; only positive
	 * ids are applied.
	 */
	private int bgDrawable;

	public QuestionsAdapter(Context context, String[] names) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.names = names;
	}

	public QuestionsAdapter(Context context, String[] names, int bgDrawable) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.names = names;
		this.bgDrawable = bgDrawable;
	}

	@Override
	public int getCount() {
		// A null array gives an empty list instead of an exception.
		return names == null ? 0 : names.length;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so no row carries
		// state from an earlier position.
		View view = inflater.inflate(RP.layout(context, "hucn_spinner_layout"), null);
		view.findViewById(RP.id(context, "hucn_user_del")).setVisibility(View.GONE);
		TextView account_tv = (TextView) view.findViewById(RP.id(context, "hucn_user_account_tv"));
		account_tv.setText(names[position]);
		if (bgDrawable > 0) {
			view.setBackgroundResource(bgDrawable);
		}
		return view;
	}
}
