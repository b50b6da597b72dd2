/*
 * Reuses QuestionsAdapter's name-list rows for games. The game names are passed up in array order,
 * and getItem returns the game at the same position.
 */
package cn.selrilor.applib.view.adapter;

import android.content.Context;

import cn.selrilor.vo.Game_VO;

/**
 * 充值选择游戏的下拉列表，行显示游戏名，getItem返回Game_VO。
 */
public class GamesAdapter extends QuestionsAdapter {
	private Game_VO[] games;

	public GamesAdapter(Context context, Game_VO[] games) {
		super(context, names(games));
		this.games = games;
	}

	/**
	 * Names keep the array order, so row i maps back to games[i]; a null array gives
	 * QuestionsAdapter a null name list.
	 */
	private static String[] names(Game_VO[] games) {
		if (games == null) {
			return null;
		}
		String[] names = new String[games.length];
		for (int i = 0; i < games.length; i++) {
			names[i] = games[i].getName();
		}
		return names;
	}

	@Override
	public Object getItem(int position) {
		// The position matches the name list built in the constructor.
		return games[position];
	}
}
