package com.ralnoro.jms.model;

import com.lidroid.xutils.db.annotation.Id;

/** A live event of the live lists; the first page is cached in the DB under its ID. */
public class LiveIndexItem {
    /**
     * ID is the row key: one row per live event, and it must be set before the row is stored.
     */
    @Id
    private String ID;
    /**
     * article_id is a separate value; the cache is keyed by ID, not by it.
     */
    private String article_id;
    private String post_title;
    private String post_content;
    private String share_url;
    private String ali_url;
    private String pic;

    public String getID() { return ID; }
    public String getArticle_id() { return article_id; }
    public String getPost_title() { return post_title; }
    public String getPost_content() { return post_content; }
    public String getShare_url() { return share_url; }
    public String getAli_url() { return ali_url; }
    public String getPic() { return pic; }
}
