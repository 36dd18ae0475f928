/*
 * Drives OrganismTaxonomyParser against a local FTP server holding taxdmp.zip, starting from
 * ORGANISM_TAXONOMYMAP rows inserted as an earlier run's result. It checks the map table, the
 * shared Variables maps, the error count and the lists of fetched and loaded files. The calls go
 * in this order: loadtaxonomyDetails, then populateAbbreviatedOrganismMap, then
 * populateOrgaismTaxonomyMap. The Variables fields are static and outlive a test, so they are
 * reset before each one.
 */
package com.briveren.server.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.briveren.server.TestSupport;
import com.briveren.server.database.DBManager;
import com.briveren.server.globals.Variables;
import org.apache.ftpserver.FtpServer;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class OrganismTaxonomyParserTest {

	/**
	 * Without this reset, the counts of 1 and 2 asserted in the second test would include errors
	 * and files from an earlier test.
	 */
	@Before
	public void newRun() {
		Variables.errorCount = 0;
		Variables.fileInfoList.clear();
		Variables.ftpFiles.clear();
	}

	/**
	 * Each row is written as "taxid,name,localid;" in local id order.
	 */
	static String mapRows(Statement st) throws Exception {
		StringBuffer rows = new StringBuffer();
		ResultSet rs = st.executeQuery("SELECT * FROM ORGANISM_TAXONOMYMAP ORDER BY OTM_LOCAL_TAXID");
		while (rs.next())
			rows.append(rs.getString(1) + "," + rs.getString(2) + "," + rs.getString(3) + ";");
		return rows.toString();
	}

	/**
	 * The shipped taxonomy command file fetches taxdmp.zip from an FTP server on 127.0.0.1:21; the map
	 * of an earlier run holds tax id 10, which merged.dmp merges into 20.
	 */
	@Test
	public void loadsTaxonomyFromFtpSite() throws Exception {
		Properties props = TestSupport.prepareWorkDir(new Properties());
		Variables.serverProperties.putAll(props);
		DBManager dbManager = TestSupport.createSchema(props);
		Statement st = TestSupport.connect(props).createStatement();
		// The earlier run's map has 9606 as local id 1 and 10 as local id 2.
		st.executeUpdate("INSERT INTO ORGANISM_TAXONOMYMAP VALUES (9606, 'human', 1), (10, 'Old organism', 2)");

		File home = new File(TestSupport.WORK, "ftp");
		File dir = new File(home, "pub/taxonomy");
		dir.mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "taxdmp.zip")));
		zip.putNextEntry(new ZipEntry("names.dmp"));
		// 9606 is listed twice, under its scientific name and its common name; the expected map
		// keeps "Homo sapiens".
		zip.write(("9606\t|\tHomo sapiens\t|\t\t|\tscientific name\t|\n9606\t|\thuman\t|\t\t|\tgenbank common name\t|\n"
				+ "20\t|\tNew organism\t|\t\t|\tscientific name\t|\n10090\t|\tMus musculus\t|\t\t|\tscientific name\t|\n").getBytes());
		zip.putNextEntry(new ZipEntry("merged.dmp"));
		zip.write("10\t|\t20\t|\n".getBytes());
		zip.close();

		FtpServer server = TestSupport.startFtpServer(home);
		try {
			OrganismTaxonomyParser parser = new OrganismTaxonomyParser(dbManager);
			parser.loadtaxonomyDetails();
			parser.populateAbbreviatedOrganismMap();
			parser.populateOrgaismTaxonomyMap();
		} finally {
			server.stop();
		}
		assertEquals(0, Variables.errorCount);
		assertNotNull(Variables.ftpFiles.get("taxdmp.zip"));
		// 9606 keeps id 1 with the new name, 20 takes merged 10's id 2, and the new 10090 gets 3.
		assertEquals("9606,Homo sapiens,1;20,New organism,2;10090,Mus musculus,3;", mapRows(st));
		assertEquals("2", Variables.hmTaxIdLocalTaxId.get("20"));
		assertEquals("3", Variables.hmTaxIdLocalTaxId.get("10090"));
		// After populateAbbreviatedOrganismMap, the abbreviation map holds "Hs" for Homo sapiens.
		assertEquals("Homo sapiens", Variables.hmOrgAbbreviationName.get("Hs"));
	}

	/**
	 * A failed download (no /pub/taxonomy on the site), then a taxdmp.zip without names.dmp: each is
	 * counted as an error, is not recorded as loaded and leaves the map as it was, though names.dmp
	 * and merged.dmp of an earlier run lie in the working folder.
	 */
	@Test
	public void failedDownloadOrMissingNamesFileLeavesTheMap() throws Exception {
		Properties props = TestSupport.prepareWorkDir(new Properties());
		Variables.serverProperties.putAll(props);
		DBManager dbManager = TestSupport.createSchema(props);
		Statement st = TestSupport.connect(props).createStatement();
		st.executeUpdate("INSERT INTO ORGANISM_TAXONOMYMAP VALUES (9606, 'human', 1), (10, 'Old organism', 2)");
		// A stale names.dmp and merged.dmp lie in the working folder; the map must not take the
		// stale name.
		File names = new File(TestSupport.WORK, "names.dmp");
		Files.write(names.toPath(), "9606\t|\tStale name\t|\t\t|\tscientific name\t|\n".getBytes());
		Files.write(new File(TestSupport.WORK, "merged.dmp").toPath(), "10\t|\t20\t|\n".getBytes());

		File home = new File(TestSupport.WORK, "ftp-taxonomy");
		File dir = new File(home, "pub/taxonomy");
		// The zip and its folder are removed, but the site's home stays, so the server runs
		// without /pub/taxonomy.
		new File(dir, "taxdmp.zip").delete();
		dir.delete();
		home.mkdirs();
		FtpServer server = TestSupport.startFtpServer(home);
		try {
			new OrganismTaxonomyParser(dbManager).loadtaxonomyDetails();
			assertEquals(1, Variables.errorCount);
			assertTrue(Variables.fileInfoList.isEmpty());
			assertEquals("9606,human,1;10,Old organism,2;", mapRows(st));

			// Deleting the stale names.dmp leaves no names.dmp anywhere for the second call, while
			// merged.dmp exists both in the zip and in the folder.
			names.delete();
			dir.mkdirs();
			ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "taxdmp.zip")));
			zip.putNextEntry(new ZipEntry("merged.dmp"));
			zip.write("10\t|\t20\t|\n".getBytes());
			zip.close();
			new OrganismTaxonomyParser(dbManager).loadtaxonomyDetails();
			assertEquals(2, Variables.errorCount);
			assertTrue(Variables.fileInfoList.isEmpty());
			assertEquals("9606,human,1;10,Old organism,2;", mapRows(st));
		} finally {
			server.stop();
			// Closing here ends the parser's connection even when an assertion fails.
			dbManager.close();
		}
	}
}
