/*
 * Picker row holding the size label and whether it is the chosen one; select can be set here but
 * not read.
 */
package com.ralnoro.jms.model;

/** A row of the font-size picker. */
public class FontSize {
    private String fontSize;
    private boolean select;

    public FontSize(String fontSize, boolean select) {
        this.fontSize = fontSize;
        this.select = select;
    }

    public String getFontSize() { return fontSize; }
    public void setSelect(boolean select) { this.select = select; }
}
