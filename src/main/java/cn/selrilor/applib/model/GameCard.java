package cn.selrilor.applib.model;

/**
 * A claimed gift card; card is the code shown to the player.
 */
public class GameCard {
    private String card;

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }
}
