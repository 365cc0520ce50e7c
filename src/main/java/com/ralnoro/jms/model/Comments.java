/*
 * Comment list reply whose error is read as a number, 0 meaning ok.
 */
package com.ralnoro.jms.model;

public class Comments extends CodeListResult<Comment> {
}
