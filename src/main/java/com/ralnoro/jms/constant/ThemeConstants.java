/*
 * Shared string constants: keys for the stored theme color, the theme update flag and the font
 * size, the four font size names, and the theme colors.
 */
package com.ralnoro.jms.constant;

public class ThemeConstants {
	public static final String THEME_COLOR = "themeColor";
	public static final String UPDATE_THEME = "updateTheme";
	public static final String FONT_SIZE = "fontSize";
	
	public static final String OLD_THEME_COLOR = "oldThemeColor";
	public static final String CACHE_THEME_COLOR = "cacheThemeColor";
	
	public static final String SMALL_FONT = "small";
	public static final String LARGE_FONT = "large";
	public static final String STANDARD_FONT = "standard";
	public static final String EXTRA_LARGE_FONT = "extraLarge";
	
	/**
	 * Colors in the #rrggbb hex form that Color.parseColor accepts.
	 */
	public static final String THEME_RED = "#f53f31";
	public static final String THEME_WHITE = "#ffffff";
	public static final String THEME_BLACK = "#000000";
	public static final String THEME_BLUE = "#5870ae";
	public static final String THEME_GRAY = "#999999";
	public static final String THEME_LIGHT_BLUE = "#249df5";
	
	

}
