package cn.selrilor.applib.model;

/**
 * Answer of a gift claim; the payload is in total.
 */
public class Response {
    private Total total;

    public Total getTotal() {
        return total;
    }

    public void setTotal(Total total) {
        this.total = total;
    }
}
