/*
 * Wraps one page of gift bags; recordList stays null when the JSON has no recordList field.
 */
package cn.selrilor.applib.model;

import java.util.List;

/**
 * One page of gift bags.
 */
public class GiftBagListModel {
    private List<GiftBag> recordList;

    public List<GiftBag> getRecordList() {
        return recordList;
    }

    public void setRecordList(List<GiftBag> recordList) {
        this.recordList = recordList;
    }
}
