/*
 * Pairs a TotalStatus with a list of GameCard entries under status and gamecard. Both are stored
 * and returned by reference, without checks.
 */
package cn.selrilor.applib.model;

import java.util.List;

public class Total {
    private TotalStatus status;
    private List<GameCard> gamecard;

    public TotalStatus getStatus() {
        return status;
    }

    public void setStatus(TotalStatus status) {
        this.status = status;
    }

    public List<GameCard> getGamecard() {
        return gamecard;
    }

    public void setGamecard(List<GameCard> gamecard) {
        this.gamecard = gamecard;
    }
}
