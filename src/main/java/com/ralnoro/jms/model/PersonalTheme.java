/*
 * Theme swatch row. colorId is plain text that nothing here parses, so a malformed colour only
 * fails where it is turned into a colour.
 */
package com.ralnoro.jms.model;

/** A selectable theme colour ("#rrggbb"). */
public class PersonalTheme {
    private String colorId;
    private boolean select;

    public PersonalTheme(String colorId, boolean select) {
        this.colorId = colorId;
        this.select = select;
    }

    public String getColorId() { return colorId; }
    public boolean isSelect() { return select; }
    public void setSelect(boolean select) { this.select = select; }
}
