/*
 * Lists gift bags with icon, name, description, remaining share and a claim or copy button,
 * recycling rows through a ViewHolder. Tapping the claim button sends a "getGameCardResponse" task
 * through HUCNDataCenter with the bag's game, server and type. A success shows the card number and
 * a copy button; any other status marks the bag fully given out. Tapping a row opens HucnActivity
 * for a result with the bag's fields in a Bundle, and the copy button puts the card number on the
 * clipboard. Claim results are written back to the GiftBag objects in the list, so later redraws
 * agree with them.
 */
package cn.selrilor.applib.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selrilor.applib.bitmap.ImageLoader;
import cn.selrilor.applib.biz.HUCNDataCenter;
import cn.selrilor.applib.core.AjaxCallBack;
import cn.selrilor.applib.model.GetForm;
import cn.selrilor.applib.model.GiftBag;
import cn.selrilor.applib.model.Response;
import cn.selrilor.applib.service.LibService;
import cn.selrilor.applib.ui.HucnActivity;
import cn.selrilor.applib.ui.fragment.GiftBagDetailFragment;
import cn.selrilor.applib.ui.fragment.GiftBagListFragment;
import cn.selrilor.applib.utils.ClipManagerUtils;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.utils.ToastUtil;

import java.util.List;

public class GiftBagListAdapter extends BaseAdapter {
	private Context context;
	private List<GiftBag> list;

