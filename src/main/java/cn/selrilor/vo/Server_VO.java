/*
 * Plain record of one game server; ServersAdapter lists its name and hands back the object so the
 * caller can read serverId.
 */
package cn.selrilor.vo;

/**
 * 描述：游戏的服务器（serverId、名称）。
 */
public class Server_VO {
	private long serverId;
	private String name;

	public long getServerId() {
		return serverId;
	}

	public void setServerId(long serverId) {
		this.serverId = serverId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
