/*
 * Runs the calls in the order the service needs: open with the callbacks, claim to take the serial
 * port, enable the device so labels are kept, enable data events for the first label, then turn on
 * decoding and run a health check. Teardown runs release, close and disconnect in the reverse
 * order. The main thread only waits on System.in, while each scanned label comes back through
 * fireDataEvent.
 */
import java.io.IOException;

import jpos.BaseControl;
import jpos.JposConst;
import jpos.JposException;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.loader.JposServiceConnection;
import jpos.loader.JposServiceLoader;
import jpos.services.EventCallbacks;
import jpos.services.ScannerService113;

/**
 * Plays the part of a jpos.Scanner control and of an application: finds XLScanner through the
 * JavaPOS loader, opens, claims and enables it, and prints each event until Enter is pressed.
 */
public class ScannerExample {

	public static void main(String[] args) throws JposException, IOException {

		JposServiceConnection connection = JposServiceLoader.findService("XLScanner");
		connection.connect();

		// A service of another kind under this name ends the run with JPOS_E_NOSERVICE before any
		// cast is tried.
		if (!(connection.getService() instanceof ScannerService113)) {

			throw new JposException(JposConst.JPOS_E_NOSERVICE, "XLScanner is not a ScannerService113");
		}
		ScannerService113 scanner = (ScannerService113)connection.getService();

		scanner.open("XLScanner", new EventCallbacks() {

			public void fireDataEvent(DataEvent e) {

				try {

					// ScanDataLabel and ScanDataType are read from the service on each event; with
					// DecodeData off, the service tests expect them empty and 0.
					System.out.println("DataEvent: ScanData=" + new String(scanner.getScanData()) + " ScanDataLabel="
							+ new String(scanner.getScanDataLabel()) + " ScanDataType=" + scanner.getScanDataType());
					// Each DataEvent disables data events; the application enables the next one.
					scanner.setDataEventEnabled(true);

				} catch (JposException ex) {

					System.out.println("DataEvent: (" + ex.getErrorCode() + ") " + ex.getMessage());
				}
			}

			public void fireDirectIOEvent(DirectIOEvent e) {

				System.out.println("DirectIOEvent: EventNumber=" + e.getEventNumber() + " Data=" + e.getData() + " Object=" + e.getObject());
			}

			public void fireErrorEvent(ErrorEvent e) {

				System.out.println("ErrorEvent: ErrorCode=" + e.getErrorCode() + " ErrorCodeExtended=" + e.getErrorCodeExtended()
						+ " ErrorLocus=" + e.getErrorLocus() + " ErrorResponse=" + e.getErrorResponse());
			}

			public void fireOutputCompleteEvent(OutputCompleteEvent e) {
			}

			public void fireStatusUpdateEvent(StatusUpdateEvent e) {

				System.out.println("StatusUpdateEvent: Status=" + e.getStatus());
			}

			public BaseControl getEventSource() {

				return null;
			}
		});

		// claim opens the serial port named in the entry; when no scanner answers there, the
		// service tests expect JPOS_E_EXTENDED.
		scanner.claim(1000);
		scanner.setDeviceEnabled(true);
		scanner.setDataEventEnabled(true);
		scanner.setDecodeData(true);

		scanner.checkHealth(JposConst.JPOS_CH_INTERNAL);
		System.out.println("CheckHealthText: " + scanner.getCheckHealthText());
		System.out.println("Scan labels on the scanner; press Enter to end.");
		// Blocks until one byte arrives on standard input, so pressing Enter ends the run.
		System.in.read();

		scanner.release();
		scanner.close();
		connection.disconnect();
	}
}
