/*
 * Drives a ScannerEventDispatcher with an XLEventRecorder as its container and checks the order of
 * delivery. Entities leave the queue strictly first in, first out, so a Data entity waiting for
 * dataEventEnabled also holds back every entity behind it.
 */
package com.xl.jpos.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Test;

import jpos.JposConst;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;
import jpos.events.StatusUpdateEvent;

public class ScannerEventDispatcherTest {

	private final XLEventRecorder recorder = new XLEventRecorder();
	private final ScannerEventDispatcher dispatcher = new ScannerEventDispatcher(recorder);

	private ScannerEventEntity data(int scanType) {

		ScannerEventEntity entity = new ScannerEventEntity(new DataEvent(this, 0), ScannerEventEntity.EventType.Data);
		entity.scanType = scanType;
		return entity;
	}

	@After
	public void stop() {

		// Lets the dispatcher thread end at its next look, at most one 50 ms wait later.
		dispatcher.needStopThread = true;
	}

	@Test
	public void deliversInOrderAndHoldsDataUntilDataEventsAreEnabled() throws Exception {

		dispatcher.start();
		dispatcher.push(new ScannerEventEntity(new StatusUpdateEvent(this, JposConst.JPOS_SUE_POWER_ONLINE), ScannerEventEntity.EventType.StatusUpdate));
		dispatcher.push(data(101));
		dispatcher.push(new ScannerEventEntity(new ErrorEvent(this, 111, 0, 0, 0), ScannerEventEntity.EventType.Error));
		dispatcher.push(data(102));

		assertEquals("event StatusUpdate 0", recorder.next());
		// The Error entity waits behind Data 101, and both Data entities are still counted.
		recorder.none();
		assertEquals(2, dispatcher.dataEventCount);

		// Delivery resumes within the dispatcher's 50 ms timed wait, since the flag is set without
		// notify.
		dispatcher.dataEventEnabled = true;
		assertEquals("event Data 101", recorder.next());
		assertEquals("received", recorder.next());
		assertEquals("event Error 0", recorder.next());
		// A delivered data event turns data events off again
		recorder.none();
		assertFalse(dispatcher.dataEventEnabled);
		assertEquals(1, dispatcher.dataEventCount);
	}
}
