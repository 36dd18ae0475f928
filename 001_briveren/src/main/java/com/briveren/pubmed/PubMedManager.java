/*
 * Runs a batch job against a database in up to three timed stages: table synchronization, PMID
 * fetching for a range of gene ids, and correlation-weight computation. setPubMedRunFlags must run
 * first, because it copies yes/no switches from the properties file into static Constants fields
 * that main then checks. A single LoadPubmedIds object holds the database connection, which is
 * opened before the first stage and closed after the last. Each stage also runs only if
 * Constants.errorCount is zero when its condition is checked. A missing properties or data file
 * ends the process with exit status 1.
 */
package com.briveren.pubmed;

import com.briveren.pubmed.util.Constants;
import com.briveren.server.log.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**
  * PubMedManager
  * 
  * It is main class in PubMed application
  * Main function does following operations
  * 1. Synchronize ENTREZ_GENENAMES_PUBMED with ENTREZ_GENENAMES ( if ifSynchronize is true)
  * 2. Fetch PMID for given range of Gene-Id(if ifFetchPMIDs is true)
  * 3. Calculate correlation weights for the fetched PMIDs (if ifCalcCorrelation is true)
  */

 public class PubMedManager {

    public static void main (String args[]) {

    	// t1 holds a stage's start time and t2 its duration in milliseconds; both are reused for
    	// every stage.
    	long t1 = 0,t2 = 0;
    	long startTime = System.currentTimeMillis();
    	
    	
    	//  ifSynchronize,ifFetchPMIDs and ifCalcCorrelation are set from the properties file
        setPubMedRunFlags();
                         
    	LoadPubmedIds obj = new LoadPubmedIds();

	 	Logger.log("opening database connection", Logger.INFO);
	
	 	obj.connect(); // Connection to the database is established
    
    	// errorCount is read again before each stage, so a nonzero count at that point skips this
    	// stage and each one checked after it.
    	if((true == Constants.ifSynchronize) && (0 == Constants.errorCount))
		{
			Logger.log("ENTREZ_GENENAMES_PUBMED table getting synchronized with ENTREZ_GENENAMES table",Logger.INFO);
	    	t1 = System.currentTimeMillis();
	    	obj.syncPubMedTables();
	    	t2 = System.currentTimeMillis() - t1;
	    	Logger.log("Time in Synchronizing tables: "+t2,Logger.INFO);
		}
		else
		{
			Logger.log("Skip synchronization of ENTREZ_GENENAMES_PUBMED table with latest EntrezGene data",Logger.INFO);
		}

		try 
		{
			// Only the fetch stage catches FileNotFoundException, and it exits before the
			// correlation stage runs or the connection is closed.
			if((true == Constants.ifFetchPMIDs) && (0 == Constants.errorCount))
			{
				Logger.log("Fetching PMIDs for the given range of Gene-IDs",Logger.DEBUG);
				t1 = System.currentTimeMillis();
				obj.loadAllPmids();
				t2 = System.currentTimeMillis() - t1;
				Logger.log("Time in loading PMIDS: "+t2,Logger.INFO);
			}
			else
			{
				Logger.log("Skip fetching of PMIDs",Logger.DEBUG);
			}
		
		}
		catch(FileNotFoundException fne)
 	 	{
 	 		Logger.log("FileNotFoundException: "+fne,Logger.FATAL); 
 	 		System.out.println("FileNotFound exception has occurred: "+fne.getMessage());
 	 		System.exit(1);
 	 	}
    
    
    	if((true == Constants.ifCalcCorrelation) && (0 == Constants.errorCount))
		{
			Logger.log("Calculating correlation weights for the fetched PMIDs",Logger.DEBUG);
	    	t1 = System.currentTimeMillis();
	    	obj.calcCorrelation();
	    	t2 = System.currentTimeMillis() - t1;
	    	Logger.log("\nTotal Time in correlation computation: "+t2,Logger.INFO);
		}
		else
		{
			Logger.log("Skipping computation of correlation-weights for the fetched PMIDs",Logger.DEBUG);
		}

    	// Reached only if no stage has exited the process.
    	obj.closeConnection();	// disconnect to the database
    
    	Logger.log("Closeconnection is done",Logger.INFO);
    
    	long elapsedTime = System.currentTimeMillis() - startTime;

    	Logger.log("Total time taken: "+elapsedTime,Logger.INFO);
    }
    
    
    /**
     * The method setPubMedRunFlags sets values for ifSynchronize,ifFetchPMIDs and ifCalcCorrelation
     */
    public static void setPubMedRunFlags()
	{
		String ifsync = "";

    	String propFile = Constants.propFile;
    	// System properties act as defaults, so a key absent from the file is looked up among the
    	// JVM's properties.
    	Properties props = new Properties(System.getProperties());
    
    	
    	try
    	{
    		FileInputStream  fis = new FileInputStream(Constants.propFile);
    		props.load(fis);
    
    		ifsync = props.getProperty("ifSynchronize");
    		Logger.log("String ifsync: "+ifsync,Logger.INFO);
    		// A flag is true only when its value is "yes" in any letter case; for example "YES"
    		// enables it, while "true" disables it.
    		Constants.ifSynchronize = (ifsync.equalsIgnoreCase("yes"))?true:false;
    		Constants.ifFetchPMIDs = (props.getProperty("ifFetchPMIDs").equalsIgnoreCase("yes"))?true:false;
    		Constants.ifCalcCorrelation = (props.getProperty("ifCalcCorrelation").equalsIgnoreCase("yes"))?true:false;
    		fis.close();
    	}
    	catch(FileNotFoundException fnfe)
    	{
     		Logger.log(propFile+" file is not found",Logger.FATAL);
			System.out.println("Properties file could not be found");
			System.exit(1);    
    	}
    	catch(IOException ioe)
    	{
			Logger.log("Error occured while reading from PubMedProperties.txt file",Logger.FATAL);
			System.out.println("IOException while reading from PubMedProperties.txt: "+ioe.getMessage());
			System.exit(1);
     	}
    }
 }
