package com.xl.jpos.service;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.xl.util.XLBarcode;

/**
 * The device layer through a real port opened on the stand-in scanner.
 */
public class XLScannerTest {

	private final XLEventRecorder recorder = new XLEventRecorder();

	@Test
	public void turnsFramesIntoLabelsByCodeIdAndLength() throws Exception {

		try (XLScannerStandIn standIn = new XLScannerStandIn()) {

			XLDeviceInfo info = new XLDeviceInfo();
			info.loadConfiguration("XLScanner");
			XLScanner scanner = (XLScanner)XLDevice.createDevice(info);
			scanner.claim(1000);
			scanner.addLabelReceivedListener(recorder);
			scanner.setEnabled(true);
			standIn.scan("c03600029145");
			standIn.scan("c0425261");
			standIn.scan("d590123412345");
			standIn.scan("d9638507");
			standIn.scan("jA-1");
			standIn.scan("#x");
			// Code id c with 11 digits gives UPC-A, and the data gets no check digit added.
			assertEquals("label c03600029145 03600029145 " + XLBarcode.XL_UPCA, recorder.next());
			// The same id c with 7 digits gives UPC-E instead.
			assertEquals("label c0425261 0425261 " + XLBarcode.XL_UPCE0, recorder.next());
			assertEquals("label d590123412345 590123412345 " + XLBarcode.XL_EAN13, recorder.next());
			assertEquals("label d9638507 9638507 " + XLBarcode.XL_EAN8, recorder.next());
			assertEquals("label jA-1 A-1 " + XLBarcode.XL_CODE_128, recorder.next());
			assertEquals("label #x x " + XLBarcode.XL_NOT_APP, recorder.next());
			scanner.release();
		}
	}
}
