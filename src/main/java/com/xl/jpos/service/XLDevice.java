package com.xl.jpos.service;

import com.fazecast.jSerialComm.SerialPort;
import com.xl.util.Logger;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jpos.JposConst;
import jpos.config.RS232Const;

/**
 * The device layer: talks to the scanner over the serial port named in the JposEntry. Frames
 * from the scanner end with CR; the first frame after a directIO command is its reply.
 */
public abstract class XLDevice {

	// The error code that a lost port (the cable is pulled) is reported with
	public static final int							XL_ERR_REMOVED			= -0x74;

	/**
	 * The reader thread and the caller's thread both touch the flags below, hence volatile.
	 */
	protected Logger								log						= new Logger("XLDevice");
	protected XLDeviceInfo							deviceInfo				= null;
	protected SerialPort							port					= null;
	protected volatile boolean						bClaimed				= false;
	protected volatile boolean						bLost					= false;
	protected volatile boolean						bDirectIOPending		= false;
	protected volatile int							iDirectIOCommand		= 0;

	/**
	 * Copy-on-write lists let listeners be added or removed while the reader thread iterates them.
	 */
	protected List<DeviceErrorStatusListener>		errorListeners			= new CopyOnWriteArrayList<DeviceErrorStatusListener>();
	protected List<DeviceErrorStatusListener>		statusListeners			= new CopyOnWriteArrayList<DeviceErrorStatusListener>();
	protected List<DirectIODataListener>			directIODataListeners	= new CopyOnWriteArrayList<DirectIODataListener>();

	protected XLDevice(XLDeviceInfo deviceInfo) {

		this.deviceInfo = deviceInfo;
	}

	public static XLDevice createDevice(XLDeviceInfo deviceInfo) {

		return new XLScanner(deviceInfo);
	}

	/**
	 * Handles a frame that is not a directIO reply.
	 */
	protected abstract void onFrame(byte[] frame);

	public XLDeviceInfo getDeviceInfo() {

		return deviceInfo;
	}

	/**
	 * Opens the serial port with the entry's settings, RS232Const's defaults for those it lacks,
	 * and starts the thread that reads it.
	 */
	public void claim(int timeout) throws XLException {

		// Every port setting falls back to RS232Const's default when the JposEntry lacks it.
		String portName = getOption(RS232Const.RS232_PORT_NAME_PROP_NAME, RS232Const.DEFAULT_RS232_PORT_NAME_VALUE);

		log.debug("claim start: " + portName);

		try {

			port = SerialPort.getCommPort(portName);
			// A non-numeric baud rate or data bits value throws NumberFormatException, which the
			// catch below turns into JPOS_E_FAILURE. The stop bits value becomes its position in
			// RS232_STOP_BITS_VALUES plus one, so an unlisted value gives 0. Parity becomes its
			// position in the list, so an unlisted value gives -1.
			port.setComPortParameters(Integer.parseInt(getOption(RS232Const.RS232_BAUD_RATE_PROP_NAME, RS232Const.DEFAULT_RS232_BAUD_RATE_VALUE)),
					Integer.parseInt(getOption(RS232Const.RS232_DATA_BITS_PROP_NAME, RS232Const.DEFAULT_RS232_DATA_BITS_VALUE)),
					Arrays.asList(RS232Const.RS232_STOP_BITS_VALUES).indexOf(getOption(RS232Const.RS232_STOP_BITS_PROP_NAME, RS232Const.DEFAULT_RS232_STOP_BITS_VALUE)) + 1,
					Arrays.asList(RS232Const.RS232_PARITY_NONE, RS232Const.RS232_PARITY_ODD, RS232Const.RS232_PARITY_EVEN, RS232Const.RS232_PARITY_MARK,
							RS232Const.RS232_PARITY_SPACE).indexOf(getOption(RS232Const.RS232_PARITY_PROP_NAME, RS232Const.DEFAULT_RS232_PARITY_VALUE)));
			// In semi-blocking mode a read returns 0 after 100 ms with no data, so the reader sees
			// a cleared bClaimed within about 100 ms.
			port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 100, 0);

		} catch (RuntimeException ex) {

			log.error("claim: " + ex.getMessage());
			throw new XLException(JposConst.JPOS_E_FAILURE, ex.getMessage());
		}

		if (!port.openPort()) {

			log.error("claim: (" + JposConst.JPOS_E_NOHARDWARE + ") Port " + portName + " could not be opened");
			throw new XLException(JposConst.JPOS_E_NOHARDWARE, "Port " + portName + " could not be opened");
		}

		// bClaimed must be set before the reader starts, or its loop ends at once; bLost is reset
		// because a new claim starts with a working port.
		bClaimed = true;
		bLost = false;

