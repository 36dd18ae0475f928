package com.briveren.server.log;

import com.briveren.server.exception.ApplicationException;
import com.briveren.server.exception.NonFatalException;
import com.briveren.server.globals.Constants;
import com.briveren.server.globals.Variables;
import com.briveren.server.io.FileOutput;
import com.briveren.server.io.PropertiesFileHandeler;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

public class Logger
{

	//Object references
	private static FileOutput logFile = null; 
	private static PropertiesFileHandeler errorMessages = null;

	/**
	 * SimpleDateFormat is not thread-safe; these are used only from synchronized methods or their
	 * helpers.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat ("MM-dd-yyyy");
	private static SimpleDateFormat stf = new SimpleDateFormat ("dd-HH:mm:ss");
	
	private static String fileSep = System.getProperty("file.separator");
	
	/**
	 * Built once at class load from Variables.currentDir, so that value must be set before Logger
	 * is first touched.
	 */
	public static String defaultFileName = new String (Variables.currentDir + fileSep + "Logs" + fileSep + Constants.loggerFileName);
	public static String defaultErrorMessageFile = new String ("errormsg.txt");
	
	//Message levels
	public final static int INFO = 0;
	public final static int DEBUG = 1;
	public final static int WARNING = 2;
	public final static int FATAL = 3;
	
	//Level names
	private static String[] levelName = new String[] {"[Info]", "[Debug]", 
										"[Warning]", "[Fatal]"};
	//Level numbers
	private static int[] levelNumber = new int[] {2, 3, 5, 7};
	
	/**
	 * Shared state: set by getExceptionLine and read by the message, cause and resolution lookups,
	 * so those must run right after it for the same message. All callers are synchronized for this
	 * reason.
	 */
	private static String errorKey = "";
	
	// A level is logged when its number divides this value; the product enables all levels
	private static int messageLevel = (levelNumber[INFO] * levelNumber[DEBUG] *
										levelNumber[WARNING] * levelNumber[FATAL]);

