package com.ralnoro.jms.model;

/** One entry of a live event's timeline: text, picture and/or audio. */
public class LiveItem {
    /**
     * Any of content, pic and audio_url may be absent; check each before use.
     */
    private String content;
    private String pic;
    private String audio_url;
    private String dat;

    public String getContent() { return content; }
    public String getPic() { return pic; }
    public String getAudio_url() { return audio_url; }
    public String getDat() { return dat; }
}
