package com.briveren.pubmed;

import static com.briveren.pubmed.PubMedTestSupport.*;
import static org.junit.Assert.assertEquals;

import com.briveren.pubmed.util.Constants;
import com.briveren.server.TestSupport;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;

import org.junit.Test;

public class PubMedSyncTest {

	private static final String NAMES = "SELECT * FROM ENTREZ_GENENAMES_PUBMED ORDER BY EGP_GENEID, EGP_GENENAME";

	/**
	 * The first run copies the gene names with a null date. A later run brings the table in line
	 * through DataSync.sql, keeping the dates of the names that stay, before the fetch of the same
	 * run reads it: the deleted name is not searched, the new one is (genes 2 to 3 only here). The
	 * password is on the command line of neither mysql nor mysqlimport.
	 */
	@Test
	public void copiesThenSynchronisesNames() throws Exception {
		Connection con = TestSupport.connect(prepare("ifSynchronize", "yes"));
		insert(con, "ENTREZ_GENENAMES", new Object[] { 1, 9, "alpha" }, new Object[] { 2, 9, "beta" },
				new Object[] { 2, 9, "gamma" });
		PubMedManager.main(new String[0]);
		assertEquals("1|9|alpha|null;2|9|beta|null;2|9|gamma|null;", rows(con, NAMES));

		// A known date shows which names keep theirs through the sync.
		con.createStatement().executeUpdate("UPDATE ENTREZ_GENENAMES_PUBMED SET EGP_LASTUPDATE = '2020-01-02'");
		con.createStatement().executeUpdate("DELETE FROM ENTREZ_GENENAMES WHERE EGN_GENENAME = 'beta'");
		insert(con, "ENTREZ_GENENAMES", new Object[] { 3, 9, "delta" });
		File pubs = new File(TestSupport.WORK, "publications.txt");
		// An empty publications file, so the fetch only updates dates.
		new FileWriter(pubs).close();
		settings("ifSynchronize", "yes", "ifFetchPMIDs", "yes", "pubmedURL", startService(pubs), "startGeneid", "2",
				"endGeneid", "3");
		Constants.FULL_GENEID_RANGE = false; // set by the first run in this JVM
		TestSupport.ChildWatch children = new TestSupport.ChildWatch();
		PubMedManager.main(new String[0]);
		children.interrupt();
		// seen holds what the watch saw of child processes started during the run.
		assertEquals(false, children.seen.toString().contains("password"));
		String today = new java.sql.Date(System.currentTimeMillis()).toString();
		// alpha belongs to gene 1, outside 2 to 3, and keeps its date. gamma and delta were
		// searched today. beta is gone.
		assertEquals("1|9|alpha|2020-01-02;2|9|gamma|" + today + ";3|9|delta|" + today + ";", rows(con, NAMES));
	}
}
