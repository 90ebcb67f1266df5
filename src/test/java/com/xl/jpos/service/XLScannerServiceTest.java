/*
 * Reaches XLScannerService only through JposServiceLoader, as an application would: @Before finds
 * and opens XLScanner with an XLEventRecorder as its callbacks, and @After closes it and
 * disconnects. Tests that use the port first open an XLScannerStandIn, most of them in
 * try-with-resources so it is closed when the test ends. They check what arrives by comparing
 * recorder lines, and timing rests on the recorder's waits: next waits up to five seconds, none
 * checks 300 ms of silence.
 */
package com.xl.jpos.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.xl.util.XLProperties;

import jpos.JposConst;
import jpos.JposException;
import jpos.loader.JposServiceConnection;
import jpos.loader.JposServiceLoader;
import jpos.services.ScannerService113;

/**
 * What the service does, reached as an application reaches it: the loader reads jpos.xml and
 * calls the factory; the stand-in scanner is on the port.
 */
public class XLScannerServiceTest {

	/**
	 * Sent as one label in several tests. With DecodeData off, ScanData is this whole frame and
	 * ScanDataLabel is empty; with decoding on, the tests expect the label 036000291452 and type
	 * 101.
	 */
	private static final String UPCA = "c03600029145";

	private final XLEventRecorder recorder = new XLEventRecorder();
	private JposServiceConnection connection;
	private ScannerService113 scanner;

	@Before
	public void open() throws JposException {

		connection = JposServiceLoader.findService("XLScanner");
		connection.connect();
		scanner = (ScannerService113)connection.getService();
		// Set before open so that fireDataEvent can read the data properties from the first event
		// on.
		recorder.service = scanner;
		scanner.open("XLScanner", recorder);
	}

	@After
	public void close() throws JposException {

		scanner.close();
		connection.disconnect();
	}

	private void assertRefused(int errorCode, org.junit.function.ThrowingRunnable call) {

		assertEquals(errorCode, assertThrows(JposException.class, call).getErrorCode());
	}

	/** Waits up to five seconds for the labels scanned to be queued. */
	private void awaitDataCount(int count) throws Exception {

		// 50 rounds of 100 ms bound the wait to five seconds; DataCount counts labels queued and
		// not yet delivered.
		for (int i = 0; i < 50 && scanner.getDataCount() < count; i++) {

			Thread.sleep(100);
		}
		assertEquals(count, scanner.getDataCount());
	}

	@Test
	public void opensByLogicalNameAndCloses() throws Exception {

		assertEquals(JposConst.JPOS_S_IDLE, scanner.getState());
		assertEquals("XL Serial Scanner", scanner.getPhysicalDeviceName());
		assertEquals("Serial (USB convert Serial) barcode scanner", scanner.getPhysicalDeviceDescription());
		assertTrue(scanner.getDeviceServiceDescription().startsWith("UnifiedPOS"));
		// 1013001 is version 1.13.1 in the UnifiedPOS form major * 1000000 + minor * 1000 + build.
		assertEquals(1013001, scanner.getDeviceServiceVersion());

		scanner.close();
		assertEquals(JposConst.JPOS_S_CLOSED, scanner.getState());
		scanner.open("XLScanner", recorder);
		assertEquals(JposConst.JPOS_S_IDLE, scanner.getState());
	}

	@Test
	public void refusesCallsOutOfState() throws Exception {

		// A second open while already open is illegal, and checkHealth before claim is refused as
		// not claimed.
		assertRefused(JposConst.JPOS_E_ILLEGAL, () -> scanner.open("XLScanner", recorder));
		assertRefused(JposConst.JPOS_E_NOTCLAIMED, () -> scanner.checkHealth(JposConst.JPOS_CH_INTERNAL));

		JposServiceConnection other = JposServiceLoader.findService("XLScanner");
		other.connect();
		ScannerService113 closed = (ScannerService113)other.getService();
		// The second connection's service was never opened. An unknown logical name fails with
		// JPOS_E_NOEXIST and leaves it closed, where the following calls give JPOS_E_CLOSED.
		assertRefused(JposConst.JPOS_E_NOEXIST, () -> closed.open("NoSuchScanner", recorder));
		assertEquals(JposConst.JPOS_S_CLOSED, closed.getState());
		assertRefused(JposConst.JPOS_E_CLOSED, () -> closed.setDataEventEnabled(true));
		assertRefused(JposConst.JPOS_E_CLOSED, () -> closed.checkHealth(JposConst.JPOS_CH_INTERNAL));
		other.disconnect();
	}

	@Test
	public void claimsAndReleasesThePort() throws Exception {

		try (XLScannerStandIn standIn = new XLScannerStandIn()) {

			scanner.claim(1000);
			assertTrue(scanner.getClaimed());
			scanner.release();
			assertFalse(scanner.getClaimed());
			// Claiming again after release must work, and a label must then still reach
			// fireDataEvent.
			scanner.claim(1000);
			scanner.setDeviceEnabled(true);
			scanner.setDataEventEnabled(true);
			standIn.scan(UPCA);
			assertEquals("DataEvent " + UPCA + "  0", recorder.next());
		}
	}

