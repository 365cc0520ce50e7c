/*
 * Public-account articles reply with a numeric error, 0 meaning ok.
 */
package com.ralnoro.jms.model;

public class Subscribes extends CodeListResult<Subscribe> {
}
