package cn.selrilor.applib.model;

/**
 * Gift bag search: title keyword, page number pN and page size tN (named as in GiftForm).
 */
public class GameBagSearchForm {
    private String title;
    private int pN;
    private int tN;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getpN() {
        return pN;
    }

    public void setpN(int pN) {
        this.pN = pN;
    }

    public int gettN() {
        return tN;
    }

    public void settN(int tN) {
        this.tN = tN;
    }
}
