/*
 * Each callback turns its call into one text line on a blocking queue. Threads of the device
 * layer, the dispatcher or the service can record while the test thread waits with next or checks
 * for silence with none. Each line starts with the kind of call, so a test compares whole strings
 * such as "event Data 101" or "received".
 */
package com.xl.jpos.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jpos.BaseControl;
import jpos.JposException;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;
import jpos.services.ScannerService113;

/**
 * Records what the device layer, the dispatcher and the service hand on, one line per call, for
 * the tests.
 */
public class XLEventRecorder implements LabelReceivedListener, ScannerEventContainer, EventCallbacks {

	/** The service whose data properties a data event is recorded with */
	public ScannerService113 service;

	private final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();

	public void record(String line) {

		lines.add(line);
	}

	/** The next line, waited for up to five seconds. */
	public String next() throws InterruptedException {

		String line = lines.poll(5, TimeUnit.SECONDS);
		assertNotNull("nothing was recorded", line);
		return line;
	}

	/** Asserts that nothing more arrives for a short while. */
	public void none() throws InterruptedException {

		// Only a 300 ms window is checked; a line that arrives later is left for the next call.
		assertNull(lines.poll(300, TimeUnit.MILLISECONDS));
	}

	@Override
	public void onLabelReceived(byte[] raw, byte[] label, int labelType) {

		record("label " + new String(raw) + " " + new String(label) + " " + labelType);
	}

	@Override
	public void ScannerEventHandler(ScannerEventEntity entity) {

		// Entities other than Data keep the default scanType 0.
		record("event " + entity.eventType + " " + entity.scanType);
	}

	@Override
	public void DataReceived() {

		record("received");
	}

	@Override
	public void fireDataEvent(DataEvent e) {

		try {

			// The properties are read when the event fires, so service must be set first. With
			// DecodeData off the label is empty, which gives two spaces, as in "DataEvent
			// c03600029145  0".
			record("DataEvent " + new String(service.getScanData()) + " " + new String(service.getScanDataLabel()) + " " + service.getScanDataType());

		} catch (JposException ex) {

			// A refused property read is recorded with its error code instead.
			record("DataEvent " + ex.getErrorCode());
		}
	}

	@Override
	public void fireDirectIOEvent(DirectIOEvent e) {

		record("DirectIOEvent " + e.getEventNumber() + " " + e.getObject());
	}

	@Override
	public void fireErrorEvent(ErrorEvent e) {

		record("ErrorEvent " + e.getErrorCode() + " " + e.getErrorCodeExtended() + " " + e.getErrorLocus() + " " + e.getErrorResponse());
	}

	@Override
	public void fireOutputCompleteEvent(OutputCompleteEvent e) {
	}

	@Override
	public void fireStatusUpdateEvent(StatusUpdateEvent e) {

		record("StatusUpdateEvent " + e.getStatus());
	}

	@Override
	public BaseControl getEventSource() {

		return null;
	}
}
