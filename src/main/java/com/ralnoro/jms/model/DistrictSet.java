/*
 * District list reply whose error is read as text, "0" meaning ok.
 */
package com.ralnoro.jms.model;

public class DistrictSet extends ListResult<DistrictEntity> {
}
