package com.xl.jpos.service;

/**
 * Receives the device's reply to a directIO command.
 */
public interface DirectIODataListener {

	/**
	 * Called on the reader thread with the command passed to directIO and the reply frame without
	 * its CR.
	 */
	void onDirectIOData(int cmd, byte[] buf);
}
