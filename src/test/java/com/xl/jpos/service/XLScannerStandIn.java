package com.xl.jpos.service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Runs stubs/scanner.py on the port that jpos.xml names, for the tests.
 */
public class XLScannerStandIn implements AutoCloseable {

	public static final String PORT = "/tmp/xlscanner";

	private final Process process;
	private final OutputStream stdin;
	private final BufferedReader stdout;

	public XLScannerStandIn() throws IOException {

		// Merging stderr into stdout lets readLine also return the script's error messages.
		process = new ProcessBuilder("python3", "stubs/scanner.py", PORT).redirectErrorStream(true).start();
		stdin = process.getOutputStream();
		// ISO-8859-1 maps each byte to one char, so frame bytes pass through unchanged.
		stdout = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.ISO_8859_1));
		// "scanner ready on ..." once the port is there
		readLine();
	}

	/** Scans a label: the stand-in sends it as a frame. */
	public void scan(String frame) throws IOException {

		stdin.write((frame + "\n").getBytes(StandardCharsets.ISO_8859_1));
		stdin.flush();
	}

	/** The next line the stand-in prints, e.g. "command: ..." for what the host wrote. */
	public String readLine() throws IOException {

		return stdout.readLine();
	}

	/** Unplugs the scanner: the stand-in closes the terminal and exits. */
	@Override
	public void close() throws Exception {

		stdin.close();
		process.waitFor();
	}
}
