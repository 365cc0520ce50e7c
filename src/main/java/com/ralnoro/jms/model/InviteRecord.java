package com.ralnoro.jms.model;

/** One user invited with my code: name and date. */
public class InviteRecord {
    /**
     * dat is the invite date as text.
     */
    private String display_name;
    private String dat;

    public String getDisplay_name() { return display_name; }
    public String getDat() { return dat; }
}
