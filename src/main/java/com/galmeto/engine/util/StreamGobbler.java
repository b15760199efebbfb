package com.galmeto.engine.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * A thread which reads, prints, and stores the output from a specified shell's output
 * 1 open one thread to catch the output from the input stream each time
 * 2 if a string list is handed, the string from the input stream will be added to the list
 */
public class StreamGobbler extends Thread {
	
	/** a string to express the stream source */
    private String shell = null;

    /** a reader based on a shell's output stream */
	private BufferedReader reader = null;
	
	/** a string list to accept items of one shell's output */
	private List<String> writer = null;
	
	/** a listener called with each line of one shell's output */
	private OnLineListener listener = null;

	public interface OnLineListener {
	    public void onLine(String line);
	}
	
	/**
	 * a constructor to provide shell name, the shell's output stream and a line listener
	 */
	public StreamGobbler(String shell, InputStream is, OnLineListener listener) {
	    this.shell = shell;
		// Decodes the stream with the platform default charset, so non-ASCII output depends on the
		// device locale.
		this.reader = new BufferedReader(new InputStreamReader(is));
		this.listener = listener;
	}

	/**
     * a constructor to provide shell name, the shell's output stream and a output string list
     */
    public StreamGobbler(String shell, InputStream is, List<String> writer) {
        this.shell = shell;
        this.reader = new BufferedReader(new InputStreamReader(is));
        this.writer = writer;
    }

    @Override
	public void run() {
		try {
			String line = null;
			// Reads until end of stream; an IOException ends the loop quietly and the reader is
			// still closed below.
			for (;;) {
				line = reader.readLine();
				if (line == null) {
					break;
				}
				Debug.logOutput(String.format("[%s] %s", shell, line));
				// Only one of writer or listener is set by each constructor, so at most one of
				// these branches runs.
				if (writer != null) {
				    writer.add(line);
				}
				
				if (listener != null) {
				    listener.onLine(line);
				}
			}
		} catch (IOException ioe) {
		}
		
		try {
		    reader.close();
		} catch (IOException e) {
		}
	}	
}
