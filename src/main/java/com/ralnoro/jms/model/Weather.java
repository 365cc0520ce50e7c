/*
 * Weather card data, kept as text exactly as sent. It holds two temperatures rather than one
 * range, a pm2d5 reading, and separate pictures for the card, day and night. Nothing here parses
 * or checks the values, so units and formats are whatever the server sends.
 */
package com.ralnoro.jms.model;

/** Weather card of the services tab. */
public class Weather {
    private String city;
    private String climate;
    private String wind;
    private String temperature1;
    private String temperature2;
    private String tip;
    private String pm2d5;
    private String pic;
    private String daypic;
    private String nightpic;

    public String getCity() { return city; }
    public String getClimate() { return climate; }
    public String getWind() { return wind; }
    public String getTemperature1() { return temperature1; }
    public String getTemperature2() { return temperature2; }
    public String getTip() { return tip; }
    public String getPm2d5() { return pm2d5; }
    public String getPic() { return pic; }
    public String getDaypic() { return daypic; }
    public String getNightpic() { return nightpic; }
}
