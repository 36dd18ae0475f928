package com.briveren.pubmed.sqlloader;

import com.briveren.server.exception.NonFatalException;
import com.briveren.server.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/*
  * This class will execute Oracle's SQL Loader in a separate process.
  */
  
public class FESqlLoader
{
	/**
	 * Method load
	 * Load data from input file to database table
	 *
	 * @param 	username 			Database user name
	 * @param 	password 		Database password
	 * @param 	databaseName	  	Name of database
	 * @param 	controlFile 		File used to map records to database records 
	 * @param 	dataFile 			file to be loaded to database
	 * @param 	logFile 			SQL loader log file
	 * @param 	badFile 			SQL loader record discard file
	 * @param 	skip 				skip this number of records in data file
	 * @param 	direct 				direct path to database
	 *
	 * @throws 	NonFatalException	NonFatalException
	 * @throws 	IOException			IOException
	 * @return boolean				Flag for any error
	 */	 	

	public boolean load(String username, String password, String databaseName,
						String controlFile, String dataFile, String logFile,
						String badFile, int skip, boolean direct)
						throws 	NonFatalException,
								IOException
	{
		// check the args and open required input files
		checkOptions(username,password,databaseName,controlFile,dataFile,
					 logFile,badFile,skip,direct);
	
		Logger.log("Starting SQL Loader for "+dataFile,Logger.INFO);
		String cmd = "sqlldr "
					+ "userid="
					+ username
					+ "/"
					+ password
					+ "@"
					+ databaseName
					+ " control="
					+ ("\'" + controlFile + "\'")
					+ " data="
					+ ("\'" + dataFile + "\'")
					+ " log="
					+ ("\'" + logFile + "\'")
					+ " bad="
					+ ("\'" + badFile + "\'")
					+ " skip="
					+ skip
					+ " direct="
					+ direct
					+ " ERRORS=0";
		
		// the password is masked in the logged command
		Logger.log("OracleSqlLoader, Executing " + cmd.replace("/" + password + "@", "/******@"),Logger.INFO);
		try
		{
			// The command is split on whitespace by Runtime.exec, so the single quotes are passed
			// as literal characters and a path containing spaces breaks the command.
			Process child = Runtime.getRuntime().exec(cmd);
 		 	BufferedReader stdin = new BufferedReader (new InputStreamReader(child.getInputStream()));
 		 	String line;
	   		// The output is drained to the end so the child cannot block on a full pipe; the
	   		// loop's end also marks when sqlldr has finished. The exit code is not checked, so
	   		// success is judged only from the log file.
	   		while ( (line = stdin.readLine () ) != null)
				;
			stdin.close();
    	}
    	catch (IOException ioe)
			{
		 		Logger.log("DB1004: ",Logger.WARNING);
		 		Logger.log("Exception= "+ioe.getMessage(),Logger.WARNING);
			 	return false;
	    	}

	    	boolean masterStatus = readLogFile(logFile, badFile);

	    	if(true == masterStatus)
				Logger.log("OracleSqlLoader, SqlLoader successfully executed",Logger.INFO);
			else
				Logger.log("OracleSqlLoader, SqlLoader failed",Logger.INFO);
				
			return masterStatus;
 	 }


	/**
	 * Method checkOptions
	 * Check for required options.
	 * 
	 * @param username 		username
	 * @param password 		password of db
	 * @param databaseName 	connect string for db TNS entry
	 * @param controlFile  		fully qualified control file name
	 * @param dataFile 		fully qualified input data file name
	 * @param logFile 		fully qualified log file name
	 * @param badFile 		fully qualified bad file name
	 * @param skip 			number of lines in file to skip - skips specified
	 *  					number of lines
	 *
	 * @throws 	NonFatalException	NonFatalException
	 */	
	 private void checkOptions(	String username, String password, String databaseName,
							 	String controlFile, String dataFile, String logFile,
						 		String badFile, int skip, boolean direct)
						 		throws NonFatalException
	 {
		 	// The trimmed values are local copies and are used only for the checks here; load
		 	// passes the untrimmed strings to sqlldr.
		 	username	= username.trim();
			password 		= password.trim();
			databaseName 	= databaseName.trim();
			controlFile 	= controlFile.trim();
			dataFile		= dataFile.trim();
			logFile 		= logFile.trim();
			badFile 		= badFile.trim();
						
			if(username.length() == 0)
			{
				Logger.log("US1001: Username",Logger.WARNING);
				throw new NonFatalException("OracleSqlLoader, Exception in checkOptions()");
			}

			if(password.length() == 0)
			{
				Logger.log("US1001: Password",Logger.WARNING);
				throw new NonFatalException("OracleSqlLoader, Exception in checkOptions()");
			}

			if(databaseName.length() == 0)
			{
				Logger.log("US1001: Database name",Logger.WARNING);
				throw new NonFatalException("OracleSqlLoader, Exception in checkOptions()");
			}

			if(controlFile.length() == 0)
			{
				Logger.log("US1001: Control File name",Logger.WARNING);
				throw new NonFatalException("OracleSqlLoader, Exception in checkOptions()");
			}

			if(dataFile.length() == 0)
			{
				Logger.log("US1001: Data File name",Logger.WARNING);
				throw new NonFatalException("OracleSqlLoader, Exception in checkOptions()");
			}
			
			if(logFile.length() == 0)
			{
				Logger.log("US1001: Log File name",Logger.WARNING);
				throw new NonFatalException("OracleSqlLoader, Exception in checkOptions()");
			}

			if(badFile.length() == 0)
			{
				Logger.log("US1001: Bad File name",Logger.WARNING); 
				throw new NonFatalException("OracleSqlLoader, Exception in checkOptions()");
			}
			
			File ctlFile = new File(controlFile);
			File datFile = new File(dataFile);
			
			if(!ctlFile.exists())
			{
				Logger.log("IO0001: Control File: "+controlFile,Logger.WARNING); 
				throw new NonFatalException("OracleSqlLoader, Exception in checkOptions()");
			}
									
			if(!datFile.exists())
			{
				Logger.log("IO0001: Data File: "+dataFile,Logger.WARNING); 
				throw new NonFatalException("OracleSqlLoader, Exception in checkOptions()");
			}
			
	}


