/*
 * Wraps a list of GameCardList entries under the single gamecard property, stored and returned by
 * reference.
 */
package cn.selrilor.applib.model;

import java.util.List;

public class GameCardListModel {
    private List<GameCardList> gamecard;

    public List<GameCardList> getGamecard() {
        return gamecard;
    }

    public void setGamecard(List<GameCardList> gamecard) {
        this.gamecard = gamecard;
    }
}
