package com.xl.jpos.service;

/**
 * Receives the errors and status changes that a device reports.
 */
public interface DeviceErrorStatusListener {

	/**
	 * nErrorCode is a device layer code such as XLDevice.XL_ERR_REMOVED.
	 */
	void onDeviceError(int nErrorCode);

	/**
	 * nStatusCode is a JposConst status value such as JPOS_SUE_POWER_OFF_OFFLINE.
	 */
	void onDeviceStatusUpdate(int nStatusCode);
}
