/*
 * One comment row of an article's comment list, filled by parsing or through the setters. Only
 * author, date, content and head picture have getters, so the ids, approval state, email and
 * parent can be written but not read back through this class.
 */
package com.ralnoro.jms.model;

/** One comment of an article. */
public class Comment {
    /**
     * Ids are kept as strings, as the server sends them, so compare them as text rather than as
     * numbers.
     */
    private String comment_ID;
    private String comment_post_ID;
    private String comment_author;
    private String comment_date;
    private String comment_content;
    private String user_id;
    /**
     * The approval state is text, and this class never checks its values.
     */
    private String comment_approved;
    private String comment_author_email;
    private String comment_parent;
    private String user_head;

    public void setComment_ID(String comment_ID) { this.comment_ID = comment_ID; }
    public void setComment_post_ID(String comment_post_ID) { this.comment_post_ID = comment_post_ID; }
    public String getComment_author() { return comment_author; }
    public void setComment_author(String comment_author) { this.comment_author = comment_author; }
    public String getComment_date() { return comment_date; }
    public void setComment_date(String comment_date) { this.comment_date = comment_date; }
    public String getComment_content() { return comment_content; }
    public void setComment_content(String comment_content) { this.comment_content = comment_content; }
    public void setUser_id(String user_id) { this.user_id = user_id; }
    public void setComment_approved(String comment_approved) { this.comment_approved = comment_approved; }
    public void setComment_author_email(String comment_author_email) { this.comment_author_email = comment_author_email; }
    public void setComment_parent(String comment_parent) { this.comment_parent = comment_parent; }
    public String getUser_head() { return user_head; }
    public void setUser_head(String user_head) { this.user_head = user_head; }
}
