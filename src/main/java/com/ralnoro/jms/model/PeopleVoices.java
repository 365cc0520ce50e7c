/*
 * People's-voice posts reply; error is read as a number, 0 meaning ok.
 */
package com.ralnoro.jms.model;

public class PeopleVoices extends CodeListResult<PeopleVoice> {
}
