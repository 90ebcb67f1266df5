package com.xl.jpos.service;

import jpos.config.JposEntry;
import jpos.loader.JposServiceLoader;

/**
 * The configuration of one logical device: its JposEntry in the loader's registry.
 */
public class XLDeviceInfo {

	protected JposEntry			jpe		= null;

	/**
	 * When the registry holds no entry for logicalName, jpe is null and every option reads as
	 * null.
	 */
	public void loadConfiguration(String logicalName) {

		jpe = JposServiceLoader.getManager().getEntryRegistry().getJposEntry(logicalName);
	}

	public String getProductName() {

		return getOption(JposEntry.PRODUCT_NAME_PROP_NAME);
	}

	public String getProductDescription() {

		return getOption(JposEntry.PRODUCT_DESCRIPTION_PROP_NAME);
	}

	/**
	 * @return the entry's property as a String, or null when the entry lacks it
	 */
	public String getOption(String name) {

		// Non-String property values come back through toString.
		Object value = (jpe == null) ? null : jpe.getPropertyValue(name);

		return (value == null) ? null : value.toString();
	}
}
