package cn.selrilor.applib.model;

import java.util.List;

/**
 * A page of messages (list, dialog history or unread ones).
 */
public class MessageResponse {
    private PageBean pageBean;

    public PageBean getPageBean() {
        return pageBean;
    }

    public void setPageBean(PageBean pageBean) {
        this.pageBean = pageBean;
    }

    /**
     * The messages of one page.
     */
    public static class PageBean {
        private List<MessageInfo> recordList;

        public List<MessageInfo> getRecordList() {
            return recordList;
        }

        public void setRecordList(List<MessageInfo> recordList) {
            this.recordList = recordList;
        }
    }
}
