/*
 * Runs a chat screen with the party whose id comes from the bundle as tuid. History arrives in
 * pages from getDialogMessage: initView fetches initPage messages, and each header pull calls
 * loadMore, which moves page and pagesize and calls getDataFromWeb again while loading is false.
 * Unread messages are polled through handler message 1, which calls getUnReadMessage only while
 * queryData is true; its onFinish posts the next tick, so onResume and onStop start and stop the
 * loop. Sent text appears at once as a local item tagged with the send time, and updateItemView
 * later swaps in the server's copy by that tag.
 */
package cn.selrilor.applib.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.selrilor.applib.biz.HUCNDataCenter;
import cn.selrilor.applib.core.AjaxCallBack;
import cn.selrilor.applib.model.MessageInfo;
import cn.selrilor.applib.model.MessageResponse;
import cn.selrilor.applib.model.MessageSendResponse;
import cn.selrilor.applib.model.User;
import cn.selrilor.applib.service.LibService;
import cn.selrilor.applib.ui.base.HucnFragment;
import cn.selrilor.applib.utils.AppHelper;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.view.BBSChatView;
import cn.selrilor.applib.view.PullToRefreshView;
import cn.selrilor.applib.view.ReplayBottomView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageFragment extends HucnFragment implements View.OnClickListener{
	
	public static final String TAG = MessageFragment.class.getName();
	private BBSChatView hucn_bBSChatView;
	private ReplayBottomView hucn_replayBottomView;
	private ScrollView mScrollView;
	private PullToRefreshView mPullToRefreshView;
	private TextView tipView;
	private long tuid;
	private View view;
	@SuppressLint("HandlerLeak")
	private Handler handler;
	/**
	 * Poll intervals in milliseconds: after each unread poll the next tick waits 6 s, while
	 * delayMillis starts at 30 s for the tick posted in getInfView.
	 */
	private final int FAST_DELAYMILLIS = 6000;
	private final int SLOOW_DELAYMILLIS = 30000;
	private int delayMillis = SLOOW_DELAYMILLIS;
	private int page = 1;
	private boolean loading;
	private boolean queryData;
	private boolean isFirst = true;
	private final int initPage = 3;
	private int pagesize = initPage;
	@Override
	protected View initView() {
		if (view == null) {
			tuid = this.mBundle.getLong("tuid");
			
			int rid = AppHelper.getResources(getMainActivity(), "hucn_message_chat_view",
					"layout"); 
			view = inflater
					.inflate(rid, null);
			getInfView();
			getDataFromWeb(page, initPage);
		}
		setTitleLayout(mBundle.getString("username"),
				RP.drawable(getMainActivity(), "hucn_btn_back"),
				0, this);
		return view;
	}

	@Override
	protected String setTag() {
		return TAG;
	}
	@SuppressLint("ClickableViewAccessibility")
	private void getInfView() {
		tipView = (TextView)view.findViewById(RP.id(getMainActivity(), "hucn_chat_message_tip_tv"));
		mScrollView = (ScrollView)view.findViewById(RP.id(getMainActivity(), "hucn_scroll_view"));
		hucn_bBSChatView = (BBSChatView)view.findViewById(RP.id(getMainActivity(), "hucn_chat_view"));
		hucn_replayBottomView = (ReplayBottomView)view.findViewById(RP.id(getMainActivity(), "hucn_replay_bottom_view"));
		mPullToRefreshView = (PullToRefreshView)view.findViewById(RP.id(getMainActivity(), "hucn_pull_refresh_view"));
		mPullToRefreshView.onlyShowProgress();
		mPullToRefreshView.setPullLoadEnable(false);
		mPullToRefreshView.setOnHeaderRefreshListener(headerRefreshListener);
		hucn_replayBottomView.setListener(new ReplayBottomView.OnClickSendMsg(){

			@Override
			public void onClick(final String s) {
				if(!TextUtils.isEmpty(s)){
					// The send time in milliseconds tags the local item so the server's reply can
					// be matched to it in updateItemView.
					final String tag =  System.currentTimeMillis()+"";
					// Index -1 is used for items added from this screen and from polling, while
					// history pages pass 0.
					initData(initData(s),tag,-1);
					sendMessagee(tag,s);
					scrollToBottom(100);
				}
		
			}
			
		});
		hucn_replayBottomView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				scrollToBottom(200);
				// Returning false leaves the touch unconsumed, so the bottom view still handles it
				// after the scroll is scheduled.
				return false;
			}
		});
		// tuid 1 with isShow set shows a fixed tip; tuid 2 hides the reply bar, so that chat can
		// only be read.
		if(tuid == 1L && mBundle.getBoolean("isShow")){
			tipView.setVisibility(View.VISIBLE);
			tipView.setText("请详细描述您的问题");
		}else if(tuid == 2L){
			hucn_replayBottomView.setVisibility(View.GONE);
		}
		// Starts the poll loop. Each poll re-posts message 1 from its onFinish. A tick that comes
		// while queryData is false sends no request, so no further tick is posted until onResume.
		handler.sendEmptyMessageDelayed(1, delayMillis);
	}
	private void scrollToBottom(long delayMillis){
		mScrollView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mScrollView.fullScroll(View.FOCUS_DOWN);
			}
		}, delayMillis);
	}
	private void sendMessagee(final String tag,String msg){
		HUCNDataCenter.getInstance().startTask(getMainActivity(), new LibService(), "sendMessage", new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if(t != null){
					MessageSendResponse response = (MessageSendResponse)t;
					if(response.getMessage() != null){
						hucn_bBSChatView.updateItemView(tag, response.getMessage());
					}
					// Only the first successful send posts message 3, which sets the connecting
					// tip and schedules message 2 after 30 s.
					if(isFirst){
						isFirst = false;
						handler.sendEmptyMessage(3);
					}
				}
			}
		}, new Object[]{tuid, msg, 1L}, false, true);
	}
	/**
	 * Builds a one-item list for a message sent from here: the sender id is the bundle's uid, the
	 * receiver is a blank User, and the time is now.
	 */
	private List<MessageInfo> initData(String s){
		 List<MessageInfo> infos = new ArrayList<MessageInfo>();
		 MessageInfo info = new MessageInfo();
		 info.setContent(s);
		 User sendUser = new User();
		 User takeUser = new User();
		 sendUser.setId(mBundle.getLong("uid"));
		 info.setSendUser(sendUser);
		 info.setTakeUser(takeUser);
		 info.setTime(System.currentTimeMillis());
		 infos.add(info);
		 return infos;
	}
	private void getDataFromWeb(int p,int size){
  		 // loading stays true until a full page arrives or the request fails, which blocks loadMore.
  		 // A short or missing page turns pull-refresh off and leaves loading true.
  		 loading = true;
		 HUCNDataCenter.getInstance().startTask(getMainActivity(), new LibService(), "getDialogMessage", new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if(t != null){
					MessageResponse response = (MessageResponse)t;
					if(response.getPageBean() != null && response.getPageBean().getRecordList() != null){
						// Example: with pagesize 3, two records disable pull-refresh and keep
						// loading true, so no more pages are requested; three records clear
						// loading and allow the next pull.
						if(response.getPageBean().getRecordList().size() < pagesize){
							mPullToRefreshView.setPullRefreshEnable(false);
						}else if(response.getPageBean().getRecordList().size() == pagesize){
							loading = false;
						}
						// The height before adding is kept so scrollToTop can offset by exactly
						// the height this page adds.
						int oldHeight = hucn_bBSChatView.getContentHeight();
						initData(response.getPageBean().getRecordList(),null,0);
						scrollToTop(oldHeight);
					}else{
						mPullToRefreshView.setPullRefreshEnable(false);
					}
				}
			}

			@Override
			public void onFailure(Throwable t) {
				super.onFailure(t);
				// The next pull asks for this same page again.
				loading = false;
				if (page > 1)
					page--;
				else
					pagesize = initPage;
			}

			@Override
			public void onFinish(Object t) {
				super.onFinish(t);
				loadComplete();
			}
			 
		 }, new Object[]{tuid, p, size}, false, true);
	}
	private void initData(List<MessageInfo> array,String tag,int index) {
		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				// On the page-1 refetch with the larger size, the first initPage records were
				// already shown by the initial request, so they are skipped. Example: 10 records
				// arrive, indices 0 to 2 are skipped and 7 are added. Items passed with index -1
				// are never skipped.
				if(page == 1 && pagesize != initPage){
					if(i < initPage && index == 0){
						continue;
					}
				}
				hucn_bBSChatView.addView(mBundle.getLong("uid"), array
						.get(i),tag,index);
			}
		}
	}
	private PullToRefreshView.OnHeaderRefreshListener headerRefreshListener= new PullToRefreshView.OnHeaderRefreshListener(){

		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
           loadMore();
		}
		
	};
	private void scrollToTop(final int oldHeight){
      mScrollView.post(new Runnable() {
			
			@Override
			public void run() {
				int height = hucn_bBSChatView.getContentHeight();
				// Example: content grew from 800 to 1300, so it scrolls to 500, the height the new
				// page added above.
				mScrollView.scrollTo(0, height- oldHeight);
			}
		});
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == RP.id(getMainActivity(), "hucn_left_btn")) {
			getMainActivity().onBackPressed();
		}		
	}
	/**
	 * Trace from the start: the first pull keeps page 1 and raises pagesize from 3 to 10, fetching
	 * page 1 again; every later pull increments page to 2, 3 and so on with size 10. A pull while
	 * loading is true sends nothing.
	 */
	private void loadMore() {
		if (!loading) {
			if(pagesize != initPage)
				page++;
			if(page == 1 && pagesize == initPage)
				pagesize = 10;
			getDataFromWeb(page, pagesize);
		}
	}
	private void loadComplete(){
		mPullToRefreshView.onHeaderRefreshComplete();
	}
	private void getUnReadMessage(){
		HUCNDataCenter.getInstance().startTask(getMainActivity(), new LibService(), "getUnReadMessage",new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if(t != null){
					MessageResponse response = (MessageResponse)t;
					List<MessageInfo> list =  response.getPageBean() == null ? null : response.getPageBean().getRecordList();
					if(list != null && list.size() > 0){
					   // The returned order is reversed before the items are added, and message 0
					   // hides the tip once any unread message arrives.
					   Collections.reverse(list);
					   handler.sendEmptyMessage(0);
					   initData(list, null, -1);
					   scrollToBottom(10);
					  
					}
				}
			}
			
			@Override
			public void onFinish(Object t) {
				super.onFinish(t);
				// Each finished poll switches to the 6 s interval and posts the next tick; whether
				// that tick polls is decided when it runs.
				delayMillis = FAST_DELAYMILLIS;
				handler.sendEmptyMessageDelayed(1, delayMillis);
			}
			
		}, new Object[]{tuid}, false, false);
	}
	@Override
	public void onResume() {
		super.onResume();
		// After onStop the loop ended at its next tick, so it starts again here.
		if (!queryData && !handler.hasMessages(1)) {
			handler.sendEmptyMessageDelayed(1, SLOOW_DELAYMILLIS);
		}
		queryData = true;
		delayMillis = SLOOW_DELAYMILLIS;
	}
	@Override
	public void onStop() {
		super.onStop();
		queryData = false;
	}
	{
		// Created in an instance initializer, which runs during construction, so handler exists
		// before getInfView posts to it; the no-argument Handler binds to the looper of the
		// constructing thread. Message 0 hides the tip, 1 is the poll tick, and 3 shows the
		// connecting text and schedules 2, which shows the busy text.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					 tipView.setVisibility(View.GONE);
					break;
				case 1:
				    if(queryData){
				    	getUnReadMessage();
				    }
					break;
				case 2:
					 tipView.setText("当前客服坐席繁忙，请留言。");
					break;	
				case 3:
					 tipView.setText("正在连接客服，请稍后...");
					 sendEmptyMessageDelayed(2, SLOOW_DELAYMILLIS);
					break;		
				default:
					break;
				}
			}
		};
	}

}
