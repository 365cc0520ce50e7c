package com.ralnoro.jms.model;

import java.util.List;

/** One group of a {@link ResponseData} holding its items. */
public class Data<T> {
    /**
     * Null until filled; a group without a list keeps it null.
     */
    private List<T> list;

    public List<T> getList() { return list; }
}
