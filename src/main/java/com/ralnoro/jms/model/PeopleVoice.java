package com.ralnoro.jms.model;

/** A people's-voice post; zhibo_id "0" is a plain post (url), otherwise a live stream (ali_url). */
public class PeopleVoice {
    /**
     * Compare zhibo_id with "0" as text: "0" uses url, anything else uses ali_url.
     */
    private String zhibo_id;
    private String ali_url;
    private String url;
    private String cart;
    private String title;
    private String pic;
    private String dat;

    public String getZhibo_id() { return zhibo_id; }
    public String getAli_url() { return ali_url; }
    public String getUrl() { return url; }
    public String getCart() { return cart; }
    public String getTitle() { return title; }
    public String getPic() { return pic; }
    public String getDat() { return dat; }
}