	//*************************************************************************************************************
		/**
			* Opens the log file and starts a new session in it. A log file last modified on an
			* earlier day is renamed with its date stamp first.
			* Throws a non-fatal exception if the log file cannot be prepared.
		  **/
	public static synchronized void setLogFile
				(String logFileName, String messageFile,int level ) throws NonFatalException 
		{
			if(messageFile!=null)
				defaultErrorMessageFile = messageFile;
			if (logFileName != null) 
				defaultFileName = logFileName;
			// Only positive values replace the level product; zero or a negative value keeps the
			// current setting.
			if (level > 0) 
				messageLevel = level;
			// A log file opened before is closed; logFile stays null until the new one is open.
			if (logFile != null) 
			{
				logFile.close();
				logFile = null;
			}
			File f=new File (defaultFileName);
			if (f == null) throw new NonFatalException("Could not create a new File for logging errors.");
			
			if (f.exists())
			{
				String datestamp = sdf.format (new Date(f.lastModified()));
				// A file last modified today is appended to; any earlier file is rotated aside so
				// each day starts a fresh log.
				if (datestamp.equals(sdf.format (new Date())))
				{
					try 
					{
						logFile = new FileOutput(defaultFileName, true);
						if (logFile == null) throw new NonFatalException("Could not open " + defaultFileName + " for writing.");
					} 
					catch(ApplicationException ae) 
					{ 
						throw new NonFatalException("Could not open " + defaultFileName + " for writing."); 
					}
				} 
				else 
				{
					// Splits at the last dot of the file name; a name without one gets the stamp
					// at its end. For example "Logs/error.log" with stamp "03-14-2024" becomes
					// "Logs/error03-14-2024.log".
					int extDot = defaultFileName.lastIndexOf(".");
					if (extDot <= defaultFileName.lastIndexOf(fileSep)) extDot = defaultFileName.length();
					String fn = defaultFileName.substring(0, extDot);
					String ext = defaultFileName.substring(extDot, defaultFileName.length());
					String fn2 = fn + datestamp + ext;
					File f2 = new File (fn2);
					if (f2 == null) throw new NonFatalException("Could not create old error log file.");	
					if(f.renameTo(f2) == false) throw new NonFatalException("Error renaming the old error log file.");
					try 
					{ 	
						logFile = new FileOutput(defaultFileName, true); 
					}
					catch (ApplicationException ae) 
					{ 
						throw new NonFatalException("Could not open " + defaultFileName + " for writing.");
					}
				}
			} 
			else 
			{
				try 
				{	
					logFile = new FileOutput(defaultFileName, true); 
				}
				catch (ApplicationException ae)	
				{ 
					System.out.println("\n\n==========================================================================");
					System.out.println("\n" + getTime() + ": New Session Started on " + sdf.format(new Date()));
					System.out.println("\n--------------------------------------------------------------------------\n");
					throw new NonFatalException("Could not open " + defaultFileName + 	" for writing.");
				}
			}
				try 
				{
					// Marks each session start so runs appended to the same daily file can be told
					// apart.
					logFile.writeln("");
					logFile.writeln("");
					logFile.writeln("==========================================================================");
					logFile.writeln(getTime() + ": New Session Started on " + sdf.format(new Date()));
					logFile.writeln("--------------------------------------------------------------------------");
				} 
				catch(ApplicationException ae) 
				{
					System.out.println("\n\n==========================================================================");
					System.out.println("\n" + getTime() + ": New Session Started on " + sdf.format(new Date()));
					System.out.println("\n--------------------------------------------------------------------------\n");
					throw new NonFatalException("Could not open " + defaultFileName + 	" for writing.");							
				}
			
			try
			{
				errorMessages = new PropertiesFileHandeler(defaultErrorMessageFile);
			}
			catch (NonFatalException nfe)
			{
			}
			// Reported only after the file is open, since log would otherwise try to open it
			// again.
			if (messageFile == null) 
			{
				Logger.log("ErrorMessage file name not found, using default value", WARNING);
				
			}
			if (logFileName == null) 
			{	
				Logger.log("ErrorLog file name not found, using default value", WARNING);
			}
		  Logger.log("Logger file ready", DEBUG);
	}
	
	//Utility routine
	public static String getLogFileName () { return defaultFileName; }
	
	//***************************************************************************************
	 /**
	  * Writes a message to the log file if the level is enabled; falls back to the console
	  * when the log file cannot be written.
	  * @param msg the message text
	  * @param level the message level
	  */
	 public static synchronized void log (String msg, int level) 
	 {
			// Enabled levels are encoded as a product of distinct primes (2, 3, 5, 7); a level is
			// on when its prime divides messageLevel. For example 35 enables only WARNING and
			// FATAL. A level above FATAL indexes past levelNumber before the clamp below runs.
			if (messageLevel % levelNumber[level] != 0) return;
			if (level > (levelName.length - 1))
				level = levelName.length - 1;
				try 
				{
					if (logFile == null)
					{
				   		// Opens the log lazily on first use with the current defaults; setLogFile
				   		// then logs through this method again, which re-enters safely because the
				   		// lock is reentrant and logFile is already set.
				   		Logger.setLogFile(defaultFileName,defaultErrorMessageFile, messageLevel);
					}
			
					String s = null; 
					// A message with a known id is written as id, message, cause and resolution
					// lines followed by a blank line; others as one timestamped line.
					if ((s = getExceptionLine(msg, levelName[level])) == null)
					{
						logFile.writeln(getTime() + ": " + levelName[level] + " :" + msg);
					} 
					else 
					{	
						logFile.writeln(s);
						if ((s = getMessageLine(msg)) != null) logFile.writeln(s);
						if ((s = getCauseLine(msg)) != null) logFile.writeln(s);
						if ((s = getResolutionLine(msg)) != null) logFile.writeln(s);
						logFile.writeln("");
					}
				}
				catch (ApplicationException ae) 
				{
					// Falls back to the console so the message is not lost when the file cannot be
					// written or opened.
					System.out.println("\n" + getTime() + ": " + levelName[level] + " :" + msg);
				} 
				catch (NonFatalException f)	
				{ 
					System.out.println("\n" + getTime() + ": " + levelName[level] + " :" + msg); 
				}
	 }

		
	/** Gets the message in a formated look
	* @param msg the message text, optionally starting with a message id followed by ':'
	* @param level the level name
	* @return String        - a formatted string
		*/
public static synchronized String getMessage(String msg, String level)
{
	String s;
	// Same layout as log, returned as text instead of written; unknown ids return the message
	// unchanged.
	if ((s = getExceptionLine(msg, level)) == null) return(new String(msg));
		StringBuffer sb = new StringBuffer (s);
		sb.append("\n");
		if ((s = getMessageLine(msg)) != null) 
		{ 
			sb.append(s); sb.append("\n");
		}
		if ((s = getCauseLine(msg)) != null) 
		{
			sb.append(s); sb.append("\n"); 
		}
		if ((s = getResolutionLine(msg)) != null) 
		{ 
			sb.append(s); sb.append("\n"); 
		}
	return(sb.toString());
}
		
