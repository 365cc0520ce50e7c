package com.ralnoro.jms.model;

import java.util.List;

/** List response {"error": 0, "data": [...]} whose callers read error as a number (0 = ok). */
public class CodeListResult<T> {
    /**
     * A new instance has error 0, the ok value, until it is filled.
     */
    private int error;
    private List<T> data;

    public int getError() { return error; }
    public List<T> getData() { return data; }
}
