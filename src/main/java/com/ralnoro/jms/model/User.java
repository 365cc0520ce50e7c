/*
 * Logged-in user's id, avatar and display name. The fields have no setters, so only a parser fills
 * them.
 */
package com.ralnoro.jms.model;

/** The logged-in user. */
public class User {
    private String user_id;
    private String user_head;
    private String display_name;

    public String getUser_id() { return user_id; }
    public String getUser_head() { return user_head; }
    public String getDisplay_name() { return display_name; }
}
