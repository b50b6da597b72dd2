/*
 * Provides a test-settings screen that loads game, channel and server entries once from the raw
 * XML resource "hucnsetting" and shows them in spinners. Selection listeners keep the latest
 * choice of each spinner in fields. Game and channel picks also look up an id by position in
 * parallel lists built with getList. The save button writes the non-empty fields to
 * PreferenceUtils, and initView resets the title on every call.
 */
package cn.selrilor.sdk.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import cn.selrilor.applib.ui.base.HucnFragment;
import cn.selrilor.applib.utils.L;
import cn.selrilor.applib.utils.PreferenceUtils;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.utils.ToastUtil;
import cn.selrilor.applib.utils.XMLHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class SettingFragment extends HucnFragment implements View.OnClickListener {
	public static final String TAG = SettingFragment.class.getName();
	private Spinner gamesSpinner, channelSpinner, serverSpinner, appIdSpinner;
	private View view;
	private Button saveBtn;
	private List<Map<String, String>> games, channels, servers;
	/**
	 * These fields stay null until a selection listener fires, and save skips any that are null or
	 * empty.
	 */
	private String game, server, channel, channelId, appId;

	@Override
	protected View initView() {
		if (view == null) {
			view = inflater.inflate(RP.layout(getMainActivity(), "hucn_setting_layout"), null);
			gamesSpinner = (Spinner) view.findViewById(RP.id(getMainActivity(), "hucn_games_tv"));
			appIdSpinner = (Spinner) view.findViewById(RP.id(getMainActivity(), "hucn_appid_tv"));
			channelSpinner = (Spinner) view.findViewById(RP.id(getMainActivity(), "hucn_channel_tv"));
			serverSpinner = (Spinner) view.findViewById(RP.id(getMainActivity(), "hucn_server_tv"));
			saveBtn = (Button) view.findViewById(RP.id(getMainActivity(), "hucn_save_btn"));
			saveBtn.setOnClickListener(this);
			// The data must be loaded before initAdapter, because the adapters and id lists are
			// built from games, channels and servers.
			getDataFromXml();
			initAdapter();
		}
		setTitleLayout("测试设置", RP.drawable(getMainActivity(), "hucn_btn_back"), 0, SettingFragment.this);
		return view;
	}

	@Override
	protected String setTag() {
		return TAG;
	}

	private void initAdapter() {
		// Each id list must line up position by position with its spinner's name list.
		final List<String> appIds = getList(games, "appId");
		final List<String> channelIds = getList(channels, "id");
		gamesSpinner.setAdapter(new MyAdapter(getMainActivity(), getList(games, "name")));
		channelSpinner.setAdapter(new MyAdapter(getMainActivity(), getList(channels, "name")));
		serverSpinner.setAdapter(new MyAdapter(getMainActivity(), getList(servers, "host")));
		gamesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The stored game is the display name that the adapter returns from getItem.
				game = parent.getItemAtPosition(position).toString();
				appId = appIds.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		appIdSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		channelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				channel = parent.getItemAtPosition(position).toString();
				channelId = channelIds.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		serverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The server value is the host string shown in the spinner.
				server = parent.getItemAtPosition(position).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void getDataFromXml() {
		try {
			// XMLHelper is opened on the raw resource and queried by path, and the finally block
			// closes it whether parsing succeeds or fails.
			XMLHelper.init(getMainActivity(), "hucnsetting", "raw");
			games = XMLHelper.getList("games/game");
			channels = XMLHelper.getList("channels/channel");
			servers = XMLHelper.getList("servers/server");
		} catch (ParserConfigurationException e) {
			// Parse and IO errors are only printed and are not rethrown.
			e.printStackTrace();
		} catch (FactoryConfigurationError e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			XMLHelper.close();
		}
	}

	private List<String> getList(List<Map<String, String>> data, String key) {
		// Values are collected in list order, one for each map that holds the key; a map without
		// the key adds nothing, which would shift later positions against the name lists.
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < data.size(); i++) {
			for (Map.Entry<String, String> entry : data.get(i).entrySet()) {
				if (entry.getKey().equals(key))
					list.add(entry.getValue());
			}
		}
		return list;
	}

	private class MyAdapter extends BaseAdapter {
		private List<String> list;
		private Context context;

		public MyAdapter(Context context, List<String> list) {
			this.list = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			// A null list gives an empty spinner instead of an exception.
			return (list == null) ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item id is 0, so the listeners rely on position and never on id.
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A fresh row is inflated on each call; the delete icon is hidden and a white
			// background and text color are applied.
			view = inflater.inflate(RP.layout(context, "hucn_spinner_layout"),
					null);
			view.findViewById(RP.id(context, "hucn_user_del")).setVisibility(View.GONE);
			TextView text = (TextView) view.findViewById(RP.id(context,
					"hucn_user_account_tv"));
			text.setText(list.get(position));
			view.setBackgroundResource(RP.drawable(context, "hucn_white"));
			text.setTextColor(context.getResources().getColor(RP.color(context, "hucn_text_color")));
			return view;
		}
	}

	@Override
	public void onClick(View v) {
		// The back button finishes the whole activity, not just this fragment.
		if (v.getId() == RP.id(getMainActivity(), "hucn_left_btn")) {
			getMainActivity().finish();
		} else if (v.getId() == RP.id(getMainActivity(), "hucn_save_btn")) {
			save();
		}
	}

	private void save() {
		// Each key is written only when it has a value, so an unselected setting keeps its earlier
		// stored preference.
		if (!TextUtils.isEmpty(game))
			PreferenceUtils.getInstance().SetSettingString("game", game);
		if (!TextUtils.isEmpty(appId))
			PreferenceUtils.getInstance().SetSettingString("appId", appId);
		if (!TextUtils.isEmpty(channel))
			PreferenceUtils.getInstance().SetSettingString("channel", channel);
		if (!TextUtils.isEmpty(channelId))
			PreferenceUtils.getInstance().SetSettingString("channelId", channelId);
		if (!TextUtils.isEmpty(server))
			PreferenceUtils.getInstance().SetSettingString("server", server);
		// The log line and the "saved successfully" toast appear even when no key was written.
		L.i(server + " " + appId + "  " + channel + "  " + channelId);
		ToastUtil.showMessage(getMainActivity(), "保存成功");
	}

}
