package com.ralnoro.jms.model;

import java.util.List;

/** List response {"error": "0", "data": [...]} whose callers read error as text ("0" = ok). */
public class ListResult<T> {
    /**
     * error is null until filled, so a missing key never equals "0".
     */
    private String error;
    private List<T> data;

    public String getError() { return error; }
    public List<T> getData() { return data; }
}
