package com.ralnoro.jms.model;

/** An article the user has read, kept in the DB under its id. */
public class ReadNews {
    /**
     * id must be set before the row is stored; it is the article's id.
     */
    private String id;
    private String title;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}
