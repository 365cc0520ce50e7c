/*
 * Live event list reply; error is read as text, "0" meaning ok.
 */
package com.ralnoro.jms.model;

public class LiveIndexNew extends ListResult<LiveIndexItem> {
}
