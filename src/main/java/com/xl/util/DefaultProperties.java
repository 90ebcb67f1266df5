package com.xl.util;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

/**
 * @brief the settings loaded once from xl.properties at the class path root;
 * a missing file gives empty properties. Logger reads this in its static block,
 * so nothing here logs through Logger.
 */
public class DefaultProperties implements XLProperties
{
	/**
	 * The instance is created eagerly at class load, so the file is read exactly once.
	 */
	private static final DefaultProperties instance = new DefaultProperties();

	private final Properties props = new Properties();

	protected DefaultProperties()
	{
		try(InputStream is = DefaultProperties.class.getResourceAsStream("/" + CommonPropertiesConst.PROPERTIES_FILENAME))
		{
			if( is != null )
			{
				// A file that fails to load leaves only the properties read before the failure.
				this.props.load(is);
			}
		}
		catch(Exception ex)
		{
			// log to stderr and continue;
			ex.printStackTrace();
		}
	}

	public static DefaultProperties getInstance()
	{
		return DefaultProperties.instance;
	}

	@Override
	public String getPropertyString(String propName)
	{
		return this.props.getProperty(propName);
	}

	@Override
	public boolean isPropertyDefined(String propName)
	{
		// True even when the value is an empty string.
		return this.props.containsKey(propName);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Iterator getProps()
	{
		// The iterator holds only the names, as Strings.
		return this.props.stringPropertyNames().iterator();
	}
}
