package cn.selrilor.vo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 描述：游戏和服务器的关联。
 */

public class Game_Server {
	private List<Server_VO> serverList = new ArrayList<Server_VO>();
	/**
	 * Unlike the two lists, this set starts as null. getPrefilledGameList returns null until a set
	 * is stored.
	 */
	private Set<Game_VO> prefilledGameList;
	private List<Server_VO> prefilledServerList = new ArrayList<Server_VO>();
	
	
	/**
	 * @return the serverList
	 */
	public List<Server_VO> getServerList() {
		// Returns the stored list itself, so changes made by the caller show up here.
		return serverList;
	}
	/**
	 * @param serverList the serverList to set
	 */
	public void setServerList(List<Server_VO> serverList) {
		this.serverList = serverList;
	}
	/**
	 * @return the prefilledGameList
	 */
	public Set<Game_VO> getPrefilledGameList() {
		return prefilledGameList;
	}
	/**
	 * @param prefilledGameList the prefilledGameList to set
	 */
	public void setPrefilledGameList(Set<Game_VO> prefilledGameList) {
		this.prefilledGameList = prefilledGameList;
	}
	/**
	 * @return the prefilledServerList
	 */
	public List<Server_VO> getPrefilledServerList() {
		return prefilledServerList;
	}
	/**
	 * @param prefilledServerList the prefilledServerList to set
	 */
	public void setPrefilledServerList(List<Server_VO> prefilledServerList) {
		this.prefilledServerList = prefilledServerList;
	}
}
