/*
 * One article of a public account's list, carrying the account's gzhid and sourcename along with
 * the article's title, picture link and url. Every field has a setter, so the object can also be
 * built by hand.
 */
package com.ralnoro.jms.model;

/** An article of a public account. */
public class Subscribe {
    private String gzhid;
    private String sourcename;
    private String imglink;
    private String title;
    private String url;
    private String cartid;

    public String getGzhid() { return gzhid; }
    public void setGzhid(String gzhid) { this.gzhid = gzhid; }
    public String getSourcename() { return sourcename; }
    public void setSourcename(String sourcename) { this.sourcename = sourcename; }
    public String getImglink() { return imglink; }
    public void setImglink(String imglink) { this.imglink = imglink; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    /**
     * cartid is write-only here: it has a setter but no getter, so code reading this class cannot
     * see it.
     */
    public void setCartid(String cartid) { this.cartid = cartid; }
}
