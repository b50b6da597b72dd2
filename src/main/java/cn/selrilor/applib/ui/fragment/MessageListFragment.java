/*
 * Shows the message center as a MessageListView built once from the bundle's uid. On that first
 * build it loads the list and registers a listener with HUCNMonitor under the key message, which
 * reloads the list whenever the listener is called.
 */
package cn.selrilor.applib.ui.fragment;

import android.view.View;

import cn.selrilor.applib.biz.ser.HUCNMonitor;
import cn.selrilor.applib.ui.base.HucnFragment;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.view.MessageListView;

public class MessageListFragment extends HucnFragment implements View.OnClickListener{

	public static final String TAG = MessageListFragment.class.getName();
	private MessageListView view;
	@Override
	protected View initView() {
		if (view == null) {
			view = new MessageListView(getMainActivity(), mBundle.getLong("uid"));
			view.getDataFromWeb(true);
			startConnection();
		}
		setTitleLayout(getString(RP.string(getMainActivity(), "hucn_message_center")),
				RP.drawable(getMainActivity(), "hucn_btn_back"),
				0, this);
		return view;
	}

	@Override
	protected String setTag() {
		return TAG;
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == RP.id(getMainActivity(), "hucn_left_btn")) {
			getMainActivity().onBackPressed();
		}		
	}
	private void startConnection(){
		HUCNMonitor.getInstance().addConnectedListener("message", new HUCNMonitor.IConnectListener(){

			@Override
			public void accept(int stats) {
				// The stats value is ignored; every call reloads the full list.
				view.getDataFromWeb(true);
			}});
		HUCNMonitor.getInstance().stayConnected(getMainActivity());
	}
}
