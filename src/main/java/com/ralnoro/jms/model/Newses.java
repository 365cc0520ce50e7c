package com.ralnoro.jms.model;

import java.util.List;

/** One group of a news list: its layout type ("news", "hd", "ad", "kuaixun") and its articles. */
public class Newses {
    private String type;
    private List<Huodong> list;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public List<Huodong> getList() { return list; }

    /** The lists handed in hold Huodong rows (read from the cache), typed as News by some callers. */
    @SuppressWarnings("unchecked")
    public void setList(List<? extends News> list) { this.list = (List<Huodong>) list; }
}
