/*
 * Shared intent extra keys, so senders and receivers of these extras use identical names.
 */
package com.ralnoro.jms.activity;

public class IntentKeys {

    public static final String IS_LIVE = "isLive";
    public static final String SEAMLESS_PLAY = "seamless_play";
    public static final String URL = "url";
    public static final String TITLE = "title";

}