  	/**
	 *  this is used return a status of the completion of sql* loader
	 *  examines logfile to determine reasons for errors in sql* loader
	 *
	 * 	@param logFile Name of SQL loader log file
	 * 	@param badFile Bad file containing errors from data file
	 *
	 * @return boolean		Result of status of sql loader process
	 * 
	 */		 		 	
	 private boolean readLogFile(String logFile, String badFile)
	 {
		 	String line = null;
		 	int countList;

			// Any one matching log line or read failure sets error to 1, and the method returns
			// true only if error stays 0.
			int error=0;
			
			File f1 = new File(logFile);
			try
			{
				BufferedReader reader = new BufferedReader(new FileReader(f1));
				while((line = reader.readLine())!=null)
				{
					// A line starts a match only if it begins with the listed prefix; an indented
					// message does not match.
					if(line.startsWith("SQL*Loader-128:"))
					{
						Logger.log("DB1001:",Logger.WARNING);
						error=1;
					}
					else if(line.startsWith("SQL*Loader-704:"))
					{
						Logger.log("DB1002:",Logger.WARNING);
						error=1;
					}
					else if(line.startsWith("SQL*Loader-908:"))
					{
						Logger.log("DB1004: ",Logger.WARNING);
						Logger.log("File was: "+logFile,Logger.WARNING);
						error=1;
					}
					else if(line.startsWith("ORA-02371:") && error!=1)
					{
						Logger.log("DB1004: ",Logger.WARNING);
						Logger.log("File was: "+logFile,Logger.WARNING);
						error=1;
					}
					else if(line.startsWith("Error checking path homogeneity"))
					{
						Logger.log("DB1004: ",Logger.WARNING);
						Logger.log("File was: "+logFile,Logger.WARNING);
						error=1;
					}					
					else if(line.startsWith("Total logical records rejected:"))
					{
						// the last token holds the number of rejected rows
						StringTokenizer list = new StringTokenizer(line);
						// Skips all tokens but the last, e.g. "Total logical records rejected: 3"
						// leaves "3". A line with no tokens makes nextToken throw
						// NoSuchElementException, which is not caught.
						for(countList = list.countTokens();countList > 1; countList--)
							list.nextToken();
						int rejectRows=0;
						try
						{
							rejectRows=Integer.parseInt(list.nextToken());//converting to int
						}
						catch(NumberFormatException nme)
						{
							// An unparseable count leaves rejectRows at 0, so it does not count as
							// a failure.
							Logger.log("AB0006:",Logger.WARNING);
							Logger.log("Exception= "+nme.getMessage(),Logger.WARNING);
							Logger.log("Inside readLogFile in OracleSqlLoader",Logger.DEBUG);
						}
						// Since ERRORS=0 is passed to sqlldr, any rejected row fails the whole
						// load.
						if(rejectRows>0)
						{
							Logger.log("DB1003: Check File: "+badFile,Logger.WARNING);
							error = 1; 
						}
					}
				}
				reader.close();
			}
			catch(FileNotFoundException nff)
			{
				Logger.log(logFile +" not found for checking errors during SQL LOADER",Logger.WARNING);
				Logger.log("IO0001:, Log File: "+logFile,Logger.WARNING);
				Logger.log("Exception= "+nff.getMessage(),Logger.WARNING);
				error=1;
			}
			catch(IOException ioe)
			{
				Logger.log(logFile +" not found for checking errors during SQL LOADER",Logger.WARNING);
				Logger.log("IO0004:, log file"+logFile,Logger.WARNING);
				Logger.log("Exception= "+ioe.getMessage(),Logger.WARNING);
				error=1;
			}
			return (error==0);			 	
	 }	
}
