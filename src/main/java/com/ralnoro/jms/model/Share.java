/*
 * Share data for the page a WebView shows, built field by field through setters. Every field stays
 * null until it is set, and nothing here checks that link, title, description or image is present.
 */
package com.ralnoro.jms.model;

/** Share data of the page a WebView shows. */
public class Share {
    private String sharelink;
    private String shareTitle;
    private String shareDes;
    private String shareImage;

    public String getSharelink() { return sharelink; }
    public void setSharelink(String sharelink) { this.sharelink = sharelink; }
    public String getShareTitle() { return shareTitle; }
    public void setShareTitle(String shareTitle) { this.shareTitle = shareTitle; }
    public String getShareDes() { return shareDes; }
    public void setShareDes(String shareDes) { this.shareDes = shareDes; }
    public String getShareImage() { return shareImage; }
    public void setShareImage(String shareImage) { this.shareImage = shareImage; }
}
