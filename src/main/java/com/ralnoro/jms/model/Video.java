package com.ralnoro.jms.model;

/** A short video of the video feed. */
public class Video {
    /**
     * Getters only: an instance holds what it was filled with.
     */
    private String title;
    private String pic;
    private String url;

    public String getTitle() { return title; }
    public String getPic() { return pic; }
    public String getUrl() { return url; }
}
