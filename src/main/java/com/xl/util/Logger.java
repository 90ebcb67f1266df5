package com.xl.util;

import java.io.PrintStream;
import java.util.Iterator;

/**
 * @brief A class that logs texts to the configured print stream if trace switch is on;
 */
public class Logger
{
	// log levels
	public enum LogLevel
	{
		/**
		 * The order matters: the getTracerOutput(LogLevel) method compares ordinals, so a level is
		 * printed when it sits at or before the current level, e.g. Info prints Error, Warn and
		 * Info.
		 */
		Error,
		Warn,
		Info,
		Debug,
		Trace,
	};

	/**
	 * singleton pattern;
	 */

	protected Logger()
	{
		this.appendName = false;
		this.tracerName = "";
		// The inner class constructor runs after the field initializers and leaves appendName
		// false because the prefix is empty.
		this.onTracerOutput = new DefaultTracerOutput("", Logger.defaultPrintStream);
	}

	/**
	 * @param name
	 *            add name
	 */
	public Logger(String name)
	{
		// The inner DefaultTracerOutput constructor sets appendName to true when the prefix is
		// non-empty, so the assignments here and in the constructor are made twice.
		if( name == null || name.equals("") )
		{
			this.appendName = false;
			this.tracerName = "";
			this.onTracerOutput = new DefaultTracerOutput("", Logger.defaultPrintStream);
		}
		else
		{
			this.appendName = true;
			this.tracerName = name;
			this.onTracerOutput = new DefaultTracerOutput("[" + name + "]", Logger.defaultPrintStream);
		}
	}

	/**
	 * @param name
	 *            add names
	 * @param ps
	 *            log destination
	 */
	public Logger(String name, PrintStream ps)
	{
		if( name == null || name.equals("") )
		{
			this.appendName = false;
			this.tracerName = "";
			this.onTracerOutput = new DefaultTracerOutput("", ps);
		}
		else
		{
			this.appendName = true;
			this.tracerName = name;
			this.onTracerOutput = new DefaultTracerOutput("[" + name + "]", ps);
		}
	}

	/*
	 * @brief singleton pattern; we don't use synchronized here;
	 */
	public static Logger getInstance()
	{
		// This returns the instance created in the static block; it is only null if that block has
		// not finished, for example when a call is made from inside logProperties during class
		// init.
		return Logger.instance;
	}

	/**
	 * @brief set log level;
	 */
	public void setLogLevel(LogLevel level)
	{
		this.logLevel = level;
	}

	/**
	 * @brief get current log level;
	 */
	public LogLevel getLogLevel()
	{
		return this.logLevel;
	}

	/**
	 * @brief write text to logger;
	 * @param s
	 *            text to print;
	 */
	public void error(String s)
	{
		this.getTracerOutput(LogLevel.Error).println(s);
	}

	/**
	 * This prints the stack trace to both the configured stream and System.err.
	 */
	public void error(Exception e)
	{
		this.getTracerOutput(LogLevel.Error).print(e);
	}

	public void warn(String s)
	{
		this.getTracerOutput(LogLevel.Warn).println(s);
	}
	public void info(String s)
	{
		this.getTracerOutput(LogLevel.Info).println(s);
	}
	public void debug(String s)
	{
		this.getTracerOutput(LogLevel.Debug).println(s);
	}
	public void trace(String s)
	{
		this.getTracerOutput(LogLevel.Trace).println(s);
	}

	/**
	 * @brief write system properties to logger;
	 */
	public void logProperties()
	{
		try
		{
			// This checks only the on switch and ignores logLevel, so system properties are
			// printed at any level while the tracer is on.
			TracerOutput log = this.getTracerOutput();

			log.println("System.properties entries: ");
	
			int i = 0;
			for(@SuppressWarnings("rawtypes")
			Iterator it = System.getProperties().keySet().iterator(); it.hasNext();)
			{
				String propName = it.next().toString();
				log.println("(" + i++ + ")" + "key:" + propName + "; value:" + System.getProperties().getProperty(propName));
			}

			log.flush();
		}
		catch(Exception ex)
		{
			// log and continue;
			ex.printStackTrace();
		}
	}

	public void logOptions()
	{
		try
		{
			TracerOutput log = this.getTracerOutput();

			log.println("xl.properties entries: ");
	
			// This reads the property store again rather than a cached copy; an exception thrown
			// here is printed and otherwise swallowed.
			XLProperties options = DefaultProperties.getInstance();
	
			int i = 0;
			for(@SuppressWarnings("rawtypes") Iterator it = options.getProps(); it.hasNext();)
			{
				String propName  = it.next().toString();
				String propValue = options.getPropertyString(propName);
				log.println("(" + i++ + ")" + "key:" + propName + "; value:" + propValue);
			}

			log.flush();
		}
		catch(Exception ex)
		{
			// log and continue;
			ex.printStackTrace();
		}
	}

