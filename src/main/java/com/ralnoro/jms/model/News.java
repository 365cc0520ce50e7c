/*
 * Article record shared by the news lists and their DB cache. Parsing fills the server fields,
 * while category, type and postion are set by code through setters to file each row under its
 * list. Because News is Serializable, Atlas in imgs must be Serializable too, and it is.
 */
package com.ralnoro.jms.model;

import java.io.Serializable;
import java.util.List;

/** An article of the news lists; category, type and postion are local columns of its cache (see Huodong). */
public class News implements Serializable {
    private String id;
    private String title;
    private String des;
    private String pic;
    /**
     * pic is one picture URL and pics a separate text field; nothing here splits or parses pics.
     */
    private String pics;
    private String link;
    private String share_url;
    private String share_pic;
    private String keys;
    private String label;
    private String dat;
    private String ali_url;
    private String audio_url;
    /**
     * A primitive boolean, so it is false when nothing sets it.
     */
    private boolean iscomment;
    private List<Atlas> imgs;
    /**
     * category has a setter only, so it can be written for the cache but is never read through
     * this class.
     */
    private String category;
    private String type;
    /**
     * Keep the postion spelling: the getter, the setter and the cache column all follow this field
     * name.
     */
    private int postion;

    public String getId() { return id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDes() { return des; }
    public String getPic() { return pic; }
    public void setPic(String pic) { this.pic = pic; }
    public String getPics() { return pics; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    public String getShare_url() { return share_url; }
    public String getShare_pic() { return share_pic; }
    public void setShare_pic(String share_pic) { this.share_pic = share_pic; }
    public String getKeys() { return keys; }
    public String getLabel() { return label; }
    public String getDat() { return dat; }
    public String getAli_url() { return ali_url; }
    public String getAudio_url() { return audio_url; }
    public void setAudio_url(String audio_url) { this.audio_url = audio_url; }
    public boolean isIscomment() { return iscomment; }
    public List<Atlas> getImgs() { return imgs; }
    public void setCategory(String category) { this.category = category; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public int getPostion() { return postion; }
    public void setPostion(int postion) { this.postion = postion; }
}
