package com.xl.util;

import java.util.Iterator;

/**
 * @brief interface for the service's settings, read from xl.properties;
 */
public interface XLProperties
{
	/**
	 * @return the value of the property, or null when it is not set;
	 */
	public String getPropertyString(String propName);

	/**
	 * Tells an unset property apart from one that is set.
	 */
	public boolean isPropertyDefined(String propName);

	/**
	 * @return an iterator over the property names;
	 */
	@SuppressWarnings("rawtypes")
	public Iterator getProps();
}
