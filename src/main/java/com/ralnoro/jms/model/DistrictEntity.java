package com.ralnoro.jms.model;

import java.io.Serializable;

/** A county/district of the local-news channel. */
public class DistrictEntity implements Serializable {
    /**
     * area is the only field, so a district is told apart by it.
     */
    private String area;

    public String getArea() { return area; }
}
