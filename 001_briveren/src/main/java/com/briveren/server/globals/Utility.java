package com.briveren.server.globals;

/**
 * Helper methods used while reading settings.
 */
public class Utility {

	/**
	 * "true", in any letter case, gives true; anything else false.
	 */
	public static boolean toBoolean(String value) {
		// A null value throws NullPointerException, so a missing setting stops the run.
		return value.trim().equalsIgnoreCase("true");
	}
}
