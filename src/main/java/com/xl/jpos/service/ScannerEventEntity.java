package com.xl.jpos.service;

import jpos.events.JposEvent;

/**
 * An event queued on the ScannerEventDispatcher, with the data properties of a label.
 */
public class ScannerEventEntity {

	public enum EventType { Data, DirectIO, Error, StatusUpdate }

	public JposEvent	jposEvent;
	public EventType	eventType;
	/**
	 * bDecodeData, scanType and the arrays describe a label and stay at their defaults for other
	 * event types.
	 */
	public boolean		bDecodeData		= false;
	public int			scanType		= 0;
	/**
	 * The arrays start empty, not null, so a reader needs no null check.
	 */
	public byte[]		aScanData		= { };
	public byte[]		aScanDataLabel	= { };

	public ScannerEventEntity(JposEvent jposEvent, EventType eventType) {

		this.jposEvent = jposEvent;
		this.eventType = eventType;
	}
}