	public void flush()
	{
		this.getTracerOutput().flush();
	}

	/**
	 * @brief turn on/off tracer;
	 */
	public void setOn(boolean on)
	{
		this.tracerOn = on;
	}

	/**
	 * @brief check if trace is on;
	 * @return on or off;
	 */
	public boolean isOn()
	{
		return this.tracerOn;
	}

	public String getName()
	{
		return this.tracerName;
	}

	/**
	 * @brief control if name is appended before trace string;
	 * @param bAppend
	 *            yes-> append name
	 */
	public void setAppendName(boolean bAppend)
	{
		this.appendName = bAppend;
	}

	/**
	 * @brief check if name is appended before trace string;
	 * @return true: yes, name appended;
	 */
	public boolean isAppendName()
	{
		return this.appendName;
	}

	/**
	 * @brief get a hex string from a byte array;
	 * 
	 * @param buf
	 *            the byte array;
	 * @param len
	 *            length of the array;
	 * @return a string representing hex of the byte array;
	 */
	public static String bytes2HexString(byte[] buf, int len)
	{
		// Each byte becomes " 0xHH", e.g. {1, -1} with len 2 gives " 0x01 0xFF"; len must not
		// exceed buf.length or an index exception is thrown.
		String hexString = "";
		// append hex string of each bytes
		for(int i = 0; i < len; i++)
		{
			hexString += String.format(" 0x%02X", buf[i]);
		}
	
		return hexString;
	}
	/**
	 * print helpers using the logger's current log level;
	 */
	protected void println(String s) 
	{
		this.getTracerOutput(this.logLevel).println(s);
	}
	protected void println(Object obj) 
	{
		// A null obj throws NullPointerException here rather than printing "null".
		this.getTracerOutput(this.logLevel).println(obj.toString());
	}
	protected void print(String s) 
	{
		this.getTracerOutput(this.logLevel).print(s);
	}
	protected void print(Object obj) 
	{
		this.getTracerOutput(this.logLevel).print(obj.toString());
	}
	protected void print(Exception e) 
	{
		this.getTracerOutput(this.logLevel).print(e);
	}

	/**
	 * inner class DefaultTraceOutput;
	 */
	class DefaultTracerOutput implements TracerOutput
	{
		/**
		 * Prefix flags write to the enclosing Logger's appendName field, so building an output
		 * changes how that Logger prints.
		 */
		public DefaultTracerOutput()
		{
			this.prefix = "";
			Logger.this.appendName = false;
		}

		public DefaultTracerOutput(String s)
		{
			if( s == null )
			{
				this.prefix = "";
			}
			else if( s.equals("") )
			{
				this.prefix = "";
			}
			else
			{
				this.prefix = s;
				Logger.this.appendName = true;
			}
		}

		public DefaultTracerOutput(String s, PrintStream pStream)
		{
			this(s);
			this.printStream = pStream;
		}

		public String getPrefix()
		{
			return this.prefix;
		}

		public void close()
		{
			this.getPrintStream().close();
		}

		@Override
		public void println(String s)
		{
			// The prefix is printed only while the owning Logger has appendName set, so
			// setAppendName(false) hides it without rebuilding the output.
			this.getPrintStream().println((Logger.this.appendName ? this.prefix : "") + s);
		}

		@Override
		public void print(String s)
		{
			this.getPrintStream().print((Logger.this.appendName ? this.prefix : "") + s);
		}

		@Override
		public void print(Exception e)
		{
			if(Logger.this.appendName)
			{
				this.getPrintStream().println("<" + this.prefix +">");
				System.err.println("<" + this.prefix +">");
			}
			
			e.printStackTrace(this.getPrintStream());
			e.printStackTrace(System.err);
			
			if(Logger.this.appendName)
			{
				this.getPrintStream().println("</" + this.prefix +">");
				System.err.println("</" + this.prefix +">");
			}
			
		}

		@Override
		public void flush()
		{
			this.getPrintStream().flush();
		}

		protected PrintStream getPrintStream()
		{
			return this.printStream;
		}

		protected void setPrintStream(PrintStream pStream)
		{
			this.printStream = pStream;
		}

		/**
		 * Data members;
		 */
		protected String prefix = "";
		/**
		 * When the one-argument constructor is used, output defaults to System.err, because
		 * printStream is never set.
		 */
		protected PrintStream printStream = System.err;
	}

	/**
	 * These initializers copy the static defaults, so a Logger created before the static block
	 * assigns them would see the declared values.
	 */
	private boolean tracerOn = Logger.defaultDebugOn;
	private LogLevel logLevel = Logger.defaultLogLevel;
	private String  tracerName = "";
	private boolean appendName = true;

