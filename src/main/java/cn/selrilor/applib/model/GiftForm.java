/*
 * Carries a game id and two int values, pN and tN. Each is stored and returned unchanged through
 * plain accessors, with no range checks.
 */
package cn.selrilor.applib.model;

public class GiftForm {
    private int gameId;
    private int pN;
    private int tN;

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public int gettN() {
        return tN;
    }

    public void settN(int tN) {
        this.tN = tN;
    }

    public int getpN() {
        return pN;
    }

    public void setpN(int pN) {
        this.pN = pN;
    }
}
