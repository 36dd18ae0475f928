package com.briveren.pubmed.util;

import com.briveren.server.exception.ApplicationException;
import com.briveren.server.exception.NonFatalException;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * This class provides support for logging of messages
 *
 */

public class Logger {

	// private members 
	private static FileOutput logFile = null;
	/**
	 * Stays null when the error message file cannot be loaded, in which case messages are logged
	 * as plain text.
	 */
	private static PropertiesFileHandler errorMessages = null;
	private static SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
	private static SimpleDateFormat stf = new SimpleDateFormat("HH:mm:ss");

	// public members
	public static String defaultFileName = new String(Constants.todayPath + "\\ErrorLog.txt");
	public static String defaultErrorMessageFile = new String("errormsg.txt");

	// Information levels

	/**
	 * Informational level message
	 */
	public static final int INFO = 0;

	/**
	 * Debug level message
	 */
	public static final int DEBUG = 1;

	/**
	 * Warning level message
	 */
	public static final int WARNING = 2;

	/**
	 * Fatal level message
	 */
	public static final int FATAL = 3;

	// Prefixes for information levels
	private static String[] levelName = { "[Info]", "[Debug]", "[Warning]", "[Fatal]" };

	// Prime factors for information levels; a level is logged when messageLevel is divisible by its factor
	private static int[] levelNumber = { 2, 3, 5, 7 };

	// KEY used in error messages
	private static String errorKey = "";

	//Message Level
	private static int messageLevel = 70;

	/**
	 * Sets the log file and the level that messages have to meet in order to be written to the log file
	 *  
	 * @param fileName File to use for logging
	 * @param errorFile File holding the error messages
	 * @param msgLevel Value indicating what type of messages should be logged
	 */
	public static synchronized void setLogFile(String fileName, String errorFile, int msgLevel)
			throws NonFatalException {

		if (errorFile != null) {
			defaultErrorMessageFile = errorFile;
		}

		if (fileName != null) {
			defaultFileName = fileName;
		}

		// Zero or negative keeps the previous level, so the filter cannot be disabled this way.
		if (msgLevel > 0) {
			messageLevel = msgLevel;
		}

		File log = new File(defaultFileName);

		if (log == null) {
			throw new NonFatalException("Could not create a new File for logging errors.");
		}
		// A file opened before, by an earlier call or a lazy log call, is closed first
		if (logFile != null)
			logFile.close();
		// A log written on an earlier day is renamed with that date so each day starts a fresh
		// file.
		if (log.exists()) {
			log.lastModified();
			String mod_date = sdf.format(new Date(log.lastModified()));
			String today_date = sdf.format(new Date());
			if (mod_date.equals(today_date)) {
				try {
					logFile = new FileOutput(defaultFileName, true);
					if (logFile == null)
						throw new NonFatalException("Could not open " + defaultFileName
								+ " for writing.");
				} catch (ApplicationException e) {
					throw new NonFatalException("Could not open " + defaultFileName
							+ " for writing.");
				}
			} else {
				// Keep the log of an earlier day under a dated name, the date put before the extension
				// of the file name, or at its end when it has none
				int index = defaultFileName.lastIndexOf(".");
				if (index < defaultFileName.length() - log.getName().length())
					index = defaultFileName.length();
				String prefix = defaultFileName.substring(0, index);
				String ext = defaultFileName.substring(index, defaultFileName.length());
				String old_log = prefix + mod_date + ext;
				File f = new File(old_log);
				if (f == null)
					throw new NonFatalException("Could not create old error log file.");

				// The rename result is ignored; if it fails, today's session is appended to the
				// old file.
				log.renameTo(f);
				try {
					logFile = new FileOutput(defaultFileName, true);
					if (logFile == null)
						throw new NonFatalException("Could not open " + defaultFileName
								+ " for writing.");
				} catch (ApplicationException e) {
					throw new NonFatalException("Could not open " + defaultFileName
							+ " for writing.");
				}
			}
		} else {
			try {
				logFile = new FileOutput(defaultFileName, true);
			} catch (ApplicationException e) {
				System.out.println("\n\n==========================================================================");
				System.out.println("\n" + getTime() + ": New Session Started on " + sdf.format(new Date()));
				System.out.println("\n--------------------------------------------------------------------------\n");
				throw new NonFatalException("Could not open " + defaultFileName
						+ " for writing.");
			}
		}

		try {
			logFile.writeln("");
			logFile.writeln("");
			logFile.writeln("==========================================================================");
			logFile.writeln(getTime() + ": New Session Started on " + sdf.format(new Date()));
			logFile.writeln("--------------------------------------------------------------------------");
		} catch (ApplicationException e) {
			System.out.println("\n\n==========================================================================");
			System.out.println("\n" + getTime() + ": New Session Started on " + sdf.format(new Date()));
			System.out.println("\n--------------------------------------------------------------------------\n");
			throw new NonFatalException("Could not open " + defaultFileName
					+ " for writing.");
		}

		try {
			// A missing message file is tolerated; getExceptionLine then returns null and codes
			// print as given.
			errorMessages = new PropertiesFileHandler(defaultErrorMessageFile);
		} catch (NonFatalException e) {
		};
		if ((errorFile == null) && (fileName == null)) {
			Logger.log("ErrorLog file name not found, using default value", WARNING);
		}
		Logger.log("Logger file ready", DEBUG);
	}

	/**
	 * Returns the name of the current log file
	 * 
	 * @return String File name 
	 */
	public static String getLogFileName() {
		return defaultFileName;
	}

