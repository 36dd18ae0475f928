/*
 * Fetches PubMed ids for genes from a remote search service and derives gene-to-gene co-citation
 * weights, writing both as text files for CheckAndLoader, whose load statements read fields
 * terminated by '###'. The constructor reads a properties file into static Constants fields and
 * the range fields, and connect opens the JDBC connection that every other method here uses.
 * loadAllPmids walks ENTREZ_GENENAMES_PUBMED, queries the service per gene name, writes gene, tax,
 * PMID and symbol rows flagged 'T', and stamps each row's last-update date so a later run asks
 * only for newer papers. calcCorrelation reads GENE_PMIDS per tax id, pairs 'T' genes with each
 * other and with unflagged genes read in batches, writes a weight row in each direction for each
 * pair sharing PMIDs, then resets the flags to 'F'. syncPubMedTables fills ENTREZ_GENENAMES_PUBMED
 * when it is empty and otherwise runs an external DataSync.sql script.
 */
package com.briveren.pubmed;

import com.briveren.pubmed.sqlloader.CheckAndLoader;
import com.briveren.pubmed.util.Constants;
import com.briveren.server.database.DBManager;
import com.briveren.server.exception.FatalException;
import com.briveren.server.exception.NonFatalException;
import com.briveren.server.log.Logger;
import com.briveren.server.record.Record;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class LoadPubmedIds {
	/**
	 * Gene bounds stay at -1 until loadProperties parses startGeneid and endGeneid; loadAllPmids
	 * or calcCorrelation may replace them with database minima and maxima when a full-range flag
	 * is set.
	 */
	private long m_startGeneId = -1;
	private long m_endGeneId = -1;
	/**
	 * Tax id bounds, read by calcCorrelation and populategenePmidsArrayList; calcCorrelation takes
	 * them from GENE_PMIDS when either full-range flag is set.
	 */
	private long m_startTaxId = -1;
	private long m_endTaxId = -1;
	
	/**
	 * Base names only: the constructor appends the run identifier and .txt, so startGeneid 1 and
	 * endGeneid 500 give GENE_PMIDS.1_TO_500.txt.
	 */
	private String m_outGeneWeightsFile = "GENE_PMID_WEIGHTS";
	private String m_outGenePMIDSFile = "GENE_PMIDS";
	/**
	 * Set from CheckAndLoader's result after each load; true makes the matching output file get
	 * deleted.
	 */
	private boolean m_deleteGenePMIDSFile = false;
	private boolean m_deleteGenePMIDWeightsFile = false;
	private CheckAndLoader m_dataLoader;
	private String m_pubMedSearchString;
	/**
	 * Auto-commit is turned off on this connection, so each write made through it lasts only once
	 * an explicit commit runs.
	 */
	private Connection m_sConnection;				
	/**
	 * Current batch built by populategenePmidsArrayList: each entry is an ArrayList whose index 0
	 * is the gene id (Long) and whose later entries are that gene's PMIDs in ascending order.
	 * calcWeightsFromALists reads it and calcCorrelation clears it after each batch.
	 */
	ArrayList m_genePmidsArrayList = new ArrayList(100);
	DBManager  m_dbManager = DBManager.getInstance();
	/**
	 * Reusable row buffers: fields are appended, printed and reset, so skipping a reset would
	 * merge two output rows.
	 */
	Record m_geneWeightsRecord;
	Record m_genePMIDSRecord;
	/**
	 * Open cursor over one tax id's non-updated genes, resumed across populategenePmidsArrayList
	 * calls while m_IsPmidsCursorValid is true.
	 */
	ResultSet m_genePMIDCursor;
	/**
	 * Result of the last next() on that cursor; true means it stands on a row not yet read.
	 */
	boolean m_IsPMIDCursorNotEnded = false;
	/**
	 * True between non-updated batch calls; calcCorrelation closes the cursor and clears this
	 * before each tax id.
	 */
	boolean m_IsPmidsCursorValid = false;
	/**
	 * Gene id of the list still open in populategenePmidsArrayList; 0 marks that no row has been
	 * read since the cursor was opened.
	 */
	long m_curGeneId = 0;
	long m_curGenePmid = 0;
	String m_IsUpdated = "";
	/**
	 * Copy of the last open gene list, used to seed the next batch call with the gene whose rows
	 * the previous call had begun.
	 */
	ArrayList m_genePmidRecord;
	/**
	 * Stays true until the current cursor yields a row, which keeps an empty list from being added
	 * to the batch or kept in reserve.
	 */
	boolean m_IsCursorEmpty = true;
	
	
	/**
	 * Logging is set up first so that property errors reach the log. The run identifier is built
	 * from the configured gene bounds before any database lookup, so with both bounds absent the
	 * files are named with -1_TO_-1.
	 */
	public LoadPubmedIds(){
		try {
			Logger.setLogFile("loadpmids.log",null,210);	
		} catch (NonFatalException ie) {
			System.out.println("\nCould not set the log file loadpmids.log.\n" + ie.getMessage());
		}
		
		loadProperties();
		m_dataLoader = new CheckAndLoader();
		
		Logger.log("initialized PubMed properties", Logger.INFO);
		Constants.runIdentifier = m_startGeneId + "_TO_" + m_endGeneId; //used to store loader files run_identifier specific
		m_outGenePMIDSFile = m_outGenePMIDSFile + "." + Constants.runIdentifier + ".txt";
		m_outGeneWeightsFile = m_outGeneWeightsFile+ "." + Constants.runIdentifier + ".txt";
	}
	
	/**
	 * Reads Constants.propFile into a Properties object backed by the current system properties,
	 * fills Constants and the range fields, then installs the result as the system properties. A
	 * missing or unreadable file ends the JVM with status 1.
	 */
	private void loadProperties(){
		String propFile = Constants.propFile;
		Properties pubMedProp = new Properties(System.getProperties());
		FileInputStream propStream;
		try {
			propStream = new FileInputStream(
					Constants.propFile);
			pubMedProp.load(propStream);
			Constants.userId = pubMedProp.getProperty("databaseLogin");
			Constants.passwd = pubMedProp.getProperty("databasePassword");
			//Retrieve TaxId limits from Properties
			try{
				// Long.parseLong throws NumberFormatException for null as well as for bad text, so
				// an absent startTaxid or endTaxid also selects the full range; if only the end
				// fails, the start keeps its parsed value until calcCorrelation replaces both.
				m_startTaxId = Long.parseLong(pubMedProp.getProperty("startTaxid"));
				m_endTaxId = Long.parseLong(pubMedProp.getProperty("endTaxid"));
			} catch (NumberFormatException e) {
				Logger.log("NumberFormatException has occurred: " + e.getMessage(), Logger.DEBUG);
				Logger.log("Using default values for m_startTaxId, m_endTaxId", Logger.DEBUG);
				Constants.FULL_TAXID_RANGE = true;
			}
			Logger.log("startTaxID: " + m_startTaxId,Logger.INFO);
			Logger.log("endTaxID: " + m_endTaxId,Logger.INFO);

			try{
				// Same rule for genes: FULL_GENEID_RANGE makes loadAllPmids take both bounds from
				// ENTREZ_GENENAMES_PUBMED and makes calcCorrelation recompute them from
				// GENE_PMIDS.
				m_startGeneId = Long.parseLong(pubMedProp.getProperty("startGeneid"));
				m_endGeneId = Long.parseLong(pubMedProp.getProperty("endGeneid"));
			} catch (NumberFormatException e) {
				Logger.log("Using default values for startGeneId, endGeneId", Logger.DEBUG);
				Constants.FULL_GENEID_RANGE = true;
			}
			Logger.log("startGeneID: " + m_startGeneId,Logger.INFO);
			Logger.log("endGeneID: " + m_endGeneId,Logger.INFO);
			
			try{
				// Batch size for reading non-updated genes in calcCorrelation; a missing or
				// malformed value falls back to 100.
				Constants.nonUpdatedGenesRange = Long.parseLong(pubMedProp.getProperty("nonUpdatedGeneCount"));
			} catch (NumberFormatException e) {
				Logger.log("NumberFormatException has occurred: " + e.getMessage(), Logger.DEBUG);
				Logger.log("Using default value 100 for noOfNonUpdatedGenes", Logger.DEBUG);
				Constants.nonUpdatedGenesRange = 100;
			}

			// Only a case-insensitive "true" turns loading on; any other text passes false to
			// CheckAndLoader.
			Constants.ifLoadToPMIDSTable = pubMedProp.getProperty("loadPmidsToTable").equalsIgnoreCase("true")?true:false; 
			Constants.ifLoadToWeightsTable= pubMedProp.getProperty("loadWeightsToTable").equalsIgnoreCase("true")?true:false;
			Logger.log("Load GENE_PMIDS table = " + Constants.ifLoadToPMIDSTable, Logger.INFO);
			Logger.log("Load GENE_PMID_WEIGHTS table = " + Constants.ifLoadToWeightsTable, Logger.INFO);
			
			Constants.dbType = pubMedProp.getProperty("databaseType");
			Constants.dbURL = pubMedProp.getProperty("databaseURL");
			Constants.driverName = pubMedProp.getProperty("driverName");
			Constants.databaseName = pubMedProp.getProperty("databaseName");
			
			Constants.dbConnect = pubMedProp.getProperty("databaseConnect");
			m_pubMedSearchString = pubMedProp.getProperty("pubmedURL");
			// Replaces the JVM's system properties with this set; keys absent from the file still
			// resolve to the old values through the defaults given at construction.
			System.setProperties(pubMedProp);
			propStream.close();
		} catch (FileNotFoundException fe) {
			Logger.log(propFile + " file is not found", Logger.FATAL);
			System.out.println("Properties file could not be found");
			System.exit(1);	
		} catch (IOException ie) {
			Logger.log("Error occured while reading from PubMedProperties.txt file", Logger.FATAL);
			System.out.println("IOException while reading from PubMedProperties.txt: " + ie.getMessage());
			System.exit(1);	
		}
	}

	/**
	 * Opens the JDBC connection used by every query in this class and connects DBManager with the
	 * same credentials. Failures are not rethrown: each one raises Constants.errorCount and is
	 * logged at FATAL.
	 */
	public void connect(){
		Logger.log("Driver name: " + Constants.driverName, Logger.INFO);
		Logger.log("dbURL name: " + Constants.dbURL, Logger.INFO);
		Logger.log("UserId: " + Constants.userId, Logger.INFO);		
		Logger.log("Password: ****", Logger.INFO);			
		try {
			Class.forName(Constants.driverName);
			m_sConnection = DriverManager.getConnection(Constants.dbURL,Constants.userId ,Constants.passwd);
			// With auto-commit off, updateLastUpdateColumn, calcCorrelation, syncPubMedTables and
			// closeConnection commit explicitly.
			m_sConnection.setAutoCommit(false);
			m_dbManager.connect(Constants.driverName, Constants.dbURL, Constants.userId, Constants.passwd);
		}catch (FatalException e){
			Constants.errorCount++;
			Logger.log("Driver " + Constants.driverName + " not found\n" + e.getMessage(), Logger.FATAL);
		}catch (ClassNotFoundException ce) {
			Constants.errorCount++;
			Logger.log("Class "+ Constants.driverName + " not found. \n" + ce.getMessage(), Logger.FATAL);
		}catch(SQLException e){
			Constants.errorCount++;
			Logger.log("SQLException during connection establishment.. \n" + e.getMessage(), Logger.FATAL);
		}	 
	}			

	//This method is used to populate GENE_PMIDS table
	public void loadAllPmids() throws FileNotFoundException { 
		// Rows are grouped by gene id and tax id in query order. The prev fields hold the key of
		// the open group and start at 0, so the first row opens a group.
		long prevGeneId = 0;
		long prevLocalTaxId = 0;
		// One factory serves every request, and a new DocumentBuilder is made on each network
		// attempt.
		DocumentBuilderFactory  factory = DocumentBuilderFactory.newInstance();
		//the search results need no external entities or DTDs
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException pe) {
			// If the parser rejects a feature, the run continues with that feature left at the
			// parser's default.
			Logger.log("Could not disable external entities: " + pe.getMessage(), Logger.DEBUG);
		}
		URL curTermForGene;
		HashSet pmidsSetForGene = null;
		HashMap geneSymbolsHmap = new HashMap();
		
		Logger.log("The destination file-name for GENE_PMIDS table is: " + m_outGenePMIDSFile, Logger.INFO);
		
		try{
			//find the min and max GeneId's
			Statement geneRangeStmt = m_sConnection.createStatement();
			// With FULL_GENEID_RANGE set, the configured bounds are replaced by the table's
			// minimum and maximum gene id; otherwise the query's result is not read.
			ResultSet geneRangeCursor = geneRangeStmt.executeQuery("SELECT MIN(EGP_GENEID),MAX(EGP_GENEID) FROM ENTREZ_GENENAMES_PUBMED");
			if(true == Constants.FULL_GENEID_RANGE){
				geneRangeCursor.next();
				m_startGeneId = geneRangeCursor.getLong(1);
				m_endGeneId = geneRangeCursor.getLong(2);
			}
			geneRangeCursor.close();
			geneRangeStmt.close();
			
			//Cursor to get PMID and other info for the above geneidrange
			
			geneSymbolsHmap = fillGeneSymbolsHMap();
			// The cursor is updatable so that updateLastUpdateColumn can write the date back
			// through it row by row. The ORDER BY keeps each gene and tax group contiguous, which
			// the group test below depends on.
			Statement myStmt = m_sConnection.createStatement(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_UPDATABLE);
			ResultSet genePMIDCursor = myStmt.executeQuery("SELECT T.* FROM ENTREZ_GENENAMES_PUBMED T WHERE T.EGP_GENEID " +
							"BETWEEN " + m_startGeneId + " AND " + m_endGeneId + " ORDER BY T.EGP_GENEID,T.EGP_LOCAL_TAXID ");
			String geneSymbol = "";
			// Rows go to a local file first; the table is filled only when CheckAndLoader runs
			// after the loop.
			PrintWriter pWriterForPMIDS = new PrintWriter(new BufferedWriter(new FileWriter(m_outGenePMIDSFile)));
			m_dbManager.initTable("GENE_PMIDS");
			// The reusable record is sized from the column count and precision DBManager reports
			// for GENE_PMIDS after initTable.
			m_genePMIDSRecord = new Record(m_dbManager.noOfColumns("GENE_PMIDS"),m_dbManager.getPrecision("GENE_PMIDS"));
			m_genePMIDSRecord.resetAllFields();
			
			while(true == genePMIDCursor.next()){
				try {
					// Each row waits 3 seconds before its request, so a run over n rows takes at
					// least 3n seconds; 500 rows take at least 25 minutes.
					Thread.sleep(3000); 		//Delay 3 sec. 
				} catch (InterruptedException e) {
					Logger.log("InterruptedException during Thread.sleep(3000)", Logger.DEBUG);
				}
				long curGeneId = genePMIDCursor.getLong(1);
				long curLocalTaxId = genePMIDCursor.getLong(2);

				// This is true when the row has the same gene id and tax id as
				// the previous row, so false means a new group.
				boolean sameGeneAndTaxId = (curGeneId == prevGeneId) && (curLocalTaxId == prevLocalTaxId);
				// A new group gets a fresh PMID set, so duplicates are dropped only within one
				// gene and tax pair. Its symbol is looked up once, and a gene absent from
				// ENTREZGENE gets an empty symbol.
				if( false == sameGeneAndTaxId){
					Logger.log("Encountered a different GeneId: " + curGeneId, 
							Logger.INFO);
					pmidsSetForGene = new HashSet(5000);
					Logger.log("Old Gene id :" + prevGeneId,Logger.INFO);
					prevGeneId = curGeneId;
					Logger.log("New Gene id :" + prevGeneId, Logger.INFO);
					prevLocalTaxId = curLocalTaxId;
					geneSymbol = (String)geneSymbolsHmap.get(new Long(curGeneId));
					if (geneSymbol == null) geneSymbol = "";  
					System.gc();
				}

				String curGeneName = genePMIDCursor.getString(3);
				// Drops the 11-character prefix "similar to ", so the name "similar to abc" is
				// searched as "abc".
				if(true == curGeneName.startsWith("similar to "))  	
					curGeneName = curGeneName.substring(11,curGeneName.length());	
				Logger.log("Current GeneName :" + curGeneName, 
						Logger.INFO);
				// The encoded name is wrapped in %22, the encoded double quote, so the whole name
				// is searched as one phrase.
				String geneNameSearch = URLEncoder.encode(curGeneName, "UTF-8");
				boolean toUpdate = false;
				java.sql.Date curDate = genePMIDCursor.getDate(4);
				
				// A null last-update date means the gene has no earlier fetch, so the search has
				// no date window. Otherwise mindate is that date and maxdate is today, with
				// java.sql.Date's yyyy-mm-dd dashes turned into slashes.
				if(null == curDate){	
					curTermForGene = new URL(m_pubMedSearchString+"?db=PubMed&term=%22" + geneNameSearch + "%22&retstart=0&retmax=5000&retmode=xml");
					Logger.log("lastupdate= null" + curTermForGene.toString(), Logger.DEBUG);
				} else{
					String lastUpdateDateStr = curDate.toString().replace('-','/');
					java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
					String todayDate = today.toString().replace('-','/');
					//change of date format, reqd. by servlet
					curTermForGene = new URL(m_pubMedSearchString+"?db=PubMed&term=%22" + geneNameSearch + "%22&mindate=" + lastUpdateDateStr + "&maxdate=" 
							+ todayDate + "&retstart=0&retmax=5000&retmode=xml");
					Logger.log("lastupdate= not null" + curTermForGene.toString(), Logger.DEBUG);
					toUpdate = false;
				}
				Document apidoc = null;
				boolean validResult =false;
				// toUpdate is false on both paths, so this makes at most 10 attempts. After each
				// IOException the wait is iCount squared times 10 seconds: 0, 10, 40 and so on up
				// to 810, which adds up to 2850 seconds if all ten attempts fail.
				for(int iCount = 0; iCount< 10 || true == toUpdate; iCount++){ //retry loop for network errors
					Logger.log("at network for :", Logger.INFO);
					try{
						InputStream in = curTermForGene.openStream();
						DocumentBuilder builder = factory.newDocumentBuilder();
						try{
							// A parse failure ends the retries at once and, through validResult,
							// skips the row without stamping its date, as running out of retries
							// also does; in both cases the next run asks for the same window
							// again.
							apidoc = builder.parse(in);
						}catch(SAXException se){
							validResult = true;
							break;
						}
						break;
					}catch(IOException se) {
						try{
							Logger.log("Network Connection Problem: Sleeping for " + iCount*iCount*10 + 
									"Seconds", Logger.INFO);
							Thread.sleep(iCount*iCount*10*1000);
						}catch(InterruptedException ie){
							Logger.log("Exception while waiting for network connection: " + ie.getMessage(), Logger.WARNING);
						}
					}
				}
				if(null == apidoc){
					if(true == validResult)
						continue;
					else {
						Logger.log("GeneID: " + curGeneId +" Term: " + geneNameSearch + 
								" Retry this particular record", Logger.WARNING);
						continue;
					}
				}
				
				// An ERROR element, a PhraseNotFound element or a Count of 0 still stamps the
				// date, so the next run searches only from today.
				boolean errorInResult = apidoc.getElementsByTagName("ERROR").getLength()>0;
				if(true == errorInResult){
					Logger.log("at error :", Logger.INFO);
					updateLastUpdateColumn(genePMIDCursor);
					continue;	//continue to next iteration of genePMIDCursor
				}
							
				boolean phraseNotFound = apidoc.getElementsByTagName("PhraseNotFound").getLength()>0;
				if(true == phraseNotFound){		//if no matching value is found
					Logger.log("at PhraseNotFound :", Logger.INFO);
					updateLastUpdateColumn(genePMIDCursor);
					continue;
				}
	
				// The count is read from the first Count element and is checked only for 0; the
				// PMIDs themselves come from the Id elements.
				int countOfPMIDS = Integer.parseInt( apidoc.getElementsByTagName("Count").item(0).getFirstChild().getNodeValue());	
				if(0 == countOfPMIDS){
					Logger.log("PMIDS count=0 for current term", Logger.INFO);
					updateLastUpdateColumn(genePMIDCursor);
					continue;
				} 
				    
				NodeList idNodeList = apidoc.getElementsByTagName("Id");				
				String curPMID= "";
				for( int currentItem = 0; currentItem < idNodeList.getLength(); currentItem++ ){
					String pmidValue=idNodeList.item(currentItem).getFirstChild().getNodeValue().toString();
					pmidValue.trim();
					// The set is per gene and tax group, so a PMID already written for this group,
					// whether from this row or from an earlier name row of the same group, is
					// skipped.
					if(false == pmidsSetForGene.contains(pmidValue)){//to enforce uniqueness
						pmidsSetForGene.add(pmidValue);			

						// The field order matches the loader's column list below: gene id, local
						// tax id, PMID, symbol and the 'T' flag that marks the gene for
						// calcCorrelation.
						m_genePMIDSRecord.fields[0].append(curGeneId);
						m_genePMIDSRecord.fields[1].append(curLocalTaxId);
						m_genePMIDSRecord.fields[2].append(pmidValue);
						m_genePMIDSRecord.fields[3].append(geneSymbol);
						m_genePMIDSRecord.fields[4].append("T");
						pWriterForPMIDS.println(m_genePMIDSRecord.toString());
						m_genePMIDSRecord.resetAllFields();
					}					
				}
				updateLastUpdateColumn(genePMIDCursor);
				/*
					for each gene id the last update thing has to be done.
					because that date will be referenced by the next run, if any.
				*/
			}//end of while loop
			// The writer is closed before loading, so the file is complete when CheckAndLoader
			// reads it.
			pWriterForPMIDS.close();   	
			genePMIDCursor.close(); 
			myStmt.close(); 

			// APPEND adds rows without clearing GENE_PMIDS, and GPI_SYMBOL becomes null where the
			// symbol field is blank; a true result deletes the output file.
			m_deleteGenePMIDSFile  = m_dataLoader.checkAndLoadOutPutFile(Constants.ifLoadToPMIDSTable,"GENE_PMIDS","LOAD DATA APPEND INTO TABLE " +
					"GENE_PMIDS" + " FIELDS TERMINATED BY '###' TRAILING NULLCOLS " + 
					"(GPI_GENEID,GPI_LOCAL_TAXID,GPI_PMID,GPI_SYMBOL NULLIF (GPI_SYMBOL=BLANKS),GPI_ISUPDATED)",
					"SQLLDR_GENE_PMIDS.cmd",m_outGenePMIDSFile);
			if(true == m_deleteGenePMIDSFile){
				deleteFile(m_outGenePMIDSFile);		
			} 			
		}catch(com.briveren.server.exception.NonFatalException e){
			// These handlers sit outside the row loop, so one failure abandons all remaining rows;
			// each handler except the one for NonFatalException raises Constants.errorCount.
			Logger.log("NonFatalException: " + e.getMessage(), Logger.DEBUG);
		}catch(SQLException se) {
			Constants.errorCount++;
			Logger.log("SQLException has occured: " + se.getMessage(), Logger.FATAL);
		} catch(FatalException fe) {
			Constants.errorCount++;
			Logger.log("Fatal Exception while initialising GENE_PMIDS table: " + fe.getMessage(), Logger.FATAL);
		} catch(UnsupportedEncodingException se) {
			Constants.errorCount++;
			Logger.log("Exception while encoding geneNameSearch term: " + se.getMessage(), Logger.FATAL);
		} catch(MalformedURLException me) {
			Constants.errorCount++;
			Logger.log("Incorrect URL: " + me.getMessage(), Logger.FATAL);
		} catch(InterruptedException ie) {
			Constants.errorCount++;
			Logger.log("InterruptedException: " + ie, Logger.FATAL);
		} catch(javax.xml.parsers.ParserConfigurationException pe) {
			Constants.errorCount++;
			Logger.log("Error in configuring Parser: " + pe.getMessage(), Logger.INFO);
		} catch(java.io.IOException io) {
			Constants.errorCount++;
			Logger.log("IOException occured: " + io.getMessage(), Logger.FATAL);
		}
	}
	
	/**
	 * File.delete returns false instead of throwing when the file cannot be removed, so the
	 * "deleted successfully" message ends with that boolean, and false means the file remains.
	 */
	private void deleteFile(String filePath){
		File tempFile = new File(filePath);
		try{
			boolean retBoolValue = tempFile.delete();
			Logger.log((filePath+" deleted successfully."+retBoolValue), Logger.INFO);
		}catch(SecurityException e){
			Logger.log((filePath+" Delete Exception " + e.getMessage()), Logger.WARNING);
		}catch(Exception e){
			Logger.log((filePath+" Delete Exception*** " + e.getMessage()), Logger.WARNING);
		
		}
	}
	
	/**
	 * Maps gene id (as Long) to symbol for the same gene range as the fetch; a repeated gene id
	 * keeps the last symbol read.
	 */
	private HashMap fillGeneSymbolsHMap() throws SQLException {
		HashMap geneSymbolsHMap = new HashMap();
		String geneSymbol = "";
		String str = "SELECT EGE_GENEID,EGE_SYMBOL FROM ENTREZGENE WHERE EGE_GENEID BETWEEN " + 
			m_startGeneId + " AND " + m_endGeneId + " ORDER BY EGE_GENEID";
		ResultSet geneSymbolCursor = createCursor(str);
		while(true == geneSymbolCursor.next()){
			long curGeneId = geneSymbolCursor.getLong(1);
			geneSymbol = geneSymbolCursor.getString(2); 
			geneSymbolsHMap.put(new Long(curGeneId),geneSymbol); 
		}
		geneSymbolCursor.close();
		return geneSymbolsHMap;
	}
	
	private void updateLastUpdateColumn(ResultSet rs) throws SQLException{
		// Requires the updatable, forward-only cursor from loadAllPmids. Column 4 is the
		// last-update date, and it is read back as mindate on later runs. The cursor is never on
		// the insert row, so no moveToCurrentRow: MariaDB's driver would move it before the first row.
		java.sql.Date todayDate = new java.sql.Date (System.currentTimeMillis());
		rs.updateDate(4, todayDate);
		rs.updateRow();
		// Committing per row means that a run stopped part way keeps every date set so far, so
		// those genes resume from those dates on the next run.
		m_sConnection.commit();
	}

	/**
	 * Commits any pending work on this connection, such as syncPubMedTables' first-time insert,
	 * before closing it.
	 */
	public void closeConnection(){
		try {
			m_sConnection.commit();
			m_sConnection.close();
		}catch(SQLException se){
			Logger.log("SQLException has occured: " + se.getMessage(), Logger.FATAL);
		}
	}

	/**
	 * For each tax id, genes flagged 'T' in GENE_PMIDS are paired with each other, then with every
	 * non-updated gene of that tax id, read in batches of Constants.nonUpdatedGenesRange; two
	 * non-updated genes are never compared. Each pair that shares PMIDs yields two weight rows,
	 * and each tax id's flags are reset to 'F' once it is done.
	 */
	public void calcCorrelation(){
		Statement stmt = null;				//to fire SQL queries
		String GPI_PMIDS_SQL_QUERY = "";
		ArrayList allGeneWeightsList = new ArrayList(); 
		int iCountTaxid = 0;
		
		try{
			m_dbManager.initTable("GENE_PMID_WEIGHTS");
			m_geneWeightsRecord = new Record(m_dbManager.noOfColumns("GENE_PMID_WEIGHTS"),m_dbManager.getPrecision("GENE_PMID_WEIGHTS"));
			m_geneWeightsRecord.resetAllFields();
			//find the min and max TaxId's and GeneId's from GENE_PMIDS
			if(true == (Constants.FULL_TAXID_RANGE || Constants.FULL_GENEID_RANGE))
			{
				//find the min and max Taxid's
				GPI_PMIDS_SQL_QUERY = "SELECT MIN(GPI_LOCAL_TAXID),MAX(GPI_LOCAL_TAXID) FROM GENE_PMIDS";
				// Either full-range flag makes both ranges come from GENE_PMIDS: the tax ids from
				// its minimum and maximum, the start gene from the smallest gene of the first tax
				// id, and the end gene from the largest gene of the last one. The gene bounds
				// therefore apply across tax ids in order, not within each one.
				ResultSet taxIdCursor = createCursor(GPI_PMIDS_SQL_QUERY);
				taxIdCursor.next();
				m_startTaxId = taxIdCursor.getLong(1);
				m_endTaxId = taxIdCursor.getLong(2);
				taxIdCursor.close();
				
				GPI_PMIDS_SQL_QUERY = "SELECT MIN(GPI_GENEID) FROM GENE_PMIDS WHERE GPI_LOCAL_TAXID = " + m_startTaxId;
				ResultSet minGeneIdCursor = createCursor(GPI_PMIDS_SQL_QUERY);
				minGeneIdCursor.next();
				m_startGeneId = minGeneIdCursor.getLong(1);
				minGeneIdCursor.close();
				
				//What could be the MAX GeneId for the give m_endTaxId 
				GPI_PMIDS_SQL_QUERY = "SELECT MAX(GPI_GENEID) FROM GENE_PMIDS WHERE GPI_LOCAL_TAXID = " + m_endTaxId;
				ResultSet maxGeneIdCursor = createCursor(GPI_PMIDS_SQL_QUERY);
				maxGeneIdCursor.next();
				
				m_endGeneId = maxGeneIdCursor.getLong(1);
				maxGeneIdCursor.close();
				
				Logger.log("startGeneId: " + m_startGeneId + "    endGeneId:" + m_endGeneId, Logger.INFO);
			}
				Logger.log("startGeneId: " + m_startGeneId + "    endGeneId:" + m_endGeneId, Logger.INFO);
				Logger.log("m_startTaxId: " + m_startTaxId + "    m_endTaxId:" + m_endTaxId, Logger.INFO);
				// FileWriter truncates, so each call rewrites the weights file from scratch.
				PrintWriter pWriterForWeights = new PrintWriter(new BufferedWriter(new FileWriter(m_outGeneWeightsFile)));
				Logger.log("PrintWriter Initialised for GENE_PMIDS_WEIGHTS table", Logger.INFO);

			//loop to get & calc weights b/w genes having the same taxid
					long curTaxId = -1;
					long updatedGenesCount;
					
					// Counts only tax ids with at least one 'T' row; the loop compares its
					// position with this count to recognise the last tax id, where the end-gene
					// bound applies.
					long taxidCount = getDbColValue("SELECT COUNT(DISTINCT GPI_LOCAL_TAXID) FROM GENE_PMIDS WHERE GPI_LOCAL_TAXID BETWEEN " + 
								m_startTaxId + " and " + m_endTaxId + " AND GPI_ISUPDATED='T'",1);
					Logger.log("No of taxids b/w given range: " + taxidCount, Logger.INFO);
					
					GPI_PMIDS_SQL_QUERY = "SELECT DISTINCT GPI_LOCAL_TAXID FROM GENE_PMIDS WHERE GPI_LOCAL_TAXID BETWEEN " + 
						m_startTaxId + " and " + m_endTaxId + " AND GPI_ISUPDATED='T'" + " ORDER BY GPI_LOCAL_TAXID";
					// Ascending order makes position 1 the first tax id and taxidCount the last,
					// which the gene-bound branches here and in populategenePmidsArrayList rely
					// on.
					ResultSet taxidCursor = createCursor(GPI_PMIDS_SQL_QUERY);
					while(true == taxidCursor.next()){
						iCountTaxid++;
						curTaxId = taxidCursor.getLong(1); 
						
						GPI_PMIDS_SQL_QUERY = "SELECT COUNT(DISTINCT GPI_GENEID) FROM GENE_PMIDS WHERE GPI_LOCAL_TAXID = " + curTaxId + " AND " + " GPI_ISUPDATED='T'";			
						ResultSet updatedGenesRs = createCursor(GPI_PMIDS_SQL_QUERY);
						updatedGenesRs.next();
						// Caps how many genes the updated pass reads for this tax id.
						updatedGenesCount = updatedGenesRs.getLong(1);
						updatedGenesRs.close();
						
						// Discards any batch cursor left open by the previous tax id's non-updated
						// pass, so the next populate call opens a fresh query.
						if(true == m_IsPmidsCursorValid ){
							m_genePMIDCursor.close();
						}
						m_IsPmidsCursorValid = false;
						m_curGeneId = 0;
						m_curGenePmid = 0;
						m_IsUpdated = "";
						// Mode true loads the updated genes of curTaxId into m_genePmidsArrayList
						// in one call and closes the cursor.
						populategenePmidsArrayList(true,curTaxId,iCountTaxid,taxidCount,updatedGenesCount);
						// allGeneWeightsList holds the updated genes of this tax id only, so genes are
						// paired within their own tax id.
						allGeneWeightsList.clear();
						allGeneWeightsList.addAll(m_genePmidsArrayList);
						Logger.log("CALLING calc correlation for iCountTaxid:" + iCountTaxid + " taxIdCount: " + taxidCount +
							" curTaxId: " + curTaxId + " updatedGenesCount: " + updatedGenesCount, Logger.DEBUG);
						// Compares the updated genes with each other, taking each unordered pair
						// once.
						calcWeightsFromALists(true, allGeneWeightsList, iCountTaxid,taxidCount,curTaxId,
								updatedGenesCount,pWriterForWeights);
						m_genePmidsArrayList.clear();
						
						GPI_PMIDS_SQL_QUERY = "SELECT COUNT(DISTINCT GPI_GENEID) FROM GENE_PMIDS WHERE GPI_LOCAL_TAXID = " + curTaxId;
						ResultSet allGenesRs = createCursor(GPI_PMIDS_SQL_QUERY);
						allGenesRs.next();
						// Non-updated genes are all distinct genes of the tax id minus the updated
						// ones, with no gene bound applied.
						long nonUpdatedGenesCount = allGenesRs.getLong(1) - updatedGenesCount;
						allGenesRs.close();
						Logger.log("non-updated Gene Count: " + nonUpdatedGenesCount, Logger.INFO);
						
						if(nonUpdatedGenesCount > 0){
							// One more iteration than full batches: 250 genes with a batch of 100
							// give reads of 100, 100 and 50; 200 genes also give three, and the
							// last of these finds the cursor ended, adds nothing and pairs
							// nothing.
							long noOfIterations = nonUpdatedGenesCount/Constants.nonUpdatedGenesRange + 1;
							for(int iteration = 0; iteration < noOfIterations; iteration++){
								Logger.log("Performing iteration number: " + iteration, Logger.INFO);
								Logger.log("m_IsPmidsCursorValid: " + m_IsPmidsCursorValid, Logger.INFO);
								// Mode false keeps the cursor open, so each call continues where
								// the last one stopped; every updated gene is then compared with
								// every gene of the batch.
								populategenePmidsArrayList(false,curTaxId,iCountTaxid,taxidCount,Constants.nonUpdatedGenesRange);
								calcWeightsFromALists(false, allGeneWeightsList, iCountTaxid,taxidCount,curTaxId,
										updatedGenesCount, pWriterForWeights);
								m_genePmidsArrayList.clear();
							}
						}
						//once the updates are over update the GPI_ISUPDATED column in GENE_PMIDS table, acc to the given rang
						stmt = m_sConnection.createStatement();	
						// Flags are reset only inside the gene bounds that applied: both bounds
						// when the start and end tax ids match, the start bound on the first tax
						// id, the end bound on the last, and none in between. With one tax id in a
						// multi-tax range, the first-tax branch wins.
						if(m_startTaxId == m_endTaxId){			//if user selects same TaxId
							GPI_PMIDS_SQL_QUERY = "UPDATE GENE_PMIDS SET GPI_ISUPDATED='F'" + 
								" WHERE GPI_ISUPDATED='T' AND GPI_LOCAL_TAXID = " + m_startTaxId + " AND GPI_GENEID between " + m_startGeneId + " and " + m_endGeneId;
						}else{
							if(1 == iCountTaxid){
								GPI_PMIDS_SQL_QUERY = "UPDATE GENE_PMIDS " + " SET GPI_ISUPDATED='F'" + " WHERE " +  
									" GPI_ISUPDATED='T' AND GPI_LOCAL_TAXID = " + curTaxId +" AND GPI_GENEID >= " + m_startGeneId;
							}else if(iCountTaxid == taxidCount){
								GPI_PMIDS_SQL_QUERY = "UPDATE GENE_PMIDS" + " SET GPI_ISUPDATED='F' " + " WHERE " + 
									" GPI_ISUPDATED='T' AND GPI_LOCAL_TAXID = " + curTaxId + " and GPI_GENEID <= " + m_endGeneId;
							}else {	
								GPI_PMIDS_SQL_QUERY = "UPDATE GENE_PMIDS" + " SET GPI_ISUPDATED='F' " + " WHERE " + 
									" GPI_ISUPDATED='T' AND GPI_LOCAL_TAXID = " + curTaxId;
							}
						}
						// These resets are committed together by the commit after the loop.
						stmt.executeUpdate(GPI_PMIDS_SQL_QUERY);
						stmt.close();
					}//end of tax ids while loop
			m_sConnection.commit();
			taxidCursor.close();
			pWriterForWeights.close();
			
			// Appends weight rows in the column order printWeightsRecord writes; a true result
			// deletes the file.
			m_deleteGenePMIDWeightsFile = m_dataLoader.checkAndLoadOutPutFile(Constants.ifLoadToWeightsTable,"GENE_PMID_WEIGHTS", 
					"LOAD DATA APPEND INTO TABLE " + "GENE_PMID_WEIGHTS" + " FIELDS TERMINATED BY '###' TRAILING NULLCOLS "+
					"(GPW_FROMGENEID,GPW_TOGENEID,GPW_WEIGHT,GPW_FROMPUBCT,GPW_TOPUBCT)",
					"SQLLDR_GENE_WEIGHTS.cmd",m_outGeneWeightsFile);
			if(true == m_deleteGenePMIDWeightsFile){
				deleteFile(m_outGeneWeightsFile);		
			}
		}catch(com.briveren.server.exception.NonFatalException e){
			Logger.log("NonFatalException: " + e.getMessage(), Logger.DEBUG);
		}catch(SQLException e){
			Constants.errorCount++;
			Logger.log("SQLException occured: " + e.getMessage(), Logger.FATAL);
		}catch(FileNotFoundException e){
			Constants.errorCount++;
			Logger.log("File not found", Logger.FATAL);
		}catch(IOException e){
			Constants.errorCount++;
			Logger.log("IOException occured: " + e.getMessage(), Logger.FATAL);
		}catch(InterruptedException e){
			Constants.errorCount++;
			Logger.log("InterruptedException: " + e, Logger.FATAL);
		}catch(FatalException e ){
			Constants.errorCount++;
			Logger.log("Fatal Exception while initialising GENE_PMIDS table: " + e.getMessage(), Logger.FATAL);
		}catch(IndexOutOfBoundsException e ){
			Constants.errorCount++;
			Logger.log("ArrayIndex out of Bounds:" + e.getMessage(), Logger.FATAL);
		}
	}//end of calcCorrelation
	
	/**
	 * Runs a query on a new statement and returns its open cursor; closeOnCompletion ties the
	 * statement to the cursor, so callers close only the cursor. A fetch size of 200 sets how many
	 * rows come per round trip, and the opening time is logged in milliseconds.
	 */
	private ResultSet createCursor(String GPI_PMIDS_SQL_QUERY) throws SQLException{
		ResultSet genePMIDCursor = null;
		long startTimeDiff = 0, endTimeDiff = 0, timeInOpening = 0;
		Logger.log("Creating cursor for : " + GPI_PMIDS_SQL_QUERY, Logger.INFO);
		startTimeDiff = System.currentTimeMillis();
		Statement stmt = m_sConnection.createStatement();
		stmt.closeOnCompletion();	//closing the cursor closes its statement
		 genePMIDCursor = stmt.executeQuery(GPI_PMIDS_SQL_QUERY);
		genePMIDCursor.setFetchSize(200);
		endTimeDiff = System.currentTimeMillis();
		timeInOpening = endTimeDiff - startTimeDiff;
		Logger.log("Time in opening cursor: " + timeInOpening, Logger.INFO);
		
		return genePMIDCursor;
	}
	
	/**
	 * Runs a query, moves to its first row and returns the long in the column numbered by
	 * rowValue; for example, a COUNT query with rowValue 1 returns the count. The statement and
	 * the cursor are both closed before returning.
	 */
	private long getDbColValue(String query, int rowValue) throws SQLException{
		ResultSet retRs = null; 
		long retVal = -1,startTimeDiff = 0, endTimeDiff = 0, timeInOpening = 0;
		Logger.log("Creating cursor for : " + query, Logger.INFO);
		startTimeDiff = System.currentTimeMillis();
		Statement stmt = m_sConnection.createStatement();
		retRs = stmt.executeQuery(query);
		retRs.next();
		endTimeDiff = System.currentTimeMillis();
		timeInOpening = endTimeDiff - startTimeDiff;
		Logger.log("Time in opening cursor: " + timeInOpening, Logger.INFO);
		retVal = retRs.getLong(rowValue);
		retRs.close();
		stmt.close();
		return retVal;
	}			
	
	// It is used by calcCorrelation
	private void populategenePmidsArrayList(boolean incOnlyUpdatedGeneRecs, long curTaxId,long updatedTaxId,
				long taxidCount, long updatedGenesCount) throws SQLException{
		// Fills m_genePmidsArrayList with gene lists for curTaxId: mode true reads genes that have
		// some 'T' row, and mode false reads genes that have none. updatedTaxId is the tax id's
		// 1-based position and taxidCount the total, used to choose gene bounds, and the last
		// argument caps the genes completed per call.
		long noOfGenesRead = 0;
		ArrayList genePmidsList = null;
	
		String selectUpdatedGenes = "";
		String selectNonUpdatedGenes = "";
		String selectEndGenes = " ";
		
		// In mode true the fragments add a start-gene bound and an end-gene bound; in mode false,
		// NOT inverts the EXISTS test and both bound fragments stay blank.
		if(true == incOnlyUpdatedGeneRecs)
		{
			selectNonUpdatedGenes = " ";
				selectNonUpdatedGenes = " AND A.GPI_GENEID >= " + m_startGeneId + " ";
			//the last tax id is reset to 'F' up to the end gene only, so its updated genes are read so too
			selectEndGenes = " AND A.GPI_GENEID <= " + m_endGeneId + " ";
		}
		else{		//if non-updated genes
			selectUpdatedGenes = " NOT ";
			selectNonUpdatedGenes = " ";
		}
		String GPI_PMIDS_SQL_QUERY = "";
		if( false == m_IsPmidsCursorValid ){	//initialisation time
			noOfGenesRead = 0;
			m_curGeneId = 0;
			m_IsCursorEmpty = true;
			if(m_startTaxId == m_endTaxId){			//if user selects same TaxId
			 	// A gene qualifies through EXISTS over every GENE_PMIDS row with its gene id, in
			 	// any tax id. Rows are ordered by gene id only, so a gene's PMIDs arrive unsorted
			 	// and are sorted on insert.
			 	GPI_PMIDS_SQL_QUERY = "SELECT A.GPI_GENEID,A.GPI_PMID,A.GPI_ISUPDATED " +
			 					"FROM GENE_PMIDS A " + 
			 					"WHERE A.GPI_LOCAL_TAXID = " + m_startTaxId + selectNonUpdatedGenes + selectEndGenes + "AND " + selectUpdatedGenes + 
			 					" EXISTS (SELECT B.GPI_GENEID FROM GENE_PMIDS B " +
			 					"WHERE A.GPI_GENEID = B.GPI_GENEID AND B.GPI_ISUPDATED = 'T') " + 
			 					" ORDER BY A.GPI_GENEID";
			}else{
				if(1L == updatedTaxId)	{	//if this is the 1st time the taxidCursor is looping, & start/end geneid's are used to filter
					// First tax id: the start-gene bound is written into this query, so it applies
					// in both modes.
					GPI_PMIDS_SQL_QUERY ="SELECT A.GPI_GENEID,A.GPI_PMID,A.GPI_ISUPDATED " +
									"FROM GENE_PMIDS A " + 
									"WHERE A.GPI_LOCAL_TAXID = " + curTaxId + " AND A.GPI_GENEID >= " + m_startGeneId + " AND " + selectUpdatedGenes+
					 				" EXISTS (SELECT B.GPI_GENEID FROM GENE_PMIDS B " +
			 						"WHERE A.GPI_GENEID = B.GPI_GENEID AND B.GPI_ISUPDATED = 'T') " + 
			 						" ORDER BY A.GPI_GENEID";					
				}else if(updatedTaxId == taxidCount){
					// Last tax id: only the end-gene fragment, which is blank in mode false.
					GPI_PMIDS_SQL_QUERY = "SELECT A.GPI_GENEID,A.GPI_PMID,A.GPI_ISUPDATED " +
									"FROM GENE_PMIDS A " + 
									"WHERE A.GPI_LOCAL_TAXID = " + curTaxId + selectEndGenes + " AND " + selectUpdatedGenes + 
					 				" EXISTS (SELECT B.GPI_GENEID FROM GENE_PMIDS B " +
			 						"WHERE A.GPI_GENEID = B.GPI_GENEID AND B.GPI_ISUPDATED = 'T') " + 
			 						" ORDER BY A.GPI_GENEID";
				}else{
					// Tax ids between the first and the last are read without gene bounds.
					GPI_PMIDS_SQL_QUERY = "SELECT A.GPI_GENEID,A.GPI_PMID,A.GPI_ISUPDATED " +
									"FROM GENE_PMIDS A " + 
									"WHERE A.GPI_LOCAL_TAXID = " + curTaxId + " AND " + selectUpdatedGenes + 
					 				" EXISTS (SELECT B.GPI_GENEID FROM GENE_PMIDS B " +
			 						"WHERE A.GPI_GENEID = B.GPI_GENEID AND B.GPI_ISUPDATED = 'T') " + 
			 						" ORDER BY A.GPI_GENEID";
				}
			} //end of else	
			m_genePMIDCursor = createCursor(GPI_PMIDS_SQL_QUERY);
			m_genePMIDCursor.setFetchSize(200);
			// The cursor is advanced once here, so the loop always starts on an unread row.
			m_IsPMIDCursorNotEnded = m_genePMIDCursor.next();
		}else{		//cursor is not closed b/w calls of this method, 
			// The previous call stopped on a row it fetched but did not read, which is read first
			// here. If the cursor had ended instead, that call added its last gene already.
			if(false == m_IsPMIDCursorNotEnded)
				return;
			genePmidsList = new ArrayList();
			genePmidsList.addAll(m_genePmidRecord); 	//keep the last gene read in the prev. call
		}
		// noOfGenesRead counts genes completed in this call and rises only when a new gene id
		// starts. With a cap of 100, the loop stops just after the 101st gene's first row opens a
		// list, leaving the cursor on the next unread row.
		while(true == m_IsPMIDCursorNotEnded && noOfGenesRead < updatedGenesCount){
			long curGeneId = m_genePMIDCursor.getLong(1);
			m_curGenePmid = m_genePMIDCursor.getLong(2);
			m_IsUpdated = m_genePMIDCursor.getString(3);
			if(0 == m_curGeneId){				//i.e this is the 1st iteration of PMIDCursor
				m_IsCursorEmpty = false;
				genePmidsList = new ArrayList();
				m_curGeneId = curGeneId;
			}//end if 
			
			if(m_curGeneId == curGeneId){
				if(0 == genePmidsList.size()){		//1st element is used to store gene id
					genePmidsList.add(new Long(curGeneId));
					genePmidsList.add(new Long(m_curGenePmid));
				}else{
					// Later PMIDs of the same gene are placed in ascending order.
					insertPMIDInGeneRec(genePmidsList,m_curGenePmid);
				}
			}else{				//if this PMIDCursor record is a new record
				// The finished gene joins the batch, and a new list is opened with this row's gene
				// id and PMID.
				m_genePmidsArrayList.add(genePmidsList);
				genePmidsList = new ArrayList();
				genePmidsList.add(new Long(curGeneId));
			   	genePmidsList.add(new Long(m_curGenePmid));
			   	m_curGeneId = curGeneId;
			   	noOfGenesRead++;
			}
			m_IsPMIDCursorNotEnded = m_genePMIDCursor.next();
		}//end of while
		// The last open gene list, if the cursor gave any row, is added when the cursor is
		// exhausted, or always in the updated-genes mode.
		if( ( false == m_IsCursorEmpty) && (false == m_IsPMIDCursorNotEnded || true == incOnlyUpdatedGeneRecs)){ //on last iteration or for updated genes
			m_genePmidsArrayList.add(genePmidsList);
		}
		//the last gene fetched is kept in reserve for future reference..
		if(false == m_IsCursorEmpty){
			// A copy, so that later changes to the open list cannot reach a batch entry it was
			// added to.
			m_genePmidRecord = new ArrayList();
			m_genePmidRecord.addAll(genePmidsList);
		}//end kept in reserve..
		
		// Mode true reads everything in one call and closes its cursor; mode false leaves the
		// cursor open and marks it for resumption.
		if(true == incOnlyUpdatedGeneRecs){
			m_genePMIDCursor.close();
			m_IsPmidsCursorValid = false;
		}else
			m_IsPmidsCursorValid = true;
	}
	
	//The pmids are placed in the gene_record arraylist in numeric sorted order.
	private void insertPMIDInGeneRec(ArrayList genePmidsList, long curGenePmid){
		// Linear insertion keeps indices 1 onward ascending, and index 0, the gene id, is never
		// compared. For example, inserting 7 into [g, 5, 9] gives [g, 5, 7, 9]; a value no smaller
		// than any entry goes at the end, and an equal value lands after its twin.
		long pmidFromList;
		boolean  isInsertDone = false;
		int iCount;
		for(iCount = 1 ; iCount < genePmidsList.size(); iCount++){
			pmidFromList = ((Long)(genePmidsList.get(iCount))).longValue();
			if(curGenePmid < pmidFromList){
				genePmidsList.add(iCount,new Long(curGenePmid));
				isInsertDone = true;
				break;
			}
		}
		if( false == isInsertDone){
			genePmidsList.add(iCount,new Long(curGenePmid));
		}
	}
	
	/**
	 * Writes weight rows for pairs made of an outer gene from allGeneList and an inner gene from
	 * the current batch in m_genePmidsArrayList, using b_upDupFlag to choose where each inner scan
	 * starts.
	 */
	private void calcWeightsFromALists(boolean b_upDupFlag, ArrayList allGeneList,
				int updatedTaxId, long taxidCount, long curTaxId, long jupdatedGenesCount, PrintWriter pWriterForWeights) 
				throws SQLException, IndexOutOfBoundsException{
		ArrayList jlastGeneList = null;
		ArrayList ilastGeneList;
		int geneCount,outerGeneListSize;
		Long iGeneId,lastGeneId;
		for(geneCount = 0,outerGeneListSize = allGeneList.size(); geneCount < outerGeneListSize; geneCount++){
			ilastGeneList =  (ArrayList)allGeneList.get(geneCount);
			iGeneId = (Long)ilastGeneList.get(0);
			int batchIndex;
			// In the updated pass, the batch is the tail of allGeneList, so starting just after
			// the gene's own place in the batch skips self-pairs and mirrored pairs. Other batches
			// are compared in full.
			if( true == b_upDupFlag)
				batchIndex = Math.max(0, geneCount + 1 - (outerGeneListSize - m_genePmidsArrayList.size()));
			else
				batchIndex = 0;		//for loop to compare all updating gene list with itself when processing
			for( ; batchIndex < m_genePmidsArrayList.size() ; batchIndex++){		
				jlastGeneList = (ArrayList)m_genePmidsArrayList.get(batchIndex);
				lastGeneId = (Long)jlastGeneList.get(0);
				// A pair that shares no PMIDs writes nothing.
				int commonPMIDsCount = countCommonPMIDS(ilastGeneList,jlastGeneList);
				if(commonPMIDsCount > 0){
					// Two rows per pair, one in each direction; the weight is the shared count,
					// and each side's publication count is its list size minus the gene id slot.
					// Genes a and b with 10 and 4 PMIDs, 3 of them shared, give (a, b, 3, 10, 4)
					// and (b, a, 3, 4, 10).
					printWeightsRecord(iGeneId,lastGeneId,commonPMIDsCount,ilastGeneList.size()-1,
							jlastGeneList.size()-1,pWriterForWeights);
					printWeightsRecord(lastGeneId,iGeneId,commonPMIDsCount,jlastGeneList.size()-1,
							ilastGeneList.size()-1,pWriterForWeights);
				}
			}
		}	//end of big-for loop of geneCount..
	}
	
	/**
	 * Merge walk over two ascending lists from index 1 that advances the side with the smaller
	 * PMID and counts equal ones. For example, [g, 3, 5, 8] and [h, 5, 8, 9] step past 3, then
	 * match 5 and 8, returning 2; the result is correct only because insertPMIDInGeneRec keeps the
	 * lists sorted.
	 */
	private int countCommonPMIDS(ArrayList curGeneList,ArrayList lastGeneList) throws IndexOutOfBoundsException{
		long curGeneListPmid,lastGeneListPmid;
		int commonPMIDsCount = 0;
		int iCount = 1;
		int jCount = 1;
		//to check till all the indexes of lower array is not crossed 
		while(iCount < curGeneList.size() && jCount < lastGeneList.size()){
			curGeneListPmid = ((Long)(curGeneList.get(iCount))).longValue();
			lastGeneListPmid = ((Long)(lastGeneList.get(jCount))).longValue();
	
			if(curGeneListPmid < lastGeneListPmid){
				iCount++;
			}else if(curGeneListPmid > lastGeneListPmid){
				jCount++;
			}else {
				commonPMIDsCount++;
				iCount++;
				jCount++;			
			}	//end if else
			if(iCount >= curGeneList.size() || jCount >= lastGeneList.size())	//i.e one of the arrays got over
				break;
		}//end while
		return commonPMIDsCount;
	}
	
	/**
	 * Field order matches the loader's column list in calcCorrelation: from gene, to gene, weight,
	 * from count and to count.
	 */
	private void printWeightsRecord(long fromGeneId,long toGeneId,int weight,int fromPubCount,int toPubCount, PrintWriter pWriterForWeights){	
		m_geneWeightsRecord.fields[0].append(fromGeneId);
		m_geneWeightsRecord.fields[1].append(toGeneId);
		m_geneWeightsRecord.fields[2].append(weight);
		m_geneWeightsRecord.fields[3].append(fromPubCount);
		m_geneWeightsRecord.fields[4].append(toPubCount);

		pWriterForWeights.println(m_geneWeightsRecord.toString()); 
		m_geneWeightsRecord.resetAllFields();
	}
	
	/**
	 * An empty ENTREZ_GENENAMES_PUBMED is filled from ENTREZ_GENENAMES with a null added to each
	 * row; otherwise DataSync.sql is run through the database's command-line client.
	 */
	public void syncPubMedTables(){
		long genePMIDcount = 0;
		try{
			Statement stmt = m_sConnection.createStatement();
			ResultSet genespubmedCursor = createCursor("SELECT COUNT(*) FROM ENTREZ_GENENAMES_PUBMED");
			genespubmedCursor.next();
			genePMIDcount = genespubmedCursor.getLong(1);	
			genespubmedCursor.close();
			if(0 == genePMIDcount){
				Logger.log("Populating.. ENTREZ_GENENAMES_PUBMED table first time.", Logger.INFO);
				// With auto-commit off, this insert is not committed here; queries on this same
				// connection see it at once, and the next commit on the connection makes it
				// durable.
				stmt.executeUpdate("INSERT INTO ENTREZ_GENENAMES_PUBMED (SELECT T.*,null FROM ENTREZ_GENENAMES T)");
				Logger.log("Populated ENTREZ_GENENAMES_PUBMED table", Logger.INFO);
			}else{
				// An external script is run. The Oracle one is not waited for; the MySQL one is, and
				// the read begun above is ended, so the fetch that follows reads the synchronised
				// table (a name deleted under its cursor would stop the run).
				// Database types other than Oracle and Mysql run nothing but still log the message.
				if(true == Constants.dbType.equalsIgnoreCase("Oracle"))
				{
					Process syncProcess = Runtime.getRuntime().exec(new String[] {"sqlplus", Constants.userId + "@" 
						+ Constants.dbConnect, "@DataSync.sql"});
					//sqlplus asks for the password, which is written to its input and not put on its command line
					syncProcess.getOutputStream().write((Constants.passwd + "\n").getBytes());
					syncProcess.getOutputStream().close();
				}else if(true == Constants.dbType.equalsIgnoreCase("Mysql")){
					ProcessBuilder syncBuilder = new ProcessBuilder(new String[] {"mysql", "-h", Constants.dbConnect, "-u", Constants.userId, 
						Constants.databaseName, "-e", "source DataSync.sql"});
					syncBuilder.environment().put("MYSQL_PWD", Constants.passwd);	//the password stays off the command line
					syncBuilder.start().waitFor();
					m_sConnection.commit();
				}
				Logger.log("DataSynchronization script executed", Logger.INFO);
			}
			stmt.close();
		} catch (SQLException sqlx) {
			// These failures are counted in Constants.errorCount, but they are logged at INFO
			// level.
			Constants.errorCount++;
			Logger.log("SQLException occurred: " + sqlx, Logger.INFO);
		} catch (IOException ex) {
			Constants.errorCount++;
			Logger.log("IOException occured while data synchronization: " + ex,Logger.INFO);
		} catch (InterruptedException ie) {
			Constants.errorCount++;
			Logger.log("InterruptedException while data synchronization: " + ie,Logger.INFO);
		} 
	}
}
