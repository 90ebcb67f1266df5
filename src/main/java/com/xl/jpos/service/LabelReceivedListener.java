package com.xl.jpos.service;

/**
 * Receives each label that the scanner reads: the whole frame, the label without its code ID,
 * and its label type (the second numbering of XLBarcode).
 */
public interface LabelReceivedListener {

	/**
	 * Called on the reader thread; decodedLabelData is empty when the frame holds only a code ID.
	 */
	void onLabelReceived(byte[] rawLabelData, byte[] decodedLabelData, int LabelType);
}
