package com.ralnoro.jms.model;

/** An audio programme; ischeck marks the one playing (null until set). */
public class Voice {
    private String title;
    private String pic;
    private String link;
    private String audio_url;
    /**
     * A Boolean, so a new Voice reads null, not false; unboxing getIscheck() before setIscheck
     * throws.
     */
    private Boolean ischeck;

    public String getTitle() { return title; }
    public String getPic() { return pic; }
    public String getLink() { return link; }
    public String getAudio_url() { return audio_url; }
    public Boolean getIscheck() { return ischeck; }
    public void setIscheck(boolean ischeck) { this.ischeck = ischeck; }
}
