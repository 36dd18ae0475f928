/*
 * Wraps a file in a buffered PrintWriter, opened at construction, and turns print failures into
 * ApplicationException codes.
 */
package com.briveren.server.io;

import com.briveren.server.exception.ApplicationException;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Provides buffered output to a file through write() and writeln().
 */
public class FileOutput {
	
	private PrintWriter outputFile = null;
	
	public FileOutput(String file, boolean append) throws ApplicationException{
		try {
			// With append true, output goes after the existing content; with false, an existing
			// file is truncated first.
			outputFile = new PrintWriter(new BufferedWriter(new FileWriter(file, append)));
		}
		catch (IOException e) {
			throw new ApplicationException (new StringBuffer().append("IO0001:, ").append(e.getMessage()).toString()); 
		}
	}
	
	public void write(String output) throws ApplicationException{
		if(outputFile == null) throw new ApplicationException ("IO0003:");
		outputFile.print(output);
		// PrintWriter never throws IOException and only sets an error flag, so checkError, which
		// also flushes the buffer, is what surfaces a failed write right away.
		if(outputFile.checkError())
			throw new ApplicationException ("IO0002:");
	}
	
	public void writeln(String output) throws ApplicationException{
		if(outputFile == null) throw new ApplicationException ("IO0003:");
		outputFile.println(output);
		if(outputFile.checkError())
			throw new ApplicationException ("IO0002:");
	}
	
	public void close(){
		outputFile.close();
	}
	
	/**
	 * Text printed through the returned writer skips the checkError checks of write and writeln.
	 */
	public PrintWriter getWriter(){
		return outputFile;
	}
	
	
}
