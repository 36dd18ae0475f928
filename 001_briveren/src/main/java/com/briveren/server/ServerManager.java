/*
 * Runs one full server pass in a fixed order: settings from the properties file into Variables,
 * the database connection, the schema, the organism taxonomy, then the records of the command
 * file. Records flow through three stages joined by two DPQueue objects: the DownLoadManager fills
 * filesDownloaded, the ParserManager consumes it and feeds filesParsed, and the DataLoadManager
 * drains that. Only after all three managers are joined do the per-data-source constraints run,
 * followed by a commit and the postwork. Any exception in main is logged as fatal and ends the
 * process with exit status 1.
 */
package com.briveren.server;

import com.briveren.server.database.DBManager;
import com.briveren.server.database.DataLoadManager;
import com.briveren.server.exception.FatalException;
import com.briveren.server.ftp.FileInfo;
import com.briveren.server.globals.Constants;
import com.briveren.server.globals.Utility;
import com.briveren.server.globals.Variables;
import com.briveren.server.jobmanager.DPQueue;
import com.briveren.server.jobmanager.DownLoadManager;
import com.briveren.server.jobmanager.FileList;
import com.briveren.server.log.Logger;
import com.briveren.server.parser.CreateSchemaParser;
import com.briveren.server.parser.OrganismTaxonomyParser;
import com.briveren.server.parser.ParserManager;
import com.briveren.server.parser.XMLCommandFileParser;
import com.briveren.server.postwork.PostWorkManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Main class of the server: loads the settings, creates the schema, loads the organism taxonomy,
 * downloads, parses and loads the data sources of the command file, then runs the postwork.
 */
public class ServerManager {

	/**
	 * Given as the argument to both DPQueue constructors, for the downloaded and the parsed queue.
	 */
	private static final int QUEUE_LENGTH = 100;
	/** the tables that outlive a run: the organism taxonomy map and the PubMed tables */
	static final List KEPT_TABLES = Arrays.asList(new String[] { Variables.organismTaxonomyMapTableName,
			"ENTREZ_GENENAMES_PUBMED", "GENE_PMIDS", "GENE_PMID_WEIGHTS" });

	public static void main(String[] args) {
		try {
			Properties props = Variables.serverProperties;
			FileInputStream fis = new FileInputStream(Constants.propFile);
			props.load(fis);
			fis.close();
			// Must run before connect, which reads the login and password stored here; a missing
			// or non-numeric thread count makes Integer.parseInt throw, and the catch below exits
			// with status 1.
			setVariables(props);
			// mkdirs returns false without throwing when the Logs folder already exists.
			new File(Variables.currentDir, "Logs").mkdirs();
			String configDir = Variables.currentDir + Constants.fileSep + "Config" + Constants.fileSep;

			DBManager dbManager = DBManager.getInstance();
			dbManager.connect(props.getProperty("driverName"), props.getProperty("databaseURL"),
					Variables.dbUserId, Variables.dbUserPsswd);

			CreateSchemaParser schema = new CreateSchemaParser();
			schema.parseFile(configDir + props.getProperty("schemaFile"));
			createSchema(dbManager, schema);

			OrganismTaxonomyParser taxonomy = new OrganismTaxonomyParser(dbManager);
			taxonomy.loadtaxonomyDetails();
			taxonomy.populateAbbreviatedOrganismMap();
			taxonomy.populateOrgaismTaxonomyMap();

			XMLCommandFileParser cmdParser = new XMLCommandFileParser(configDir + props.getProperty("commandFile"));
			cmdParser.readCmdFile();
			Vector files = cmdParser.getFileInfo();

			DPQueue filesDownloaded = new DPQueue(QUEUE_LENGTH);
			DPQueue filesParsed = new DPQueue(QUEUE_LENGTH);
			DownLoadManager downLoadManager = new DownLoadManager(filesDownloaded, Variables.noOfDownloadThreads);
			ParserManager parserManager = new ParserManager(Variables.noOfParserThreads, filesParsed);
			DataLoadManager dataLoadManager = new DataLoadManager(Variables.noOfLoaderThreads);
			// All three managers are started before any join, so downloading, parsing and loading
			// overlap, each stage reading the queue the previous one fills.
			downLoadManager.start(new FileList(files));
			parserManager.start(filesDownloaded);
			dataLoadManager.start(filesParsed);
			// Joined in pipeline order, so when dataLoadManager.join returns every stage is done
			// and the constraints see all loaded rows.
			downLoadManager.join();
			parserManager.join();
			dataLoadManager.join();

			// the constraints of a data source run once its data are loaded, once for all its records
			Vector dataSources = new Vector();
			for (int i = 0; i < files.size(); i++) {
				String dataSource = ((FileInfo) files.get(i)).getDatabaseType();
				// Several records may share one data source: records typed A, B, A run the
				// constraints of A and of B once each.
				if (dataSources.contains(dataSource))
					continue;
				dataSources.add(dataSource);
				Vector constraints = (Vector) schema.getDataSourceConstraints().get(dataSource);
				// A data source with no entry in the constraint map gives null and runs nothing; a
				// failing statement is logged and counted, not fatal.
				for (int j = 0; constraints != null && j < constraints.size(); j++)
					dbManager.executeUpdate((String) constraints.get(j));
			}
			// Auto-commit is off, so the constraint updates persist only here; a failed commit is
			// counted and the run still goes on to the postwork.
			dbManager.commit();

			boolean postWorkDone = new PostWorkManager(dbManager).postWork();
			Logger.log("Postwork completed: " + postWorkDone, Logger.INFO);
			dbManager.close();
			Logger.log("Server run completed with " + Variables.errorCount + " errors", Logger.INFO);
			System.out.println("Server run completed with " + Variables.errorCount + " errors");
		} catch (Exception e) {
			Logger.log("Server run stopped: " + e, Logger.FATAL);
			System.out.println("Server run stopped: " + e);
			// A stopped run exits with status 1; a completed run returns normally whatever the
			// error count.
			System.exit(1);
		}
	}

