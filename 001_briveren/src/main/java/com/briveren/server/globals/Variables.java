package com.briveren.server.globals;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Run state of the server. The settings are filled from Config/server.properties by the start;
 * table names are fixed.
 */
public class Variables {

	/**
	 * The working folder: HTTP downloads and the Logs folder are placed here.
	 */
	public static String currentDir = System.getProperty("user.dir");
	public static Properties serverProperties = new Properties();

	// database settings: dbIdentifier is Mysql or Oracle
	public static String dbIdentifier = "Mysql";
	/**
	 * Passed to SQL*Loader as its connect string.
	 */
	public static String dbConnect;
	public static String dbName;
	public static String dbUserId;
	public static String dbUserPsswd;

	// settings of the run
	public static String taxonomyCmdFile;
	/**
	 * The SimpleDateFormat pattern used to record and compare FTP server times.
	 */
	public static String dateString;
	public static boolean addChip = false;
	public static boolean updateMode = false;
	/**
	 * These defaults are always overwritten by setVariables, which requires each thread-count key.
	 */
	public static int noOfDownloadThreads = 1;
	public static int noOfParserThreads = 1;
	public static int noOfLoaderThreads = 1;
	public static int noOfPostWorkthreads = 1;
	/**
	 * Postwork unit id to the Vector of unit ids it waits for.
	 */
	public static HashMap hmPostWorkSeq = new HashMap();

	// state set while running
	public static long errorCount = 0;
	public static Vector updateDbList = new Vector();
	public static Vector fileInfoList = new Vector();
	/**
	 * Maps file name to formatted server time. Hashtable is synchronized, so downloader threads
	 * can write to it concurrently.
	 */
	public static Hashtable ftpFiles = new Hashtable();
	public static HashMap hmOrgAbbreviationName = new HashMap();
	/**
	 * Tax id to local tax id, both Strings, read from the organism taxonomy map table.
	 */
	public static HashMap hmTaxIdLocalTaxId = new HashMap();
	public static String taxonomyRevisionHistory;
	public static boolean taxdmpUpdate = false;
	public static long startParsingTime;
	public static long totalPrsingTime;

	// table names
	public static String entrezGeneTableName = "ENTREZGENE";
	public static String entrezGeneNamesTableName = "ENTREZ_GENENAMES";
	public static String llGoidTableName = "ENTREZ_GOID";
	public static String llMapTableName = "ENTREZ_MAP";
	public static String llOmimTableName = "ENTREZ_OMIM";
	public static String locusFlyTableName = "ENTREZ_FLY";
	public static String llHistoryTableName = "GENE_HISTORY";
	public static String ugBaseTableName = "UNIGENE";
	public static String ugSequenceTableName = "UNIGENE_SEQUENCE";
	public static String ugExpressTableName = "UNIGENE_EXPRESS";
	public static String homologeneTableName = "HOMOLOGENE";
	public static String chipdescriptionTableName = "CHIPDESCRIPTION";
	public static String chipinfoHomoloTableName = "CHIPINFO_HOMOLO";
	public static String chipinfoOmimTableName = "CHIPINFO_OMIM";
	public static String chipinfoTermTableName = "CHIPINFO_TERM";
	public static String chipinfoTermWithDuplicatesTableName = "CHIPINFO_TERM_DUP";
	public static String geneinfoTableName = "GENEINFO";
	public static String geneinfo_summaryTableName = "GENEINFO_SUMMARY";
	public static String geneinfo_marray_summaryTableName = "GENEINFO_MARRAY_SUMMARY";
	/**
	 * This table is in ServerManager.KEPT_TABLES, so an existing copy survives a run.
	 */
	public static String organismTaxonomyMapTableName = "ORGANISM_TAXONOMYMAP";
	public static String organismTaxonomyMapTmpTableName = "ORGANISM_TAXONOMYMAP_TMP";
	public static String organismTaxonomyHistoryTableName = "TAXONOMY_HISTORY";
}
