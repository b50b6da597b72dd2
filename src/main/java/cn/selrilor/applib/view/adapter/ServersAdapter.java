/*
 * Does the same as the games list, for a game's servers: server names go to QuestionsAdapter in
 * list order, and getItem returns the Server_VO at that position.
 */
package cn.selrilor.applib.view.adapter;

import android.content.Context;

import cn.selrilor.vo.Server_VO;

import java.util.List;

/**
 * 充值选择服务区的下拉列表，行显示服务区名，getItem返回Server_VO。
 */
public class ServersAdapter extends QuestionsAdapter {
	private List<Server_VO> servers;

	public ServersAdapter(Context context, List<Server_VO> servers) {
		super(context, names(servers));
		this.servers = servers;
	}

	/**
	 * names[i] comes from servers.get(i), so row i maps back to the same server.
	 */
	private static String[] names(List<Server_VO> servers) {
		String[] names = new String[servers.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = servers.get(i).getName();
		}
		return names;
	}

	@Override
	public Object getItem(int position) {
		return servers.get(position);
	}
}
