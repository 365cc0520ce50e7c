package com.ralnoro.jms.model;

/** An article the user liked (likeId = article id), kept in the DB. */
public class Like {
    /**
     * id is the local row key; likeId holds the article id.
     */
    private int id;
    private String likeId;

    public Like() {
    }

    public Like(String likeId) {
        this.likeId = likeId;
    }
}
