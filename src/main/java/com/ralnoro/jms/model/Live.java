/*
 * Timeline entries of a live event, with error read as a number, 0 meaning ok.
 */
package com.ralnoro.jms.model;

public class Live extends CodeListResult<LiveItem> {
}
