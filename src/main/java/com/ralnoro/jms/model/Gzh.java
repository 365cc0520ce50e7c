/*
 * Subscribed account row with its name and head image, all stored as text.
 */
package com.ralnoro.jms.model;

import com.lidroid.xutils.db.annotation.Id;

/** A subscribed public account, stored in the DB under its gzhid. */
public class Gzh {
    @Id
    private String gzhid;
    private String sourcename;
    private String headimage;

    public String getGzhid() { return gzhid; }
    public void setGzhid(String gzhid) { this.gzhid = gzhid; }
    public String getSourcename() { return sourcename; }
    public void setSourcename(String sourcename) { this.sourcename = sourcename; }
    public String getHeadimage() { return headimage; }
    public void setHeadimage(String headimage) { this.headimage = headimage; }
}
