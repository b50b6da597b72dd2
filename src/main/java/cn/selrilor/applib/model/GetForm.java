package cn.selrilor.applib.model;

/**
 * Request to claim the gift bag of a game, server and type; the fields are posted as form fields.
 */
public class GetForm {
    private int gameId;
    private int serverId;
    private int type;

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
