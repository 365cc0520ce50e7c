package com.ralnoro.jms.model;

import java.io.Serializable;

/** One picture of a photo set or e-paper issue (News.imgs). */
public class Atlas implements Serializable {
    private String picurl;
    private String title;

    /**
     * Getters only: an instance holds what it was filled with.
     */
    public String getPicurl() { return picurl; }
    public String getTitle() { return title; }
}
