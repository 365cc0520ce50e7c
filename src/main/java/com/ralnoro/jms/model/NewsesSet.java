/*
 * News list reply made of layout groups; error is text, "0" meaning ok.
 */
package com.ralnoro.jms.model;

public class NewsesSet extends ListResult<Newses> {
}