	public GiftBagListAdapter(Context context, List<GiftBag> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					RP.layout(context,
							"hucn_item_gift_bag_detail"), null);
			holder.layout = (RelativeLayout) convertView.findViewById(RP.id(
					context, "gift_list_detail_layout"));
			holder.image = (ImageView) convertView.findViewById(RP.id(context,
					"gift_list_detail_image"));
			holder.text = (TextView) convertView.findViewById(RP.id(context,
					"gift_list_detail_name"));
			holder.content = (TextView) convertView.findViewById(RP.id(context,
					"gift_list_detail_content"));
			holder.part = (TextView) convertView.findViewById(RP.id(context,
					"gift_list_detail_percent"));
			holder.progressBar = (ProgressBar) convertView.findViewById(RP.id(
					context, "gift_list_detail_pb"));
			holder.get = (TextView) convertView.findViewById(RP.id(context,
					"gift_detail_start"));
			holder.copy = (TextView) convertView.findViewById(RP.id(context,
					"gift_detail_copy"));
			convertView.setTag(holder);
		}

		// The holder is fetched for new and recycled rows alike, and every field below is set
		// again, so no value from an earlier row remains.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		ImageLoader.getInstance(context).display(holder.image,
				list.get(position).getIconUrl());
		holder.text.setText(list.get(position).getName());
		holder.content.setText(list.get(position).getDescrip() + "");
		// part is the share already given out; the remaining share is 100 - part truncated to int,
		// e.g. 37.6 -> 62.4 -> 62, shown as "剩62%".
		double parts = list.get(position).getPart();
		holder.part.setText("剩" + (int) (100 - parts) + "%");
		// A claimed bag shows its card number in place of the description, with the copy button
		// instead of the claim button and without the share views.
		if (list.get(position).isAlready()) {
			holder.get.setVisibility(View.GONE);
			holder.copy.setVisibility(View.VISIBLE);
			holder.copy.setClickable(false);
			holder.part.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText("卡号:" + list.get(position).getCard());
		} else {
			// Each branch sets every visibility, because a recycled holder may still show the
			// other state.
			holder.get.setVisibility(View.VISIBLE);
			holder.copy.setVisibility(View.GONE);
			holder.part.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.content.setVisibility(View.VISIBLE);
			// Only an exact 100 counts as fully given out. The button is then restyled in white
			// with the all-given-out text, and a recycled row's claim listener is dropped.
			if (parts == 100) {
				holder.get.setText("已发完");
				holder.get.setBackgroundResource(RP
						.drawable(context,
								"hucn_white_btn"));
				holder.get.setTextColor(Color.BLACK);
				holder.get.setPadding(15, 10, 15, 10);
				holder.get.setOnClickListener(null);
			} else {
				holder.get.setText("领取");
				holder.get.setBackgroundResource(RP
						.drawable(context, "hucn_blue_btn"));
				holder.get.setTextColor(Color.WHITE);
				holder.get.setPadding(20, 10, 15, 10);
				// The listener keeps this holder and position so that a claim can update the row
				// in place; the list is then rebound, as the holder may show another row by then.
				holder.get.setOnClickListener(new OnGetBtnClickListener(holder,
						position, list.get(position)));
			}
		}

		// The copy listener is set on every row, visible or not, and reads the card number from
		// the list at click time.
		holder.copy.setOnClickListener(new OnCopyClickListener(position));

		// The bar uses the same truncated remaining share as the label, so both show 62 for part
		// 37.6.
		holder.progressBar.setProgress((int) (100 - parts));
		holder.layout.setOnClickListener(new OnLayoutClickListener(position,
				list.get(position)));
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView text;
		TextView content;
		TextView part;
		TextView get;
		TextView copy;
		ProgressBar progressBar;
		RelativeLayout layout;
	}

	private class OnCopyClickListener implements View.OnClickListener {
		private int position;

		OnCopyClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Copies the card number of the item at this position as the list holds it when
			// tapped.
			ClipManagerUtils.copyFromBoard(context, list.get(position)
					.getCard());
			ToastUtil.showMessage(context, "卡号已成功复制");
		}

	}

	private class OnLayoutClickListener implements View.OnClickListener {
		private int position;
		private GiftBag bag;

		OnLayoutClickListener(int position, GiftBag bag) {
			this.bag = bag;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The Bundle carries the bag's fields, its list index and the detail and list
			// fragments' TAG values. The context must be an Activity, as it is cast to one to
			// start HucnActivity with request code 0.
			Bundle bundle = new Bundle();
			bundle.putInt("gameId", bag.getGameId());
			bundle.putInt("serverId", bag.getServerId());
			bundle.putInt("type", bag.getType());
			bundle.putString("gameIcon", bag.getIconUrl());
			bundle.putString("gameContent", bag.getDescrip());
			bundle.putString("gameName", bag.getName());
			bundle.putString("gameUsage", bag.getUse());
			bundle.putBoolean("isAlready", bag.isAlready());
			bundle.putString("gameCard", bag.getCard());
			bundle.putDouble("parts", bag.getPart());
			bundle.putInt("index",position);
			bundle.putString("module", GiftBagDetailFragment.TAG);
			bundle.putString("fragment", GiftBagListFragment.TAG);

			Intent intent = new Intent(context, HucnActivity.class);
			intent.putExtras(bundle);
			((Activity) context).startActivityForResult(intent, 0);
		}

	}

	private class OnGetBtnClickListener implements View.OnClickListener {
		private GiftBag bag;
		private ViewHolder holder;
		private int position;

		OnGetBtnClickListener(ViewHolder holder, int position, GiftBag bag) {
			this.bag = bag;
			this.holder = holder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			// The form holds only game id, server id and type, and is passed as the single element
			// of the task's argument array.
			GetForm getForm = new GetForm();

			getForm.setGameId(bag.getGameId());
			getForm.setServerId(bag.getServerId());
			getForm.setType(bag.getType());
			HUCNDataCenter.getInstance().startTask(context, new LibService(),
					"getGameCardResponse", new AjaxCallBack<Object>() {
						// A null result is ignored. Otherwise t is cast to Response, and a missing
						// total shows an "error" toast.
						public void onSuccess(Object t) {
							super.onSuccess(t);
							if (t != null) {
								Response response = (Response) t;
								if (response.getTotal() == null) {
									ToastUtil.showMessage(context, "error");
								} else {
									// On "success" the first game card's number is used. The
									// holder is updated directly, then the list item is marked
									// claimed with that card, so a redraw shows the same state.
									if (response.getTotal().getStatus().getName()
											.equals("success")) {
										ToastUtil.showMessage(context, "已成功领取");
										final String copyText = response
												.getTotal().getGamecard().get(0)
												.getCard();
										holder.content.setText("卡号:"
												+ copyText);
										holder.get.setVisibility(View.GONE);
										holder.copy.setVisibility(View.VISIBLE);
										holder.part.setVisibility(View.GONE);
										holder.progressBar
												.setVisibility(View.GONE);
										list.get(position).setAlready(true);
										list.get(position).setCard(copyText);
										notifyDataSetChanged();
										// The copy listener is replaced with one that uses the
										// number just received, not the value read from the list.
										holder.copy
												.setOnClickListener(new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														ClipManagerUtils
																.copyFromBoard(
																		context,
																		copyText);
														ToastUtil
																.showMessage(
																		context,
																		"卡号已成功复制");
													}
												});
									} else {
										// On any other status the first message is shown. The item
										// is marked fully given out, as the row is drawn, with 0%
										// left.
										ToastUtil.showMessage(context,
												response.getTotal()
														.getStatus().getMsg()
														.get(0));
										// Setting part to 100 makes the next redraw of this item
										// show the given-out button with no claim listener.
										list.get(position).setPart(100);
										notifyDataSetChanged();
										holder.get.setText("已发完");

										holder.progressBar.setProgress(0);
										holder.part.setText("剩余0%");
										holder.get
												.setBackgroundResource(RP.drawable(
														context,
														"hucn_white_btn"));
										holder.get
												.setTextColor(Color.BLACK);
										holder.get.setPadding(15, 10, 15, 10);
									}
								}
							}
						}
					}, new Object[] { getForm }, false, false);
		}

	}
}
