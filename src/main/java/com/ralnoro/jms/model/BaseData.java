/*
 * Plain server reply: error is a text code and data a message string.
 */
package com.ralnoro.jms.model;

/** Response {"error": "0", "data": "message"}. */
public class BaseData {
    private String error;
    private String data;

    public String getError() { return error; }
    public String getData() { return data; }
}
