package com.briveren.server.postwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briveren.server.TestSupport;
import com.briveren.server.database.DBManager;
import com.briveren.server.globals.Variables;
import com.briveren.server.log.Logger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.RandomAccessFile;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Properties;
import java.util.Vector;

public class PostWorkManagerTest {

	private DBManager dbManager;
	private Statement st;

	@Before
	public void setUp() throws Exception {
		Properties props = TestSupport.prepareWorkDir(new Properties());
		dbManager = TestSupport.createSchema(props);
		st = TestSupport.connect(props).createStatement();
	}

	/** Ends the run's transaction, so a unit left waiting holds no table lock for the next test. */
	@After
	public void tearDown() {
		dbManager.close();
	}

	/**
	 * Chip rows p1 to p4 take the four lookups (FlyBase accession, UniGene accession, UniGene id,
	 * retired gene id 50 -> 500); p5's accession is unknown, so its own UniGene id and null gene id
	 * are kept and it finds its homolog through the UniGene id.
	 */
	@Test
	public void fillsThePostworkTables() throws Exception {
		String[] inserts = { "CHIPINFORMATION VALUES ('U133','p1','FBgn0000100',NULL,7227,NULL,3),"
				+ "('U133','p2','NM_200',NULL,9606,NULL,1),('U133','p3',NULL,'Hs.2',9606,NULL,1),"
				+ "('U133','p4',NULL,NULL,9606,50,1),('U133','p5','XM_9','Hs.2',9606,NULL,1)",
				"ENTREZ_FLY VALUES (100,3,'FBgn0000100')", "UNIGENE_SEQUENCE VALUES ('Hs.1','NM_200')",
				"UNIGENE VALUES ('Hs.1',1,200),('Hs.2',1,300),('Hs.3',1,500),('Mm.1',2,400)",
				"GENE_HISTORY VALUES (50,500)", "HOMOLOGENE VALUES (1,200,NULL,2,400,NULL),(1,300,NULL,2,400,NULL)",
				"ENTREZGENE VALUES (100,3,'fly100'),(200,1,'G200'),(500,1,'G500')",
				"ENTREZ_GOID VALUES (200,'GO:2'),(200,'GO:2'),(400,'GO:4')", "ENTREZ_MAP VALUES (200,'1p36')",
				"ENTREZ_OMIM VALUES (100,600100),(400,600400)", "UNIGENE_EXPRESS VALUES ('Hs.1','liver'),('Mm.1','brain')" };
		for (int i = 0; i < inserts.length; i++)
			st.executeUpdate("INSERT INTO " + inserts[i]);

		assertTrue(new PostWorkManager(dbManager).postWork());
		// p5 keeps 9606, its own tax id, where the matched rows take their local id.
		assertEquals("p1,null,100,3;p2,Hs.1,200,1;p3,Hs.2,300,1;p4,Hs.3,500,1;p5,Hs.2,null,9606;",
				rows("SELECT CDE_PROBESET,CDE_UGID,CDE_GENEID,CDE_LOCAL_TAXID FROM CHIPDESCRIPTION"));
		// Both gene ids of a pair get their UniGene ids: 200 gets Hs.1, 300 gets Hs.2 and 400 gets
		// Mm.1.
		assertEquals("200,Hs.1,400,Mm.1;300,Hs.2,400,Mm.1;", rows("SELECT HGE_GENEID1,HGE_UGID1,HGE_GENEID2,HGE_UGID2 FROM HOMOLOGENE"));
		// Genes 100 and 500 are in no homolog pair, so p1 and p4 get nulls; p5 reaches 400 through
		// Hs.2 and gene 300.
		assertEquals("p1,null,null;p2,200,400;p3,300,400;p4,null,null;p5,300,400;",
				rows("SELECT CIH_PROBESET,CIH_GENEID1,CIH_GENEID2 FROM CHIPINFO_HOMOLO"));
		// p1 takes its own gene's OMIM id; p2, p3 and p5 take that of their homolog 400; p4 has
		// none.
		assertEquals("p1,3,600100;p2,1,600400;p3,1,600400;p5,1,600400;", rows("SELECT COM_PROBESET,COM_LOCAL_TAXID,COM_OMIM FROM CHIPINFO_OMIM"));
		// p2 collects its map, its GO id once though it is stored twice, the homolog's GO id and
		// both UniGene expressions.
		assertEquals("p2,1p36,brain,GO:2,GO:4,liver;p3,brain,GO:4;p5,brain,GO:4;",
				rows("SELECT CTE_PROBESET,GROUP_CONCAT(CTE_TERMID ORDER BY CTE_TERMID) FROM CHIPINFO_TERM GROUP BY CTE_PROBESET"));
		// Symbols come from ENTREZGENE; gene 300 and a null gene give null.
		assertEquals("p1,FBgn0000100,100,fly100;p2,NM_200,200,G200;p3,null,300,null;p4,null,500,G500;p5,XM_9,null,null;",
				rows("SELECT GIN_PROBESET,GIN_ACC_NO,GIN_GENEID,GIN_SYMBOL FROM GENEINFO"));
		assertEquals("200,null,GO:2;", rows("SELECT * FROM GENEINFO_SUMMARY"));
		assertEquals("p1,null;p2,GO:2;p3,null;p4,null;p5,null;", rows("SELECT GIN_PROBESET,GIN_GOID FROM GENEINFO_MARRAY_SUMMARY"));
	}