	/**
	 * Closes the current log file. Only to be used when the class is about to be released.
	 */
	public static void closeFile() {
		if (logFile != null)
			logFile.close();
	}

	/**
	 * Logs a message to the log file
	 * 
	 * @param msg Message to log
	 * @param msgLevel Level of the message    
	 */
	public static synchronized void log(String msg, int msgLevel) {
		// User doesn't want to this kind of message
		if ((messageLevel % levelNumber[msgLevel] != 0)) {
			return;
		}

		if (msgLevel > levelName.length - 1) {
			msgLevel = levelName.length - 1;
		}

		try {
			// Lazy init: the first log call opens the default file, which in turn logs through
			// this method.
			if (logFile == null)
				setLogFile(defaultFileName, defaultErrorMessageFile, messageLevel);

			String exceptLine = getExceptionLine(msg, levelName[msgLevel]);
			// Null means the text is not a known message id, so it is written as one plain line.
			if (exceptLine == null) {
				logFile.writeln(getTime() + ": " + levelName[msgLevel] + " :" + msg);
			} else {
				logFile.writeln(exceptLine);

				String msgLine = getMessageLine(msg);
				if (msgLine != null) {
					logFile.writeln(msgLine);
				}
				String causeLine = getCauseLine(msg);
				if (causeLine != null) {
					logFile.writeln(causeLine);
				}
				String resolLine = getResolutionLine(msg);
				if (resolLine != null) {
					logFile.writeln(resolLine);
				}

				logFile.writeln("");
			}
		} catch (ApplicationException e) {
			// If the file cannot be written, the message falls back to standard output rather than
			// being lost.
			System.out.println("\n" + getTime() + ": " + levelName[msgLevel] + " :" + msg);
		} catch (NonFatalException e) {
			System.out.println("\n" + getTime() + ": " + levelName[msgLevel] + " :" + msg);
		}

	}

	/**
	 * Builds the full text for a message code from the error messages file,
	 * or returns the code itself when it is not a known message id.
	 *
	 * @param msgCode Message code to look up
	 * @param level One of the Levels available
	 * @return formatted message
	 */
	public static synchronized String getMessage(String msgCode, String level) {
		String exceptLine = getExceptionLine(msgCode, level);
		if (exceptLine == null) {
			return new String(msgCode);
		} else {
			StringBuffer buffer = new StringBuffer(exceptLine);
			buffer.append("\n");
			String msgLine = getMessageLine(msgCode);
			if (msgLine != null) {
				buffer.append(msgLine);
				buffer.append("\n");
			}
			String causeLine = getCauseLine(msgCode);
			if (causeLine != null) {
				buffer.append(causeLine);
				buffer.append("\n");
			}
			String resolLine = getResolutionLine(msgCode);
			if (resolLine != null) {
				buffer.append(resolLine);
				buffer.append("\n");
			}

			return buffer.toString();
		}
	}

	/**
	 * Returns the writer of the log file
	 * 
	 * @return PrintWriter Print Writer for the log file
	 */
	public static PrintWriter getWriter() {
		return logFile.getWriter();
	}

	// Returns the current time
	private static String getTime() {
		return stf.format(new Date());
	}

	// Returns the Exception line 
	// Also sets the Error Key
	private static String getExceptionLine(String msgCode, String level) {
		if (errorMessages == null) {
			return null;
		}
		if (msgCode == null) {
			return null;
		}
		if (msgCode.length() == 0) {
			return null;
		}

		StringTokenizer st = new StringTokenizer(msgCode, ":");
		if (st.hasMoreTokens()) {
			String msgId = st.nextToken();
			try {
				String value = errorMessages.getValue(msgId);
				if (value == null) {
					return null;
				} else {
					// Shared static state read by the message, cause and resolution lookups; they
					// are only correct right after this call.
					errorKey = msgId;
					return getTime() + ": " + level + " :Exception ID: " + msgId;
				}
			} catch (ApplicationException e) {
				log(e.getMessage(), WARNING);
				return null;
			}
		}
		return null;
	}

	// Returns the message line
	private static String getMessageLine(String msgCode) {
		StringTokenizer st = new StringTokenizer(msgCode, ":");
		// Skips the id so any text after the first ':' is appended to the stored message.
		st.nextToken();
		try {
			String value = errorMessages.getValue(errorKey);
			if (value == null) {
				return null;
			} else {
				return new StringBuffer("Message   : ").append(value).append("").append(
						(st.hasMoreElements() ? st.nextToken("").substring(1) : "")).toString();
			}
		} catch (ApplicationException e) {
			log(e.getMessage(), WARNING);
			return null;
		}
	}

	// Returns the cause line
	private static String getCauseLine(String msgCode) {
		try {
			// Cause and resolution texts live under the id with a C or R suffix, e.g. IO0001C and
			// IO0001R.
			String value = errorMessages.getValue(errorKey + "C");
			if (value == null) {
				return null;
			} else {
				return new StringBuffer("Cause     : ").append(value).toString();
			}
		} catch (ApplicationException e) {
			log(e.getMessage(), WARNING);
			return null;
		}
	}

	// Returns the resolution line
	private static String getResolutionLine(String msgCode) {
		try {
			String value = errorMessages.getValue(errorKey + "R");
			if (value == null) {
				return null;
			} else {
				return new StringBuffer("Resolution: ").append(value).toString();
			}
		} catch (ApplicationException e) {
			log(e.getMessage(), WARNING);
			return null;
		}
	}
}