	public static PrintWriter getWriter(){
		// Requires the log file to have been opened first.
		return( logFile.getWriter() );
	}
	
//*************************************************************************************************************	
		/**
			* Returns the current time formatted for log lines.
		**/
	private static String getTime(){
		return( stf.format( new Date() ) );
	}
	
//*************************************************************************************************************
		/**
			* Returns the exception id line if the message starts with a known message id,
			* otherwise null. Remembers the id for the following lines.
			*
			* @param 	msg is a String
			* @param	level is the level name
		**/
	private static String getExceptionLine
		( String msg, String level )
	{
		// Without a loaded message table every message is written as a plain single line.
		if ((errorMessages == null) || (msg == null) || (msg.length() == 0)) return(null);
		StringTokenizer st = new StringTokenizer (msg, ":");
		if (st.hasMoreTokens() == false) return(null);
		// The text before the first ':' is taken as the message id; only an id found in the table
		// produces the multi-line layout.
		String s = st.nextToken();
		try {
			if (errorMessages.getValue(s) == null) return(null);
			errorKey = s;
			return( getTime() + ": " + level + " :" + ("Exception ID: " + s) );
		} catch (ApplicationException ae) { Logger.log(ae.getMessage(), WARNING); return(null); }
	}
	
//*************************************************************************************************************	
		/**
			* This method returns a string that contains the exception message.
			*
			* @param 	msg is a String
		**/
	private static String getMessageLine (String msg) 
	{ 	
		StringTokenizer st = new StringTokenizer (msg, ":");
		// Skips the id; only the text between the first and second ':' is appended to the table
		// message, so later ':' segments are dropped.
		st.nextToken();
		
		try {
			String s = errorMessages.getValue(errorKey);
			
			if (s == null) return(null);
			if (st.hasMoreElements())
				return( "Message   : " + s + "" + st.nextToken()); 
			else
				return( "Message   : " + s + "");
		
		} catch (ApplicationException ae) { Logger.log(ae.getMessage(), WARNING); return(null); }
		
	}
	
//*************************************************************************************************************	
		/**
			* This method returns a string that contains the cause of an exception
		**/
	private static String getCauseLine (String msg) 
	{ 
		try { 
			// Cause and resolution texts are stored under the id with "C" and "R" appended.
			String s = errorMessages.getValue(errorKey+"C");
			
			if (s == null) return(null);
			return( "Cause     : " + s );
			
		} catch (ApplicationException ae) { Logger.log(ae.getMessage(), WARNING); return(null); }		
	}

		/**
			* This method returns a string that contains the resolution of an exception
		**/
	private static String getResolutionLine (String msg) 
	{ 
		try { 
			String s = errorMessages.getValue(errorKey+"R");
			
			if (s == null) return(null);
			return( "Resolution: " + s );
			
		} catch (ApplicationException ae) { Logger.log(ae.getMessage(), WARNING); return(null); }
	}
}
