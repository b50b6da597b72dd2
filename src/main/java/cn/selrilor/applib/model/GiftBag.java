/*
 * One gift bag of a game server, mapped from JSON through the setters. gameId, serverId and type
 * are the three values a GetForm claim posts back.
 */
package cn.selrilor.applib.model;

/**
 * One gift bag of a game server. part is the share already given out in percent; already and card
 * tell whether this player has claimed it and with which code.
 */
public class GiftBag {
    /**
     * This field, serverId and type together name the bag; copy all three into a GetForm to claim
     * it.
     */
    private int gameId;
    private int serverId;
    private int type;
    private String name;
    private String iconUrl;
    private String descrip;
    private String use;
    /**
     * A double percent. For example, 37.5 means slightly over a third of the codes have been given
     * out.
     */
    private double part;
    /**
     * The default false means not yet claimed. Jackson leaves it false when the JSON lacks the
     * field.
     */
    private boolean already;
    /**
     * Null until set, so check it before display even when already is true.
     */
    private String card;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getDescrip() {
        return descrip;
    }

    public void setDescrip(String descrip) {
        this.descrip = descrip;
    }

    public String getUse() {
        return use;
    }

    public void setUse(String use) {
        this.use = use;
    }

    public double getPart() {
        return part;
    }

    public void setPart(double part) {
        this.part = part;
    }

    public boolean isAlready() {
        return already;
    }

    public void setAlready(boolean already) {
        this.already = already;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }
}
