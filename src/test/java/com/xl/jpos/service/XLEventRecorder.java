package com.xl.jpos.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Records what the device layer and the dispatcher hand on, one line per call, for the tests.
 */
public class XLEventRecorder implements LabelReceivedListener, DeviceErrorStatusListener, DirectIODataListener, ScannerEventContainer {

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

		assertNull(lines.poll(300, TimeUnit.MILLISECONDS));
	}

	@Override
	public void onLabelReceived(byte[] raw, byte[] label, int labelType) {

		record("label " + new String(raw) + " " + new String(label) + " " + labelType);
	}

	@Override
	public void onDeviceError(int nErrorCode) {

		record("error " + nErrorCode);
	}

	@Override
	public void onDeviceStatusUpdate(int nStatusCode) {

		record("status " + nStatusCode);
	}

	@Override
	public void onDirectIOData(int cmd, byte[] buf) {

		record("directIO " + cmd + " " + new String(buf));
	}

	@Override
	public void ScannerEventHandler(ScannerEventEntity entity) {

		record("event " + entity.eventType + " " + entity.scanType);
	}

	@Override
	public void DataReceived() {

		record("received");
	}
}
