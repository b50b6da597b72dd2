package cn.selrilor.applib.model;

import java.util.List;

/**
 * Outcome of a gift claim: name is "success" or not; msg holds the reason texts.
 */
public class TotalStatus {
    private List<String> msg;
    private String name;

    public List<String> getMsg() {
        return msg;
    }

    public void setMsg(List<String> msg) {
        this.msg = msg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
