package com.ralnoro.jms.model;

/** An article (collectionid) a user (userid) collected, kept in the DB. */
public class Collection {
    /**
     * id is the local row key; both constructors leave it 0.
     */
    private int id;
    private String collectionid;
    private String userid;

    public Collection() {
    }

    public Collection(String collectionid, String userid) {
        this.collectionid = collectionid;
        this.userid = userid;
    }
}
