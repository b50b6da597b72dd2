/*
 * Shows one gift bag's details from the bundle passed in, and lets the user claim it or copy an
 * existing card number. The fields card and isAlready start from the bundle and are updated by a
 * successful claim in getTheGift. initResult packs card, isAlready, index and fragment into an
 * Intent with result code 1 on both back paths. GiftBagListFragment.onActivityResult reads those
 * same extras.
 */
package cn.selrilor.applib.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selrilor.applib.bitmap.ImageLoader;
import cn.selrilor.applib.biz.HUCNDataCenter;
import cn.selrilor.applib.core.AjaxCallBack;
import cn.selrilor.applib.model.GetForm;
import cn.selrilor.applib.model.Response;
import cn.selrilor.applib.service.LibService;
import cn.selrilor.applib.ui.base.HucnFragment;
import cn.selrilor.applib.utils.ClipManagerUtils;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.utils.ToastUtil;

/**
 * 礼包详情
 */
public class GiftBagDetailFragment extends HucnFragment implements View.OnClickListener {
	public static final String TAG = GiftBagDetailFragment.class.getName();
	private View view;
	private TextView code,usage,content,name,copy;
	private ImageView icon;
	private Button get;
	private String card;
	private boolean isAlready;
	
	@Override
	protected View initView() {
		if (view == null) {
			view = inflater.inflate(RP.layout(getMainActivity(), "hucn_gift_bag_detail"), null);
			getInfView();
			initData();
		}
		setTitleLayout("礼包详情", RP.drawable(getMainActivity(), "hucn_btn_back"),0,this);
		return view;
	}
	private void getInfView(){
		name = (TextView) view.findViewById(RP.id(getMainActivity(), "gift_particulars_text"));
		icon = (ImageView) view.findViewById(RP.id(getMainActivity(), "gift_particulars_image"));
		get = (Button) view.findViewById(RP.id(getMainActivity(), "gift_particulars_get"));
		content = (TextView) view.findViewById(RP.id(getMainActivity(), "gift_particulars_content"));
		usage = (TextView) view.findViewById(RP.id(getMainActivity(), "gift_particulars_usage"));
		code =  (TextView) view.findViewById(RP.id(getMainActivity(), "gift_particulars_card_text"));
		copy = (TextView) view.findViewById(RP.id(getMainActivity(), "gift_particulars_copy"));
	}
	/**
	 * Three cases: an already-claimed bag shows the card number and copy link; parts exactly equal
	 * to 100 shows the greyed 已发完 button with no click listener; anything else shows a 领取 button
	 * that starts getTheGift with gameId, serverId and type from the bundle.
	 */
	private void initData(){
		String gameCard = mBundle.getString("gameCard");
		String gameName = mBundle.getString("gameName");
		String gameIcon = mBundle.getString("gameIcon");
		String gameContent = mBundle.getString("gameContent");
		String gameUsage = mBundle.getString("gameUsage");
		// Read into the field rather than a local because a claim can flip it, and initResult
		// reports it back.
		isAlready = mBundle.getBoolean("isAlready"); 
		double parts = mBundle.getDouble("parts");
		card = gameCard;
		name.setText(gameName);
		ImageLoader.getInstance(getMainActivity()).display(icon,gameIcon);
		content.setText(gameContent);
		usage.setText(gameUsage + "");
		if(isAlready){
			get.setVisibility(View.GONE);
			copy.setVisibility(View.VISIBLE);
			code.setText("卡号:" + card);
			copy.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					ClipManagerUtils.copyFromBoard(getMainActivity(), card);
					ToastUtil.showMessage(getMainActivity(), "卡号已成功复制");
				}
			});
		}else{
			if(parts == 100){
			get.setText("已发完");
			get.setBackgroundResource(RP.drawable(getMainActivity(), "hucn_white_btn"));
			get.setTextColor(Color.BLACK);
			get.setPadding(15, 10, 15, 10);
			}else{
				get.setText("领取");
				get.setClickable(true);
				get.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int gameId = mBundle.getInt("gameId");
						int serverId = mBundle.getInt("serverId");
						int type = mBundle.getInt("type");
						getTheGift(gameId,serverId,type);
					}
				});
			}
		}
	}
	/**
	 * A claim is treated as successful only when total.status.name equals "success". Then
	 * isAlready and card are updated from the first gamecard entry, and the claim button is
	 * swapped for the copy link.
	 */
	private void getTheGift(int gameId,int serverId,int type){
		GetForm form = new GetForm();
		form.setGameId(gameId);
		form.setServerId(serverId);
		form.setType(type);
		HUCNDataCenter.getInstance().startTask(getMainActivity(), new LibService(),
		      "getGameCardResponse", new AjaxCallBack<Object>() {
		    @SuppressWarnings("deprecation")
			@Override
		    public void onSuccess(Object t) {
		     super.onSuccess(t);
		     if(null != t){
		    	 Response response = (Response)t;
		    	 if(response.getTotal() == null){
		    		 ToastUtil.showMessage(getMainActivity(), "领取礼包失败");
		    	 }else if(response.getTotal().getStatus().getName().equals("success")){
		    		 isAlready = true;
		    		 ToastUtil.showMessage(getMainActivity(), "已成功领取");
		    		 card = response.getTotal().getGamecard().get(0).getCard();
			    	 code.setText("卡号:" + card);
		    		 get.setVisibility(View.GONE);
		    		 copy.setVisibility(View.VISIBLE);
		    		 copy.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ClipManagerUtils.copyFromBoard(getMainActivity(), card);
							ToastUtil.showMessage(getMainActivity(), "卡号已成功复制"); 
						}
					});
		    	 }else{
		    		 String msg = "领取礼包失败" ;
		    		 // Uses the server's first message when the list is non-empty, and otherwise
		    		 // keeps the default failure text.
		    		 if(response.getTotal().getStatus().getMsg() != null && response.getTotal().getStatus().getMsg().size() > 0){
		    			 msg = response.getTotal().getStatus().getMsg().get(0);
		    		 }
		    		 ToastUtil.showMessage(getMainActivity(), msg);
		    	 }
		     }
		    }
		   }, new Object[] { form }, true, false);
	}
	@Override
	protected String setTag() {
		return TAG;
	}
	@Override
	public void onClick(View v) {
		// initResult runs before onBackPressed so the result is set before the page goes away.
		if (v.getId() == RP.id(getMainActivity(),"hucn_left_btn")) { 
        	initResult();
        	getMainActivity().onBackPressed();
        }
	}

	/**
	 * 返回键是否返回页面
	 */
	@Override
	public boolean onKeyBack()
	{
		initResult();
		return super.onKeyBack();
	}

	/**
	 * The code extra is added only when card is non-empty; index and isAlready are always sent.
	 * For example, an unclaimed bag at index 2 sends index 2, isAlready false and no code.
	 */
	private void initResult(){
		Intent intent = new Intent();
		if(!TextUtils.isEmpty(card)){
			intent.putExtra("code", card);
		}
		intent.putExtra("index", mBundle.getInt("index"));
		intent.putExtra("isAlready", isAlready);
		intent.putExtra("fragment", mBundle.getString("fragment"));
		getMainActivity().setResult(1, intent);
	}


}
