package com.xl.util;

/**
 * @brief interface s for trace output;
 * 
 */
public interface TracerOutput
{
    /**
     * @brief print a message with a line separator;
     * 
     * @param s
     * message string;
     */
    public void println(String s);

    /**
     * @brief print a message with no trailing line separator;
     * 
     * @param s
     * message string;
     */
    public void print(String s);
    
	/**
	 * @brief print exception stack trace to log;
	 * 
	 * @param e
	 */
	public void print(Exception e);


    /**
     * @brief flush;
     */
    public void flush();
}
