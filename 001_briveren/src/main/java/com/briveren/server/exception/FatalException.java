package com.briveren.server.exception;

/**
 * Checked exception with a message only; no underlying cause kept.
 */
public class FatalException extends Exception {
	public FatalException(String msg) {
		super(msg);
	}
}
