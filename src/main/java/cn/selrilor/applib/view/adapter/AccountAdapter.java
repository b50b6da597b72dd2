/*
 * Feeds user accounts to a drop-down list, one row per account showing its name, a selection icon
 * and a delete icon that can be turned off. Rows come either from a supplied User list or from an
 * array of account names wrapped into User objects. Tapping a row's delete icon opens a
 * confirmation dialog. Confirming passes the user to the DropView click listener, hides the
 * drop-down if the last entry goes, then removes the entry from the list and redraws the rows. The
 * list is edited in place, so a caller holding the same List sees the removals.
 */
package cn.selrilor.applib.view.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selrilor.applib.model.User;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.view.DropView;
import cn.selrilor.applib.view.HucnDialog;

import java.util.ArrayList;
import java.util.List;

public class AccountAdapter extends BaseAdapter {
	private List<User> users;
	private Context mContext;
	private LayoutInflater inflater;
	private boolean showDel;
	private DropView.IClickListener listener;

	private String selected = "";

	public AccountAdapter(Context mContext, List<User> users) {
		inflater = LayoutInflater.from(mContext);
		this.users = users;
		this.mContext = mContext;
		// The User-list constructor always shows delete icons; only the name-array constructor
		// lets the caller turn them off.
		this.showDel = true;
	}

	public AccountAdapter(Context mContext, String names[], boolean showDel) {
		inflater = LayoutInflater.from(mContext);
		this.users = initUsers(names);
		this.mContext = mContext;
		this.showDel = showDel;
	}

	public void setClickListener(DropView.IClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Each name becomes a User with only its account set, in array order; an empty array yields an
	 * empty list and so zero rows.
	 */
	private List<User> initUsers(String names[]) {
		List<User> users = new ArrayList<User>();

		for (int i = 0; i < names.length; i++) {
			User info = new User();
			info.setAccount(names[i]);
			users.add(info);
		}

		return users;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return users == null ? 0 : users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is never reused, so each row gets
		// its own delete listener. Layout and view ids are looked up by name through RP.
		final View view = inflater.inflate(
				RP.layout(mContext, "hucn_spinner_layout"), null);
		ImageView icon = (ImageView) view.findViewById(RP.id(mContext,
				"hucn_user_icon"));
		ImageView del = (ImageView) view.findViewById(RP.id(mContext,
				"hucn_user_del"));
		TextView textView = (TextView) view.findViewById(RP.id(mContext,
				"hucn_user_account_tv"));
		if (users.get(position).equals(selected)) {
			icon.setVisibility(View.VISIBLE);
		} else {
			icon.setVisibility(View.INVISIBLE);
		}
		// GONE takes the delete icon out of the layout entirely when deletion is off.
		if (showDel) {
			del.setVisibility(View.VISIBLE);
		} else {
			del.setVisibility(View.GONE);
		}

		// The listener captures this row's position, which is read again when the dialog is
		// confirmed.
		del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteDialog(position);
			}
		});

		textView.setText(users.get(position).getAccount());
		return view;
	}

	private void delete(int position) {
		// The listener is given the user before it leaves the list. A size of 1 here means this
		// removal empties the list, so the drop-down is hidden first. Without a listener the entry
		// is still removed.
		if (listener != null) {
			listener.clean(users.get(position));
			if (users.size() == 1) {
				listener.hide();
			}
		}

		deleteAccount(position);
		users.remove(position);
		// Redraws the rows so the removed account disappears and later positions shift down by
		// one.
		notifyDataSetChanged();
	}

	private void deleteAccount(int position) {
	}

	/**
	 * Asks for confirmation before removing the account at the given position.
	 */
	private void showDeleteDialog(final int position) {

		// The cancel button has an empty handler, so only the confirm button leads to delete. The
		// title is the localized delete prompt, then the account name, then "?", e.g. prompt +
		// "abc" + "?".
		HucnDialog dialog = new HucnDialog.Builder(mContext)
				.setPositiveButton(
						mContext.getString(RP.string(mContext,
								"hucn_confirm")),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								delete(position);
							}
						})
				.setNegativeButton(
						mContext.getString(RP.string(mContext,
								"hucn_cancle")),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}

						})
				.setTitle(
						mContext.getString(RP.string(mContext,
								"hucn_account_delete"))
								+ users.get(position).getAccount() + "?")
				.create();
		dialog.show();
	}
}