		// readPort runs on this daemon thread, so all listeners are called from it.
		Thread reader = new Thread(new Runnable() {

			@Override
			public void run() {

				readPort();
			}
		}, "XLDevice reader");
		reader.setDaemon(true);
		reader.start();

		log.debug("claim end.");
	}

	/**
	 * Stops the reader and closes the port; it reports nothing.
	 */
	public void release() throws XLException {

		log.debug("release.");

		// Clearing bClaimed before closing the port makes the failed read that follows end the
		// reader without reporting a removal.
		bClaimed = false;

		if (port != null) {

			port.closePort();
		}
	}

	public boolean isAlive() throws XLException {

		// bClaimed is checked first, so port is never dereferenced before the first claim.
		return bClaimed && !bLost && port.isOpen();
	}

	/**
	 * Writes the values of data as bytes, then CR. The next frame from the scanner is the reply,
	 * handed to the DirectIODataListeners with this command.
	 */
	public void directIO(int command, int[] data, Object obj) throws XLException {

		log.debug("directIO: " + command);

		if (!isAlive()) {

			log.error("directIO: (" + JposConst.JPOS_E_NOHARDWARE + ") Device not available");
			throw new XLException(JposConst.JPOS_E_NOHARDWARE, "Device not available");
		}

		// A null data sends only the CR. Each value is cast to a byte, keeping its low 8 bits, so
		// 0x156 is sent as 0x56. {'V','?'} writes the three bytes 'V', '?', CR.
		int len = (data == null) ? 0 : data.length;
		byte[] buf = new byte[len + 1];

		for (int i = 0; i < len; i++) {

			buf[i] = (byte)data[i];
		}
		buf[len] = '\r';

		// The flags are set before the write so that a reply arriving at once is not taken for a
		// label. A second directIO before the reply replaces the command.
		iDirectIOCommand = command;
		bDirectIOPending = true;

		if (port.writeBytes(buf, buf.length) != buf.length) {

			bDirectIOPending = false;
			log.error("directIO: (" + JposConst.JPOS_E_FAILURE + ") Write failed");
			throw new XLException(JposConst.JPOS_E_FAILURE, "Write failed");
		}
	}

	/**
	 * The reader thread: splits what arrives into CR ended frames, drops LF, and reports a read
	 * that fails while the device is claimed as a removal.
	 */
	protected void readPort() {

		// A frame may span several reads; its bytes gather in frame until a CR arrives.
		byte[] buf = new byte[256];
		ByteArrayOutputStream frame = new ByteArrayOutputStream();

		while (bClaimed) {

			int n = port.readBytes(buf, buf.length);

			// readBytes returns a negative count when the port fails. When bClaimed is false, the
			// port was closed by release, which is no removal.
			if (n < 0) {

				if (bClaimed) {

					bLost = true;
					log.error("readPort: the port is lost");

					for (DeviceErrorStatusListener l : errorListeners) {

						l.onDeviceError(XL_ERR_REMOVED);
					}

					for (DeviceErrorStatusListener l : statusListeners) {

						l.onDeviceStatusUpdate(JposConst.JPOS_SUE_POWER_OFF_OFFLINE);
					}
				}
				break;
			}

			for (int i = 0; i < n; i++) {

				if (buf[i] == '\r') {

					// Two CRs in a row give an empty frame, which XLScanner drops.
					byte[] data = frame.toByteArray();
					frame.reset();
					log.debug("readPort: frame " + Logger.bytes2HexString(data, data.length));

					// Only the first frame after directIO goes to the DirectIODataListeners; later
					// frames are labels.
					if (bDirectIOPending) {

						bDirectIOPending = false;

						for (DirectIODataListener l : directIODataListeners) {

							l.onDirectIOData(iDirectIOCommand, data);
						}

					} else {

						onFrame(data);
					}

				} else if (buf[i] != '\n') {

					frame.write(buf[i]);
				}
			}
		}
	}

	protected String getOption(String name, String defaultValue) {

		// A null from the entry means unset; an empty string is returned as it stands.
		String value = deviceInfo.getOption(name);

		return (value == null) ? defaultValue : value;
	}

	public void addDeviceErrorListener(DeviceErrorStatusListener l) {

		errorListeners.add(l);
	}

	public void removeDeviceErrorListener(DeviceErrorStatusListener l) {

		errorListeners.remove(l);
	}

	public void addDeviceStatusListener(DeviceErrorStatusListener l) {

		statusListeners.add(l);
	}

	public void removeDeviceStatusListener(DeviceErrorStatusListener l) {

		statusListeners.remove(l);
	}

	public void addDirectIODataListener(DirectIODataListener l) {

		directIODataListeners.add(l);
	}

	public void removeDirectIODataListener(DirectIODataListener l) {

		directIODataListeners.remove(l);
	}
}
