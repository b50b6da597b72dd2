/*
 * Lays out a vertical stack of option rows eagerly instead of using a scrolling list. reload
 * creates the ItemAdapter once, then buildItems removes all children and adds one ItemView per
 * item, with a fixed height and a background chosen by row position. Each row carries its index as
 * its tag. ItemClickHandler and ItemSelectListener are given this view and report back through the
 * static notify methods, which pass the tag to OnItemActionListener. setItemDrawables affects rows
 * only from the next reload, and buildItems needs reload to have created the adapter.
 */
package com.unionpay.mobile.android.nocard.views.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.unionpay.mobile.android.global.GlobalConfig;
import com.unionpay.mobile.android.model.ListItemModel;
import com.unionpay.mobile.android.utils.DrawableUtils;

import java.util.List;

public final class OptionListView extends LinearLayout
{

	/**
	 * Used whenever itemHeight still holds the -1 "unset" value.
	 */
	private static final int defaultItemHeight = GlobalConfig.defaultItemHeight;
	private Context context = null;

	/**
	 * Held by reference and read again on each rebuild; a null or empty list produces no rows.
	 */
	private List<ListItemModel> items = null;

	private ItemAdapter adapter = null;

	private int itemHeight = -1;

	/**
	 * May be null; both notify helpers then drop the event.
	 */
	OnItemActionListener listener = null;

	private Drawable normalDrawable = null;

	private List<Drawable> itemDrawables = null;

	private Drawable highlightDrawable = null;

	public interface OnItemActionListener
	{
		void onItemDelete(int index);

		void onItemClick(int index);
	}

	public OptionListView(Context context, List<ListItemModel> items, OnItemActionListener listener)
	{
		super(context);
		this.context = context;
		this.items = items;
		this.listener = listener;
		setOrientation(VERTICAL);
	}

	/**
	 * Static so package helpers can read private items; an index outside the list throws
	 * IndexOutOfBoundsException.
	 */
	static String getItemText(OptionListView listView, int index)
	{
		return listView.items.get(index).getText();
	}

	// The view's tag holds the item position
	static void notifyItemDelete(OptionListView listView, View view)
	{
		// The tag is the Integer position set in getView; a view without such a tag would fail the
		// cast.
		if (listView.listener != null)
		{
			listView.listener.onItemDelete((Integer) view.getTag());
		}
	}

	static void notifyItemClick(OptionListView listView, View view)
	{
		if (listView.listener != null)
		{
			listView.listener.onItemClick((Integer) view.getTag());
		}
	}

	public final void buildItems()
	{
		// Clearing first lets repeated reloads replace rows rather than append duplicates.
		removeAllViews();

		// Throws NullPointerException if called before reload has created the adapter.
		int count = adapter.getCount();

		int height = itemHeight;
		if (height == -1)
		{
			height = defaultItemHeight;
		}

		// One params object is shared by every row: full width and the same height.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height);
		for (int idx = 0; idx < count; ++idx)
		{
			// A null convertView forces a new ItemView for each row, and a null parent skips the
			// focusability call.
			View view = adapter.getView(idx, null, null);
			view.setOnClickListener(new ItemClickHandler(this));

			this.addView(view, params);

			Drawable sdFocus = null;
			Drawable sdDefault = null;
			// A single row uses the two state drawables. Otherwise the first, last and middle rows
			// each pass a different second argument to getRoundedDrawable: with three rows, index
			// 0 is first, 1 is middle and 2 is last; with two rows there is no middle row.
			if (count == 1)
			{
				sdFocus = DrawableUtils.getStateDrawable(true);
				sdDefault = DrawableUtils.getStateDrawable(false);
			}
			else
			{
				if (idx == 0)
				{
					sdFocus = DrawableUtils.getRoundedDrawable(0xfff3f9fd, 3);
					sdDefault = DrawableUtils.getRoundedDrawable(0xff3f9fdf, 3);
				}
				else if (idx == count - 1)
				{
					sdFocus = DrawableUtils.getRoundedDrawable(0xfff3f9fd, 12);
					sdDefault = DrawableUtils.getRoundedDrawable(0xff3f9fdf, 12);
				}
				else
				{
					sdFocus = DrawableUtils.getRoundedDrawable(0xfff3f9fd, 0);
					sdDefault = DrawableUtils.getRoundedDrawable(0xff3f9fdf, 0);
				}
			}

			// Combines the two drawables into one state-dependent background for the row.
			Drawable sd = DrawableUtils.getStateListDrawable(sdFocus, sdDefault);
			view.setBackgroundDrawable(sd);
		}
	}

	/**
	 * Replaces the icon list and clears the normal and highlight drawables; existing rows keep
	 * their looks until the next reload.
	 */
	public final void setItemDrawables(List<Drawable> drawables)
	{
		normalDrawable = null;
		itemDrawables = drawables;
		highlightDrawable = null;
	}

	/**
	 * buildItems uses only getCount and getView; getItem always returns null and getItemId always
	 * returns 0.
	 */
	final class ItemAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			int count = 0;
			// A null list counts as zero rows rather than throwing.
			if (items != null && items.size() > 0)
			{
				count = items.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			if (parent != null)
			{
				parent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			}

			if (view == null)
			{
				Drawable drawable = null;
				// Only items of type 0 receive an icon, always the first entry of itemDrawables;
				// others get null.
				if (items.get(position).getType() == 0)
				{
					if (itemDrawables != null)
					{
						drawable = itemDrawables.get(0);
					}
				}
				view = new ItemView(context, normalDrawable, drawable, highlightDrawable);
				((ItemView) view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			}
			// The tag is set even on reused views so the index stays current for the notify
			// helpers.
			view.setTag(position);

			((ItemView) view).setText(items.get(position).getText());

			((ItemView) view).setSelectListener(new ItemSelectListener(OptionListView.this));

			((ItemView) view).setPosition(position);

			return view;
		}
	}

	/**
	 * The adapter is created on the first call; later calls reuse it and rebuild all rows.
	 */
	public final void reload()
	{
		if (null == adapter)
		{
			adapter = new ItemAdapter();
		}
		buildItems();
	}
}
