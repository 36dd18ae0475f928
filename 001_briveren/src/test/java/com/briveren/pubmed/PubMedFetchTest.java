package com.briveren.pubmed;

import static com.briveren.pubmed.PubMedTestSupport.*;
import static org.junit.Assert.assertEquals;

import com.briveren.pubmed.util.Constants;
import com.briveren.server.TestSupport;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class PubMedFetchTest {

	/**
	 * The first fetch asks for all publications of each name: the PMIDs of a gene are kept once
	 * across its names, "similar to " is dropped, a name that matches nothing gets only its date.
	 * The second fetch asks only for the window since that date; with loadPmidsToTable=false its
	 * rows stay in the file and the load command goes to SQLLDR_GENE_PMIDS.cmd.
	 */
	@Test
	public void fetchesPmidsSinceLastUpdate() throws Exception {
		File pubs = new File(TestSupport.WORK, "publications.txt");
		FileWriter writer = new FileWriter(pubs);
		// Each line is PMID, date and title, split by tabs. Only 101 and 102 are expected for
		// "alpha kinase"; 103 has the two words apart.
		writer.write("101\t2001/05/01\tThe Alpha Kinase binds actin\n102\t2003/02/01\tALPHA KINASE in yeast\n"
				+ "103\t2002/01/01\talpha and kinase apart\n");
		writer.close();
		String url = startService(pubs);
		Connection con = TestSupport.connect(prepare("ifFetchPMIDs", "yes", "pubmedURL", url));
		// The ENTREZGENE symbol AK1 is copied into each GENE_PMIDS row.
		insert(con, "ENTREZGENE", new Object[] { 1, 9, "AK1" });
		insert(con, "ENTREZ_GENENAMES_PUBMED", new Object[] { 1, 9, "alpha kinase", null },
				new Object[] { 1, 9, "similar to alpha kinase", null }, new Object[] { 2, 9, "no such gene", null });
		PubMedManager.main(new String[0]);
		String today = new java.sql.Date(System.currentTimeMillis()).toString();
		assertEquals("1|9|101|AK1|T;1|9|102|AK1|T;", rows(con, "SELECT * FROM GENE_PMIDS ORDER BY GPI_PMID"));
		// All three names get today's date, even the one that matched nothing.
		assertEquals(today + "|3;", rows(con, "SELECT EGP_LASTUPDATE, COUNT(*) FROM ENTREZ_GENENAMES_PUBMED GROUP BY EGP_LASTUPDATE"));

		writer = new FileWriter(pubs, true);
		// Dated today, so it is the only publication inside the window since the last update.
		writer.write("104\t" + new SimpleDateFormat("yyyy/MM/dd").format(new Date()) + "\tNew alpha kinase work\n");
		writer.close();
		settings("ifFetchPMIDs", "yes", "pubmedURL", url, "loadPmidsToTable", "false");
		PubMedManager.main(new String[0]);
		String data = new File(TestSupport.WORK, "GENE_PMIDS.-1_TO_-1.txt").getPath();
		// Only 104 is fetched. Fields are split by ### and the row ends with a newline.
		assertEquals("1###9###104###AK1###T\n", new String(Files.readAllBytes(new File(data).toPath())));
		String cmd = new String(Files.readAllBytes(new File(TestSupport.WORK, "SQLLDR_GENE_PMIDS.cmd").toPath()));
		// The saved command uses mysqlimport and ends with -L and the data file's path.
		assertEquals(true, cmd.startsWith("mysqlimport ") && cmd.endsWith(" -L " + data + "\n"));
	}

	/**
	 * mysqlimport loads the file from a folder with a space in its path. A load that fails, into an
	 * unknown database or through Oracle's loader, keeps the file.
	 */
	@Test
	public void loadsOrKeepsTheFile() throws Exception {
		File pubs = new File(TestSupport.WORK, "publications.txt");
		FileWriter writer = new FileWriter(pubs);
		writer.write("101\t2001/05/01\tAlpha kinase\n");
		writer.close();
		String url = startService(pubs);
		Connection con = TestSupport.connect(prepare("ifFetchPMIDs", "yes", "pubmedURL", url));
		insert(con, "ENTREZGENE", new Object[] { 1, 9, "AK1" });
		insert(con, "ENTREZ_GENENAMES_PUBMED", new Object[] { 1, 9, "alpha kinase", null });
		String home = Constants.currentDir;
		new File(TestSupport.WORK, "run dir").mkdir();
		// "run dir/.." resolves to the working folder but puts a space in the path.
		Constants.currentDir = home + File.separator + "run dir" + File.separator + ".."; // the same folder
		PubMedManager.main(new String[0]);
		Constants.currentDir = home;
		assertEquals("1|9|101|AK1|T;", rows(con, "SELECT * FROM GENE_PMIDS"));

		File data = new File(TestSupport.WORK, "GENE_PMIDS.-1_TO_-1.txt");
		for (String[] failing : new String[][] { { "databaseName", "nosuchdb" }, { "databaseType", "Oracle" } }) {
			// The null dates make the fetch ask again for everything and rewrite the file.
			con.createStatement().executeUpdate("UPDATE ENTREZ_GENENAMES_PUBMED SET EGP_LASTUPDATE = NULL");
			settings("ifFetchPMIDs", "yes", "pubmedURL", url, failing[0], failing[1]);
			PubMedManager.main(new String[0]);
			assertEquals("1###9###101###AK1###T\n", new String(Files.readAllBytes(data.toPath())));
			// Deleted so the next pass proves it writes and keeps its own file.
			data.delete();
		}
	}
}
