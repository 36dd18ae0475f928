package com.briveren.pubmed.sqlloader;

import com.briveren.pubmed.util.Constants;
import com.briveren.server.exception.NonFatalException;
import com.briveren.server.log.Logger;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class CheckAndLoader extends FESqlLoader
{
	/**
	 * Constructor
	 */
	public CheckAndLoader()
	{
		super();
	}

    
    /**
     * Checks the outdata and loads the database
     */
    public boolean checkAndLoadOutPutFile(boolean execute, String tbl, String ctlString, String runFile, String dataFileName) throws InterruptedException, NonFatalException, IOException
	{
		String loadComment = null;
		int rowsSkipped = 0;			// To be set according to the situation
		boolean direct = true;			// if we want to direct connection with database
		// The control, log and bad file names share the table name and run identifier, e.g.
		// GENES.42.ctl, GENES.42.log and GENES.42.bad.
		String controlFileName = tbl+"."+Constants.runIdentifier+".ctl";
		PrintWriter writer;
		
		Logger.log("Now loading the table "+tbl+" for database type "+Constants.dbType,Logger.INFO);
		
		// The control file is written before either branch, so it exists even when the load is
		// only recorded for later.
		if(true == Constants.dbType.equalsIgnoreCase("Oracle"))
		{
			Logger.log("Writing control file",Logger.INFO);
			writer = new PrintWriter(new FileOutputStream(controlFileName));
			writer.println(ctlString);
			writer.close();
			
			if(true == execute)
			{
				if(false == super.load(Constants.userId, Constants.passwd, Constants.dbConnect, controlFileName, dataFileName, 
															  tbl + "."+Constants.runIdentifier + ".log", tbl + "."+Constants.runIdentifier + ".bad", rowsSkipped,direct))
					return false;	//a failed load keeps the data file
			}
			else
			{
				// The deferred command uses userid/password@connect without the "userid=" prefix
				// that FESqlLoader.load uses, and it holds the plain password in runFile.
				loadComment =	"sqlldr " + Constants.userId+"/"+Constants.passwd+"@"+Constants.dbConnect + 
															" control="+ ("\'" + controlFileName + "\'")+
															" data="+ ("\'" + dataFileName + "\'") +
															" log=" + ("\'" + tbl + "."+Constants.runIdentifier + ".log" + "\'") +
															" bad=" + ("\'" + tbl + "."+Constants.runIdentifier + ".bad" + "\'") +
															" skip="+rowsSkipped+" direct="+direct+ " ERRORS=0";

			}
		}
		else
		if(Constants.dbType.equalsIgnoreCase("Mysql"))
		{
			// An unknown dbType leaves loadComment null; with execute false, "null" is then
			// written to runFile.
			loadComment =	"mysqlimport -h "+Constants.dbConnect+" -u "+Constants.userId+" --password="+Constants.passwd+" "+"--fields-terminated-by=### "+
						Constants.databaseName+" -L "+Constants.currentDir+Constants.fileSep+dataFileName;
			if(true == execute)
			{
				// the password is masked in the logged command
				Logger.log("Loading mysqldata started: "+loadComment.replace("--password="+Constants.passwd, "--password=******"),Logger.INFO);
				ProcessBuilder builder = new ProcessBuilder(new String[] {"mysqlimport", "-h", Constants.dbConnect, "-u", Constants.userId,
						"--fields-terminated-by=###", Constants.databaseName, "-L", Constants.currentDir+Constants.fileSep+dataFileName});
				builder.environment().put("MYSQL_PWD", Constants.passwd);	//the password stays off the command line
				builder.redirectErrorStream(true);
				Process child = builder.start();
				InputStream in = child.getInputStream();
				InputStreamReader inr = new InputStreamReader(in);
				BufferedReader bf = new BufferedReader(inr);
				// Only the first line of output, errors included, is logged. The rest is drained so
				// the child cannot block before waitFor returns.
				String line = bf.readLine();
				Logger.log("mysqlimport command output: "+line,Logger.INFO);
				while(null != bf.readLine())
					;
				bf.close();
				int exitval = child.waitFor();
				Logger.log("Loading mysqldata completed exit value "+exitval,Logger.DEBUG);
				if(0 != exitval)
					return false;	//a failed load keeps the data file
			}
		}
			
		if(false == execute)
		{
			// The file is opened in append mode, so repeated calls add one command per table.
			writer = new PrintWriter(new FileOutputStream(runFile,true));
			writer.println(loadComment);
			writer.close();
			return false;
		}
		Logger.log("Loading completed for database :"+Constants.dbType,Logger.INFO);
		return true;
	}
}
