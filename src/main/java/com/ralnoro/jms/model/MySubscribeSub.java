/*
 * One article card inside MySubscribe.infolist. Every field is text and read-only here; gzhid and
 * sourcename name the account the article came from.
 */
package com.ralnoro.jms.model;

/** One latest article of a subscribed account. */
public class MySubscribeSub {
    private String gzhid;
    private String imglink;
    private String sourcename;
    private String cartid;
    private String title;
    private String url;

    public String getGzhid() { return gzhid; }
    public String getImglink() { return imglink; }
    public String getSourcename() { return sourcename; }
    public String getCartid() { return cartid; }
    public String getTitle() { return title; }
    public String getUrl() { return url; }
}
