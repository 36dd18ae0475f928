/*
 * Maps a post-work identifier, compared without regard to case, to a new instance of the matching
 * PostWorkUnit subclass built with the given DBManager.
 */
package com.briveren.server.postwork;

import com.briveren.server.database.DBManager;

public class PostWorkUnitFactory {
	/**
	 * Get a postwork class.
	 */
	public static PostWorkUnit GetPostWorkUnit(String postWorkName,DBManager dbManager){
		PostWorkUnit postWorkUnit = null;
			// A null identifier throws NullPointerException here, since equalsIgnoreCase is called
			// on it.
			if (postWorkName.equalsIgnoreCase("HOMOLOGENE"))
				postWorkUnit = new HomoloPostWorkUnit(dbManager);
			else if(postWorkName.equalsIgnoreCase("GENEINFO_SUMMARY")) 
				postWorkUnit = new GeneInfoSummaryPostWork(dbManager); 
			else if(postWorkName.equalsIgnoreCase("GENEINFO")) 
				postWorkUnit = new GeneInfoPostWork(dbManager); 
			else if(postWorkName.equalsIgnoreCase("GENEINFO_MARRAY_SUMMARY")) 
				postWorkUnit = new GeneInfoMarraySumaryPostWork(dbManager);
			else if(postWorkName.equalsIgnoreCase("CHIPDESCRIPTION")) 
				postWorkUnit = new ChipdescriptionPostWork(dbManager);
			else if(postWorkName.equalsIgnoreCase("CHIPINFO_HOMOLO")) 
				postWorkUnit = new ChipinfoHomoloPostWork(dbManager);
			else if(postWorkName.equalsIgnoreCase("CHIPINFO_TERM")) 
				postWorkUnit = new ChipinfoTermPostWork(dbManager);
			else if(postWorkName.equalsIgnoreCase("CHIPINFO_OMIM")) 
				postWorkUnit = new ChipinfoOmimPostWork(dbManager);
		// An unmatched identifier leaves this null, so callers receive null instead of an
		// exception.
		return postWorkUnit;
	}
}
