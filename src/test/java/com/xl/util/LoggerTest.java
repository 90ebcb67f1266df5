/*
 * Logs through a Logger, then reads back target/xl-test.log to check both property dumps, the
 * Debug level and the bracketed tag prefix.
 */
package com.xl.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * Logging as the tests' xl.properties sets it: on, at Debug, into target/xl-test.log, with both
 * dumps.
 */
public class LoggerTest {

	@Test
	public void logsAsXlPropertiesSays() throws Exception {

		Logger log = new Logger("LoggerTest");
		log.debug("a debug line");
		log.trace("a trace line");

		// Read after both calls, so both lines are expected to be in the file by then.
		String text = new String(Files.readAllBytes(Paths.get("target/xl-test.log")), "UTF-8");
		assertTrue(text.contains("System.properties entries: "));
		assertTrue(text.contains("xl.properties entries: "));
		assertTrue(text.contains("key:com.xl.util.Logger.logLevel; value:Debug"));
		assertTrue(text.contains("[LoggerTest]a debug line"));
		// Trace sits below Debug, so this line must be filtered out.
		assertFalse(text.contains("a trace line"));
	}
}
