/*
 * Subscribed accounts with their articles; error is a number, 0 meaning ok.
 */
package com.ralnoro.jms.model;

public class MySubscribes extends CodeListResult<MySubscribe> {
}
