/*
 * Invite records reply; error is text, with "0" meaning ok.
 */
package com.ralnoro.jms.model;

public class InviteRecordSet extends ListResult<InviteRecord> {
}
