package com.briveren.pubmed;

import static com.briveren.pubmed.PubMedTestSupport.*;
import static org.junit.Assert.assertEquals;

import com.briveren.server.TestSupport;

import java.sql.Connection;

import org.junit.Test;

public class PubMedSyncTest {

	private static final String NAMES = "SELECT * FROM ENTREZ_GENENAMES_PUBMED ORDER BY EGP_GENEID, EGP_GENENAME";

	/**
	 * The first run copies the gene names with a null date; a later run brings the table in line
	 * through DataSync.sql before it returns, keeping the dates of the names that stay.
	 */
	@Test
	public void copiesThenSynchronisesNames() throws Exception {
		Connection con = TestSupport.connect(prepare("ifSynchronize", "yes"));
		insert(con, "ENTREZ_GENENAMES", new Object[] { 1, 9, "alpha" }, new Object[] { 1, 9, "beta" },
				new Object[] { 2, 9, "gamma" });
		PubMedManager.main(new String[0]);
		assertEquals("1|9|alpha|null;1|9|beta|null;2|9|gamma|null;", rows(con, NAMES));

		con.createStatement().executeUpdate("UPDATE ENTREZ_GENENAMES_PUBMED SET EGP_LASTUPDATE = '2020-01-02'");
		con.createStatement().executeUpdate("DELETE FROM ENTREZ_GENENAMES WHERE EGN_GENENAME = 'beta'");
		insert(con, "ENTREZ_GENENAMES", new Object[] { 3, 9, "delta" });
		PubMedManager.main(new String[0]);
		assertEquals("1|9|alpha|2020-01-02;2|9|gamma|2020-01-02;3|9|delta|null;", rows(con, NAMES));
	}
}