	@Test
	public void failsTheClaimWhenNoScannerIsThere() throws Exception {

		// With no XLScannerStandIn open, the claim is refused with JPOS_E_EXTENDED and nothing
		// stays claimed.
		assertRefused(JposConst.JPOS_E_EXTENDED, () -> scanner.claim(1000));
		assertFalse(scanner.getClaimed());
	}

	@Test
	public void deliversLabelsOnlyWhileEnabledAndAutoDisables() throws Exception {

		try (XLScannerStandIn standIn = new XLScannerStandIn()) {

			scanner.claim(1000);
			scanner.setDataEventEnabled(true);
			standIn.scan(UPCA);
			// The device is not enabled, so the label is dropped and nothing is delivered, even
			// with data events on.
			recorder.none();

			scanner.setDeviceEnabled(true);
			// With AutoDisable, the first delivered label disables the device, so the third scan
			// is dropped.
			scanner.setAutoDisable(true);
			standIn.scan(UPCA);
			assertEquals("DataEvent " + UPCA + "  0", recorder.next());
			recorder.none();
			assertFalse(scanner.getDeviceEnabled());
			standIn.scan(UPCA);
			recorder.none();
		}
	}

	@Test
	public void scansALabelWithAndWithoutDecoding() throws Exception {

		try (XLScannerStandIn standIn = new XLScannerStandIn()) {

			scanner.claim(1000);
			scanner.setDeviceEnabled(true);
			scanner.setDataEventEnabled(true);
			standIn.scan(UPCA);
			assertEquals("DataEvent " + UPCA + "  0", recorder.next());

			scanner.setDecodeData(true);
			// Data events went off with the first delivery and must be enabled again before the
			// next scan.
			scanner.setDataEventEnabled(true);
			standIn.scan(UPCA);
			assertEquals("DataEvent " + UPCA + " 036000291452 101", recorder.next());
		}
	}

	@Test
	public void holdsEventsWhileDataEventsAreOffOrFrozen() throws Exception {

		try (XLScannerStandIn standIn = new XLScannerStandIn()) {

			scanner.claim(1000);
			scanner.setDeviceEnabled(true);
			standIn.scan(UPCA);
			standIn.scan("jA-1");
			// Both labels must be queued before the freeze, or the checks that follow would race
			// with the reader.
			awaitDataCount(2);

			scanner.setFreezeEvents(true);
			scanner.setDataEventEnabled(true);
			recorder.none();

			scanner.setFreezeEvents(false);
			// Unfreezing delivers only the first label, which turns data events off and leaves one
			// label queued.
			assertEquals("DataEvent " + UPCA + "  0", recorder.next());
			recorder.none();
			assertFalse(scanner.getDataEventEnabled());
			assertEquals(1, scanner.getDataCount());

			scanner.setDataEventEnabled(true);
			assertEquals("DataEvent jA-1  0", recorder.next());
			assertEquals(0, scanner.getDataCount());
		}
	}

	@Test
	public void clearsQueuedInputAndInputProperties() throws Exception {

		try (XLScannerStandIn standIn = new XLScannerStandIn()) {

			scanner.claim(1000);
			scanner.setDeviceEnabled(true);
			scanner.setDecodeData(true);
			standIn.scan(UPCA);
			awaitDataCount(1);
			// clearInput empties the queue, so enabling data events afterwards delivers nothing.
			scanner.clearInput();
			assertEquals(0, scanner.getDataCount());
			scanner.setDataEventEnabled(true);
			recorder.none();

			standIn.scan("jA-1");
			// With decoding on, the label is the frame without its first byte, here A-1, and the
			// test expects type 110.
			assertEquals("DataEvent jA-1 A-1 110", recorder.next());
			scanner.clearInputProperties();
			assertEquals(0, scanner.getScanData().length);
			assertEquals(0, scanner.getScanDataLabel().length);
			assertEquals(0, scanner.getScanDataType());
		}
	}

	@Test
	public void directIOReachesTheScannerAndItsReplyComesBack() throws Exception {

		try (XLScannerStandIn standIn = new XLScannerStandIn()) {

			scanner.claim(1000);
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			// directIO sends V and ? followed by CR. The test expects the reply to be written into
			// result as ok, the XLScannerStandIn to report the command line it got, and a
			// DirectIOEvent with number 5 and the object V?.
			scanner.directIO(5, new int[] { 'V', '?' }, result);
			assertEquals("ok", result.toString());
			assertEquals("command: V?", standIn.readLine());
			assertEquals("DirectIOEvent 5 V?", recorder.next());
		}
	}