	private static Logger instance = null;
	
	/** 
	 * configurable through xl.properties;
	 */
	protected static Boolean   defaultDebugOn              = false;
	protected static LogLevel  defaultLogLevel             = LogLevel.Info;
	protected static PrintStream defaultPrintStream        = System.out;
	
	/**
	 * configurable only from inside our jar;
	 */
	private boolean     isCustomTracerOutput = false;
	private TracerOutput onTracerOutput    = null; 
	// discards all output while the tracer is off or the level is filtered out
	private TracerOutput  offTracerOutput = new TracerOutput()
			{
				public void close() {};
				public String getPrefix() {return "";};
				@Override
				public void print(Exception e) {};
				@Override
				public void println(String s) {};
				@Override
				public void print(String s) {};
				@Override
				public void flush() {};
			};

	private TracerOutput getTracerOutput()
	{
		return this.isOn() ? this.onTracerOutput : this.offTracerOutput;
	}
	

	private TracerOutput getTracerOutput(LogLevel logLevel)
	{
		return this.isOn() && (this.logLevel.compareTo(logLevel) >= 0) ? this.onTracerOutput : this.offTracerOutput;
	}

	void setTracerOutput(TracerOutput tracerOutput)
	{
		// Installing a custom output also turns the tracer on.
		this.tracerOn = true;
		this.isCustomTracerOutput = true;
		this.onTracerOutput = tracerOutput;
	}

	
	
	static
	{
		// singleton
		Logger.instance = null;

		// don't throw unexpected exception out there; since we are in static block; just print it;
		XLProperties props = DefaultProperties.getInstance();

		// This is true only when the value equals "TRUE" with case ignored; an absent property
		// leaves the tracer off.
		Logger.defaultDebugOn    = props.isPropertyDefined(CommonPropertiesConst.LOGGER_ON_PROP_NAME) && props.getPropertyString(CommonPropertiesConst.LOGGER_ON_PROP_NAME).equalsIgnoreCase(CommonPropertiesConst.TRUE_PROP_VALUE);

		try
		{
			if(props.isPropertyDefined(CommonPropertiesConst.LOGGER_LOGLEVEL_PROP_NAME))
			{
				// valueOf is case sensitive and must match a constant exactly, such as "Debug"; an
				// unknown name throws, the trace is printed, and Info is kept.
				Logger.defaultLogLevel = LogLevel.valueOf(props.getPropertyString(CommonPropertiesConst.LOGGER_LOGLEVEL_PROP_NAME));
			}
		}
		catch(Exception ex)
		{
			// log to stderr and continue;
			ex.printStackTrace();
		}
		
		// out file;
		if(props.isPropertyDefined(CommonPropertiesConst.LOGGER_OUTFILE_PROP_NAME))
		{
			String logFile = props.getPropertyString(CommonPropertiesConst.LOGGER_OUTFILE_PROP_NAME);

			// on windows, optionally place the log file in the temp directory;
			String os = System.getProperty("os.name").toUpperCase();
			// The temp directory is joined with no separator, so the file name must supply one if
			// the tmpdir value lacks a trailing separator.
			if(os.contains("WINDOWS") && props.isPropertyDefined(CommonPropertiesConst.LOGGER_INTMPPATH_PROP_NAME) && props.getPropertyString(CommonPropertiesConst.LOGGER_INTMPPATH_PROP_NAME).equalsIgnoreCase(CommonPropertiesConst.TRUE_PROP_VALUE))
			{
				logFile =  System.getProperty("java.io.tmpdir") + logFile;
			}

			try
			{
				// A file that cannot be opened keeps System.out as the default stream.
				Logger.defaultPrintStream =  new PrintStream(logFile);
			}
			catch(Exception ex)
			{
				// log to stderr and continue;
				ex.printStackTrace();
			}
		}
		
		
		// The defaults must be set before this point, because the constructor captures
		// defaultPrintStream when it creates its output.
		if(Logger.instance == null)
		{
			Logger.instance = new Logger();
	
			if(props.isPropertyDefined(CommonPropertiesConst.LOGGER_LOGSYSTEMPOROPERTIES_PROP_NAME) && props.getPropertyString(CommonPropertiesConst.LOGGER_LOGSYSTEMPOROPERTIES_PROP_NAME).equalsIgnoreCase(CommonPropertiesConst.TRUE_PROP_VALUE))
			{
				Logger.instance.logProperties();
			}
			if(props.isPropertyDefined(CommonPropertiesConst.LOGGER_LOGOPTIONS_PROP_NAME) && props.getPropertyString(CommonPropertiesConst.LOGGER_LOGOPTIONS_PROP_NAME).equalsIgnoreCase(CommonPropertiesConst.TRUE_PROP_VALUE))
			{
				Logger.instance.logOptions();
			}
		}
	}
}
