/*
 * Wraps one GiftBagListModel under the pageBean property, with a plain getter and setter.
 */
package cn.selrilor.applib.model;

public class GiftPageBean {
    private GiftBagListModel pageBean;

    public GiftBagListModel getPageBean() {
        return pageBean;
    }

    public void setPageBean(GiftBagListModel pageBean) {
        this.pageBean = pageBean;
    }
}
