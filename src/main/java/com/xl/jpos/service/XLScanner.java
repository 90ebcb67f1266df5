package com.xl.jpos.service;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The scanner: each frame is a label whose first byte is its code ID. Labels that arrive while
 * the scanner is disabled are dropped.
 */
public class XLScanner extends XLDevice {

	/**
	 * Set on the caller's thread and read on the reader thread in onFrame.
	 */
	public volatile boolean					bEnabled				= false;

	protected List<LabelReceivedListener>	labelReceivedListeners	= new CopyOnWriteArrayList<LabelReceivedListener>();

	public XLScanner(XLDeviceInfo deviceInfo) {

		super(deviceInfo);
	}

	public void setEnabled(boolean bEnabled) {

		log.debug("setEnabled: " + bEnabled);
		this.bEnabled = bEnabled;
	}

	public void addLabelReceivedListener(LabelReceivedListener l) {

		labelReceivedListeners.add(l);
	}

	public void removeLabelReceivedListener(LabelReceivedListener l) {

		labelReceivedListeners.remove(l);
	}

	@Override
	protected void onFrame(byte[] frame) {

		// An empty frame has no code ID to read, so it is dropped like a label that arrives while
		// disabled.
		if (!bEnabled || frame.length == 0) {

			log.debug("onFrame: label dropped");
			return;
		}

		// The label is the frame without its first byte; a frame of only a code ID gives an empty
		// label.
		byte[] label = Arrays.copyOfRange(frame, 1, frame.length);
		// The mask makes the code ID 0 to 255, so a byte of 0x80 or above does not turn negative.
		int labelType = XLScannerSymbologies.getLabelType(frame[0] & 0xFF, label.length);

		for (LabelReceivedListener l : labelReceivedListeners) {

			l.onLabelReceived(frame, label, labelType);
		}
	}
}