	static void setVariables(Properties props) {
		Variables.dbIdentifier = props.getProperty("databaseType");
		Variables.dbConnect = props.getProperty("databaseConnect");
		Variables.dbName = props.getProperty("databaseName");
		Variables.dbUserId = props.getProperty("databaseLogin");
		Variables.dbUserPsswd = props.getProperty("databasePassword");
		Variables.taxonomyCmdFile = props.getProperty("taxonomyCmdFile");
		Variables.dateString = props.getProperty("dateFormat");
		Variables.addChip = Utility.toBoolean(props.getProperty("addChip"));
		Variables.updateMode = Utility.toBoolean(props.getProperty("updateMode"));
		Variables.noOfDownloadThreads = Integer.parseInt(props.getProperty("noOfDownloadThreads"));
		Variables.noOfParserThreads = Integer.parseInt(props.getProperty("noOfParserThreads"));
		Variables.noOfLoaderThreads = Integer.parseInt(props.getProperty("noOfLoaderThreads"));
		Variables.noOfPostWorkthreads = Integer.parseInt(props.getProperty("noOfPostWorkThreads"));
		// postwork.UNIT=the units it waits for, comma separated
		for (Iterator it = props.stringPropertyNames().iterator(); it.hasNext();) {
			String key = (String) it.next();
			// Example: postwork.B=A, C stores B -> [A, C]; an empty value stores B -> an empty
			// Vector, because splitting "" would give one empty id.
			if (key.startsWith("postwork.")) {
				String waitsFor = props.getProperty(key).trim();
				Variables.hmPostWorkSeq.put(key.substring("postwork.".length()),
						new Vector(waitsFor.length() == 0 ? Arrays.asList() : Arrays.asList(waitsFor.split("\\s*,\\s*"))));
			}
		}
	}

	/**
	 * Creates each table of the schema script anew, except a kept table that exists already, then
	 * runs its insert queries.
	 */
	static void createSchema(DBManager dbManager, CreateSchemaParser schema) throws FatalException {
		for (Iterator it = schema.getTableDefinitionMap().keySet().iterator(); it.hasNext();) {
			String table = (String) it.next();
			// A kept table is skipped only when it already exists, so on a first run it is created
			// like the others; every other table is dropped and recreated on each run.
			if (KEPT_TABLES.contains(table) && dbManager.tableExists(table))
				continue;
			// A failed DROP, for example when the table does not exist yet, is only logged, while
			// a failed CREATE stops the run.
			dbManager.executeUpdateSupressError("DROP TABLE " + table);
			dbManager.executeUpdateException("CREATE TABLE " + table + " " + schema.getTableDefinitionMap().get(table));
		}
		// Insert queries run once every table exists, including the kept tables.
		for (int i = 0; i < schema.getInsertQueryVector().size(); i++)
			dbManager.executeUpdateException((String) schema.getInsertQueryVector().get(i));
		// Unlike the commit after the constraints, a failed commit of the schema stops the run.
		dbManager.commitFatal();
	}
}
