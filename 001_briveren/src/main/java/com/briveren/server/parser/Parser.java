package com.briveren.server.parser;

/**
 * Parses the downloaded files of one record into loader files.
 */
public abstract class Parser {

	/**
	 * Parses the files of the record the parser was made for.
	 */
	public abstract void run(boolean localFile);

	/**
	 * No caArray client is part of the server, so this does nothing.
	 */
	public void runForCaArray() {
	}
}