	@Test
	public void checksHealthWhileTheScannerIsThere() throws Exception {

		// Opened without try-with-resources because the test closes it partway through to lose the
		// port.
		XLScannerStandIn standIn = new XLScannerStandIn();
		scanner.claim(1000);
		// Claimed but not enabled, checkHealth is refused with JPOS_E_DISABLED.
		assertRefused(JposConst.JPOS_E_DISABLED, () -> scanner.checkHealth(JposConst.JPOS_CH_INTERNAL));

		scanner.setDeviceEnabled(true);
		scanner.checkHealth(JposConst.JPOS_CH_INTERNAL);
		assertEquals("Internal HCheck: Successful", scanner.getCheckHealthText());
		scanner.checkHealth(JposConst.JPOS_CH_EXTERNAL);
		assertEquals("Device only supports internal health checks", scanner.getCheckHealthText());

		standIn.close();
		// Waits for the first event of the loss, so the next health check runs after the port is
		// seen as lost.
		recorder.next();
		scanner.checkHealth(JposConst.JPOS_CH_INTERNAL);
		assertEquals("Internal HCheck: Not Successful", scanner.getCheckHealthText());
	}

	@Test
	public void reportsRemovalWithAnErrorEvent() throws Exception {

		try (XLScannerStandIn standIn = new XLScannerStandIn()) {

			scanner.claim(1000);
			scanner.setDeviceEnabled(true);
		}
		// -116 is XL_ERR_REMOVED, -0x74, reported with the input locus and the clear response. The
		// error event comes before the status update, matching readPort, which calls the error
		// listeners before the status listeners. The state then becomes JPOS_S_ERROR.
		assertEquals("ErrorEvent " + JposConst.JPOS_E_NOHARDWARE + " -116 " + JposConst.JPOS_EL_INPUT + " " + JposConst.JPOS_ER_CLEAR, recorder.next());
		assertEquals("StatusUpdateEvent " + JposConst.JPOS_SUE_POWER_OFF_OFFLINE, recorder.next());
		assertEquals(JposConst.JPOS_S_ERROR, scanner.getState());
	}

	@Test
	public void suppressesTheRemovalErrorWhenSet() throws Exception {

		((XLScannerService)scanner).options = new XLProperties() {

			// Every property reads as TRUE; the test expects this to drop the removal ErrorEvent,
			// leaving only the status update and the state IDLE.
			public String getPropertyString(String propName) { return "TRUE"; }

			public boolean isPropertyDefined(String propName) { return true; }

			@SuppressWarnings("rawtypes")
			public Iterator getProps() { return null; }
		};
		try (XLScannerStandIn standIn = new XLScannerStandIn()) {

			scanner.claim(1000);
		}
		assertEquals("StatusUpdateEvent " + JposConst.JPOS_SUE_POWER_OFF_OFFLINE, recorder.next());
		recorder.none();
		assertEquals(JposConst.JPOS_S_IDLE, scanner.getState());
	}

	@Test
	public void reportsNoPowerStatisticsOrFirmwareAndRefusesTheirMethods() throws Exception {

		assertEquals(JposConst.JPOS_PR_NONE, scanner.getCapPowerReporting());
		assertEquals(JposConst.JPOS_PS_UNKNOWN, scanner.getPowerState());
		assertFalse(scanner.getCapStatisticsReporting() || scanner.getCapUpdateStatistics());
		assertFalse(scanner.getCapCompareFirmwareVersion() || scanner.getCapUpdateFirmware());

		scanner.setPowerNotify(JposConst.JPOS_PN_DISABLED);
		assertEquals(JposConst.JPOS_PN_DISABLED, scanner.getPowerNotify());
		// Only JPOS_PN_DISABLED is accepted, matching no power reporting; the statistics and
		// firmware calls are all refused as illegal.
		assertRefused(JposConst.JPOS_E_ILLEGAL, () -> scanner.setPowerNotify(JposConst.JPOS_PN_ENABLED));
		assertRefused(JposConst.JPOS_E_ILLEGAL, () -> scanner.resetStatistics(""));
		assertRefused(JposConst.JPOS_E_ILLEGAL, () -> scanner.retrieveStatistics(new String[] { "" }));
		assertRefused(JposConst.JPOS_E_ILLEGAL, () -> scanner.updateStatistics(""));
		assertRefused(JposConst.JPOS_E_ILLEGAL, () -> scanner.compareFirmwareVersion("", new int[1]));
		assertRefused(JposConst.JPOS_E_ILLEGAL, () -> scanner.updateFirmware(""));
	}

	@Test
	public void shutdownHookReleasesAndClosesWhatIsOpen() throws Exception {

		try (XLScannerStandIn standIn = new XLScannerStandIn()) {

			scanner.claim(1000);
			scanner.setDeviceEnabled(true);
			((XLBaseService)scanner).new ShutdownHook().run();
			// The hook is run directly on this thread; it must leave the device disabled, released
			// and closed.
			assertFalse(scanner.getDeviceEnabled());
			assertFalse(scanner.getClaimed());
			assertEquals(JposConst.JPOS_S_CLOSED, scanner.getState());
		}
	}
}
