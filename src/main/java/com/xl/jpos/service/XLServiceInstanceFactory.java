package com.xl.jpos.service;

import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

/**
 * The program's start: the JavaPOS loader calls it for the entry that jpos.xml names it in.
 */
public class XLServiceInstanceFactory implements JposServiceInstanceFactory {

	@Override
	public JposServiceInstance createInstance(String logicalName, JposEntry entry) throws JposException {

		// Both arguments are ignored, and each call returns a new service.
		return new XLScannerService();
	}
}
