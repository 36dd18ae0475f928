package com.briveren.server.record;

import com.briveren.server.globals.Constants;
import com.briveren.server.globals.Variables;

/**
 * One row of a table, written as one loader line.
 */
public class Record {

	/**
	 * One buffer per column, filled by appending; resetAllFields empties them in place.
	 */
	public StringBuffer[] fields;
	private int[] m_precision;

	public Record(int noOfColumns, int[] precision) {
		fields = new StringBuffer[noOfColumns];
		for (int i = 0; i < noOfColumns; i++)
			fields[i] = new StringBuffer();
		// Indexed like fields. A precision of 0 or less means no cut; with 5, "ABCDEFG" is written
		// "ABCDE".
		m_precision = precision;
	}

	public void resetAllFields() {
		for (int i = 0; i < fields.length; i++)
			fields[i].setLength(0);
	}

	/**
	 * The fields joined by the column separator, each cut to its column's precision. Callers add
	 * the newline.
	 */
	public String toString() {
		StringBuffer line = new StringBuffer();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0)
				line.append(Constants.columnSeparator);
			// A null column value appended to a field reads "null": it is written as a null, \N
			// for mysqlimport and an empty field for SQL*Loader.
			if (fields[i].toString().equals("null"))
				line.append(Variables.dbIdentifier.equals("Mysql") ? "\\N" : "");
			else if (m_precision[i] > 0 && fields[i].length() > m_precision[i])
				line.append(fields[i].substring(0, m_precision[i]));
			else
				line.append(fields[i]);
		}
		return line.toString();
	}
}