	/** With the shipped two threads, a unit is started only once the units it waits for have ended. */
	@Test
	public void unitsStartAfterTheUnitsTheyWaitFor() throws Exception {
		assertEquals(2, Variables.noOfPostWorkthreads);
		// Logging first makes sure the log file exists; reading starts after all earlier lines.
		Logger.log("order check", 0);
		RandomAccessFile log = new RandomAccessFile(Logger.getLogFileName(), "r");
		log.seek(log.length());
		assertTrue(new PostWorkManager(dbManager).postWork());
		HashSet ended = new HashSet();
		int started = 0;
		for (String line; (line = log.readLine()) != null;) {
			// 4 and 7 are the lengths of "for " and "thread "; what follows is the unit's name.
			if (line.contains("inside end thread for "))
				ended.add(line.substring(line.indexOf("for ") + 4));
			if (line.contains("Started thread ")) {
				String unit = line.substring(line.indexOf("thread ") + 7);
				// The units this one waits for; every one of them must have ended already.
				Vector waitsFor = (Vector) Variables.hmPostWorkSeq.get(unit);
				for (int i = 0; i < waitsFor.size(); i++)
					assertTrue(unit + " started before " + waitsFor.get(i) + " ended", ended.contains(waitsFor.get(i)));
				started++;
			}
		}
		log.close();
		// All eight units started.
		assertEquals(8, started);
	}

	/**
	 * Gene-id-only chip rows: g1's id 20 is retired with no new id stored, so it is kept when the
	 * history cursor is reopened for it; g2 and g3 share the largest UniGene gene id.
	 */
	@Test(timeout = 30000)
	public void geneIdRowsKeepTheirUniGeneMatches() throws Exception {
		// g1's history row has no new id; 50 -> 500 matches no chip row.
		String[] inserts = { "CHIPINFORMATION VALUES ('U133','g1',NULL,NULL,9606,20,1),"
				+ "('U133','g2',NULL,NULL,9606,300,1),('U133','g3',NULL,NULL,9606,300,1)",
				"GENE_HISTORY VALUES (20,NULL),(50,500)", "UNIGENE VALUES ('Hs.1',1,20),('Hs.2',1,300)" };
		for (int i = 0; i < inserts.length; i++)
			st.executeUpdate("INSERT INTO " + inserts[i]);
		assertTrue(new PostWorkManager(dbManager).postWork());
		assertEquals("g1,Hs.1,20,1;g2,Hs.2,300,1;g3,Hs.2,300,1;",
				rows("SELECT CDE_PROBESET,CDE_UGID,CDE_GENEID,CDE_LOCAL_TAXID FROM CHIPDESCRIPTION"));
	}

	@Test
	public void failingUnitMakesPostWorkFalse() throws Exception {
		st.executeUpdate("DROP TABLE ENTREZ_OMIM");
		assertFalse(new PostWorkManager(dbManager).postWork());
	}

	/** A unit stopped by a runtime error (a chip row meets a CHIPDESCRIPTION without its last column). */
	@Test(timeout = 30000)
	public void crashingUnitMakesPostWorkFalse() throws Exception {
		// The timeout fails the test if the crashed unit leaves postWork waiting.
		st.executeUpdate("ALTER TABLE CHIPDESCRIPTION DROP COLUMN CDE_CHIP_LOCAL_TAXID");
		st.executeUpdate("INSERT INTO CHIPINFORMATION VALUES ('U133','p1',NULL,NULL,9606,NULL,1)");
		assertFalse(new PostWorkManager(dbManager).postWork());
	}

	/** The rows in order, columns joined by ",", each row ended by ";". */
	private String rows(String sql) throws Exception {
		StringBuffer rows = new StringBuffer();
		// ORDER BY 1 is appended, so a query given here may end with GROUP BY but must not have
		// its own ORDER BY.
		ResultSet rs = st.executeQuery(sql + " ORDER BY 1");
		while (rs.next()) {
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				rows.append(rs.getString(i) + (i < rs.getMetaData().getColumnCount() ? "," : ";"));
		}
		return rows.toString();
	}
}
