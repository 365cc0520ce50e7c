package com.ralnoro.jms.model;

/** A service entry of the services grid; type chooses what a tap opens, pic is its icon. */
public class Fuwu {
    /**
     * All values are text, type included, so compare type as a string.
     */
    private String id;
    private String name;
    private String type;
    private String reurl;
    private String pic;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getType() { return type; }
    public String getReurl() { return reurl; }
    public String getPic() { return pic; }
}
