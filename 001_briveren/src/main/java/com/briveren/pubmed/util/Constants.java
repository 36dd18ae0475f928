/*
 * Holds the run's shared static settings: a tree of output folders under the working directory,
 * date and time formats, table names, SQL*Loader control text, database connection fields and run
 * flags. Most fields are public and not final, so any class can reassign them and all readers see
 * the new value. Each derived path is built once, when the class loads, so later changes to home
 * do not move the folders built from it.
 */
package com.briveren.pubmed.util;

import java.text.SimpleDateFormat;

/**
 * This class contains constants used by Pubmed Miner.
 *
 */
public class Constants {

	public static String home = System.getProperty("user.dir");
	/**
	 * Folders nest as home\Result\Today\SqlLoader, with Bad, Log and Control side by side under
	 * SqlLoader; these paths are joined with a literal backslash rather than fileSep.
	 */
	public static String resultPath = new String(home+"\\Result");
	public static String todayPath = new String(resultPath+"\\Today");
	public static String sqlLoaderPath = new String(todayPath+"\\SqlLoader");
	public static String badPath = new String(sqlLoaderPath+"\\Bad");
	public static String logPath = new String(sqlLoaderPath+"\\Log");
	public static String controlPath = new String(sqlLoaderPath+"\\Control");
	public static String JDBC_ErrorFileName = new StringBuffer(todayPath).append("\\JDBC_Error.txt").toString();
	public static String dirFileName = new StringBuffer(todayPath).append("\\dir.txt").toString();
	public static SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
	public static SimpleDateFormat stf = new SimpleDateFormat("HH:mm:ss");

	public static final String ENTREZ_GENENAMES_PUBMED = "ENTREZ_GENENAMES_PUBMED";
	public static final String GENE_PMIDS = "GENE_PMIDS";
	public static final String GENE_PMID_WEIGHTS = "GENE_PMID_WEIGHTS";
	public static final String ENTREZGENE = "ENTREZGENE";
	public static final String ENTREZ_GENENAMES = "ENTREZ_GENENAMES";
	public static final String MAXMINGENEIDQUERY = "SELECT MIN(EGP_GENEID),MAX(EGP_GENEID) FROM ENTREZ_GENENAMES_PUBMED";

	/**
	 * Fields are split on "###", the same text as RECSEP; TRAILING NULLCOLS loads missing trailing
	 * columns as null.
	 */
	public static final String WEIGHTS_CONTROLFILE = "LOAD DATA APPEND INTO TABLE GENE_PMID_WEIGHTS FIELDS TERMINATED BY \'###\' TRAILING NULLCOLS (GPW_FROMGENEID,GPW_TOGENEID,GPW_WEIGHT,GPW_FROMPUBCT,GPW_TOPUBCT)";
	/**
	 * GPI_SYMBOL loads as null when its field is only blanks.
	 */
	public static final String PMIDS_CONTROLFILE = "LOAD DATA APPEND INTO TABLE GENE_PMIDS FIELDS TERMINATED BY \'###\' TRAILING NULLCOLS (GPI_GENEID,GPI_LOCAL_TAXID,GPI_PMID,GPI_SYMBOL NULLIF (GPI_SYMBOL=BLANKS),GPI_ISUPDATED)";
	public static final String PMIDS_CMDFILE = "SQLLDR_GENE_PMIDS.cmd";
	public static final String WEIGHTS_CMDFILE = "SQLLDR_GENE_WEIGHTS.cmd";
	public static final int QUERY_INTERVAL = 3;
	public static final boolean SQLLDR_DIRECT = true;
	public static final String NOISE = "similar to ";
	public static boolean ifLoadToPMIDSTable = true;
	public static boolean ifLoadToWeightsTable = true;

	/**
	 * These start as null; nothing in this class assigns them.
	 */
	public static String databaseName ;
	public static String userId;
	public static String passwd;
	public static String dbURL;
	public static String driverName;
	public static String dbConnect;
	public static String dbType;

	public static boolean FULL_GENEID_RANGE = false;
	public static boolean FULL_TAXID_RANGE = false;

	public static final String ENCODETYPE = "UTF-8";
	public static final String RECSEP = "###";
	public final static String ORACLE="Oracle";
	public final static String MYSQL="Mysql";

	public static String runIdentifier = "";
	public static long errorCount = 0;

	public static long nonUpdatedGenesRange = 100;

	public static String fileSep = System.getProperty("file.separator");
	public static String currentDir = System.getProperty("user.dir");
	/**
	 * Unlike the folder paths, this uses the platform separator, giving
	 * user.dir/Config/server.properties where the separator is "/".
	 */
	public static String propFile = new StringBuffer(currentDir).append(fileSep).append("Config").append(fileSep).append("server.properties").toString();
	

	public static boolean ifSynchronize = false;
	public static boolean ifFetchPMIDs = false;
	public static boolean ifCalcCorrelation = false;
	


}
