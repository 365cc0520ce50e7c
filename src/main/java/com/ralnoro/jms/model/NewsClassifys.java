package com.ralnoro.jms.model;

import java.util.List;

/** Channel list of start.ashx: the channels and the theme colour the server sets ("0" = none). */
public class NewsClassifys {
    /**
     * Compare with "0" as text before using bg as a colour.
     */
    private String bg;
    private List<NewsClassify> cart;

    public String getBg() { return bg; }
    public List<NewsClassify> getCart() { return cart; }
}
