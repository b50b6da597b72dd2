/*
 * Plain record of a game offered for recharge; GamesAdapter shows its name and returns the object
 * itself as the selection.
 */
package cn.selrilor.vo;

/**
 * 描述：充值可选的游戏（id、名称）。
 */
public class Game_VO {
	private long id;
	private String name;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
