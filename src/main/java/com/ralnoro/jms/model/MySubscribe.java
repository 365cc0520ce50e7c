/*
 * Subscribed account entry with its id, name and avatar, plus infolist of its newest articles.
 * infolist stays null when nothing fills it.
 */
package com.ralnoro.jms.model;

import java.util.List;

/** A subscribed account with its latest articles. */
public class MySubscribe {
    private String id;
    private String headimage;
    private String sourcename;
    private List<MySubscribeSub> infolist;

    public String getId() { return id; }
    public String getHeadimage() { return headimage; }
    public String getSourcename() { return sourcename; }
    public List<MySubscribeSub> getInfolist() { return infolist; }
}
