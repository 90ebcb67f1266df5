package com.xl.jpos.service;

/**
 * A device layer failure, with the code that tells what failed.
 */
public class XLException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * A JposConst error code, such as JPOS_E_NOHARDWARE or JPOS_E_FAILURE.
	 */
	private final int errorCode;

	public XLException(int errorCode, String message) {

		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {

		return errorCode;
	}
}
