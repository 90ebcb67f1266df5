/*
 * Holds the xl.properties key names that Logger's static initializer reads to set its default
 * switch, level, output file and startup dumps; PROP_NAME_ARRAY gathers the same keys.
 */
package com.xl.util;

public interface CommonPropertiesConst
{
	// property file relative name 
	public final String PROPERTIES_FILENAME = "xl.properties";
	
	// logger properties
	public final String LOGGER_ON_PROP_NAME = "com.xl.util.Logger.ON";
	/**
	 * The value goes to LogLevel.valueOf, so it must match a constant exactly, such as "Debug";
	 * any other value leaves the level at Info.
	 */
	public final String LOGGER_LOGLEVEL_PROP_NAME = "com.xl.util.Logger.logLevel";
	public final String LOGGER_OUTFILE_PROP_NAME = "com.xl.util.Logger.outFile";
	/**
	 * Only on Windows does a TRUE value here put java.io.tmpdir in front of the outFile path.
	 */
	public final String LOGGER_INTMPPATH_PROP_NAME = "com.xl.util.Logger.inTmpPath";
	public final String LOGGER_LOGSYSTEMPOROPERTIES_PROP_NAME = "com.xl.util.Logger.logSystemPoroperties";
	public final String LOGGER_LOGOPTIONS_PROP_NAME = "com.xl.util.Logger.logOptions";
	
	// values
	public final String TRUE_PROP_VALUE = "TRUE";

	// all known property names
	public final String[] PROP_NAME_ARRAY = {
			LOGGER_ON_PROP_NAME,
			LOGGER_LOGLEVEL_PROP_NAME, 
			LOGGER_OUTFILE_PROP_NAME, 
			LOGGER_INTMPPATH_PROP_NAME,
			LOGGER_LOGSYSTEMPOROPERTIES_PROP_NAME,
			LOGGER_LOGOPTIONS_PROP_NAME
			};
	
}
