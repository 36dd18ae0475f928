/*
 * Runs the whole server through ServerManager.main on Entrez Gene XML built by the string helpers
 * below, served from a local FTP server, a local HTTP server (directly and through a proxy) or
 * local files. It then reads the loaded tables back over a separate JDBC connection, flattened by
 * rows. Each test first lays out the working folder and recreates the schema (prepare or
 * TestSupport), then writes the input and the command files, runs main and compares rows. HUMAN,
 * FLY and write are also used by PipelineTest. The last test runs main twice to check what a
 * second run keeps.
 */
package com.briveren.server;

import static org.junit.Assert.*;

import com.briveren.server.ftp.FTP;
import com.briveren.server.ftp.FileInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.ftpserver.FtpServer;
import org.junit.Test;

/**
 * Whole server runs through ServerManager.main on a small Entrez Gene XML file, fetched over FTP
 * (shipped command file) and over HTTP, directly and through a proxy.
 */
public class ServerRunTest {

	/**
	 * Human TP53 (tax 9606) carries MIM and HGNC dbtags, three synonyms and the GO ids 3677, 5515,
	 * 3677; ftpRun expects two ENTREZ_GOID rows, so the repeated 3677 yields one.
	 */
	static final String HUMAN = gene("7157", "9606", "TP53", "<Gene-ref_desc>tumor protein p53</Gene-ref_desc><Gene-ref_maploc>17p13.1</Gene-ref_maploc>"
			+ "<Gene-ref_db>" + dbtag("MIM", "id", "191170") + dbtag("HGNC", "str", "HGNC:11998") + "</Gene-ref_db>"
			+ "<Gene-ref_syn><Gene-ref_syn_E>P53</Gene-ref_syn_E><Gene-ref_syn_E>TP53</Gene-ref_syn_E><Gene-ref_syn_E>LFS1</Gene-ref_syn_E></Gene-ref_syn>",
			"<Entrezgene_properties><Gene-commentary><Gene-commentary_heading>GeneOntology</Gene-commentary_heading><Gene-commentary_comment>"
			+ go("3677") + go("5515") + go("3677") + "</Gene-commentary_comment></Gene-commentary></Entrezgene_properties>");
	/**
	 * The fly gene has only a FLYBASE dbtag and no properties, so it gives no GO or OMIM rows but
	 * does give an ENTREZ_FLY row.
	 */
	static final String FLY = gene("31271", "7227", "w", "<Gene-ref_desc>white</Gene-ref_desc><Gene-ref_maploc>3B6</Gene-ref_maploc>"
			+ "<Gene-ref_db>" + dbtag("FLYBASE", "str", "FBgn0003996") + "</Gene-ref_db>", "");

	/**
	 * kind picks the Object-id child, so dbtag("MIM", "id", "191170") gives
	 * <Object-id_id>191170</Object-id_id> and "str" gives <Object-id_str>.
	 */
	static String dbtag(String db, String kind, String id) {
		return "<Dbtag><Dbtag_db>" + db + "</Dbtag_db><Dbtag_tag><Object-id><Object-id_" + kind + ">" + id + "</Object-id_" + kind + "></Object-id></Dbtag_tag></Dbtag>";
	}

	/**
	 * The id has no "GO:" prefix; the expected rows show 3677 stored as GO:0003677.
	 */
	static String go(String id) {
		return "<Gene-commentary><Gene-commentary_source><Other-source><Other-source_src>" + dbtag("GO", "id", id)
				+ "</Other-source_src></Other-source></Gene-commentary_source></Gene-commentary>";
	}

	/**
	 * geneRef and properties are inserted verbatim, so callers pass complete child elements or an
	 * empty string.
	 */
	static String gene(String id, String taxId, String symbol, String geneRef, String properties) {
		return "<Entrezgene><Entrezgene_track-info><Gene-track><Gene-track_geneid>" + id + "</Gene-track_geneid></Gene-track></Entrezgene_track-info>"
				+ "<Entrezgene_source><BioSource><BioSource_org><Org-ref><Org-ref_db>" + dbtag("taxon", "id", taxId)
				+ "</Org-ref_db></Org-ref></BioSource_org></BioSource></Entrezgene_source>"
				+ "<Entrezgene_gene><Gene-ref><Gene-ref_locus>" + symbol + "</Gene-ref_locus>" + geneRef + "</Gene-ref></Entrezgene_gene>"
				+ properties + "</Entrezgene>";
	}

	/**
	 * The records are concatenated inside one Entrezgene-Set; missing parent folders are created
	 * first.
	 */
	static void write(File file, String genes) throws Exception {
		file.getParentFile().mkdirs();
		// as gene2xml writes it: a DOCTYPE line whose DTD file is not at hand
		Files.write(file.toPath(), ("<?xml version=\"1.0\"?>\n<!DOCTYPE Entrezgene-Set PUBLIC \"-//NCBI//NCBI Entrezgene/EN\" \"NCBI_Entrezgene.dtd\">\n"
				+ "<Entrezgene-Set>" + genes + "</Entrezgene-Set>\n").getBytes("UTF-8"));
	}

	/** The settings of a run, with empty tables: no taxonomy command file, so the taxonomy map stays empty. */
	static Properties prepare() throws Exception {
		Properties overrides = new Properties();
		overrides.setProperty("taxonomyCmdFile", "NoTaxonomyCommandFile.txt");
		// prepareWorkDir merges the override into the shipped settings and writes them back;
		// createSchema then drops and recreates the tables from those settings.
		Properties props = TestSupport.prepareWorkDir(overrides);
		TestSupport.createSchema(props);
		return props;
	}

	/**
	 * Rows are joined by "|" and columns by ","; a SQL NULL appends as "null". For example, two
	 * ENTREZGENE rows give "7157,9606,TP53|31271,7227,w".
	 */
	static String rows(Connection c, String sql) throws Exception {
		StringBuffer out = new StringBuffer();
		ResultSet rs = c.createStatement().executeQuery(sql);
		while (rs.next()) {
			out.append(out.length() > 0 ? "|" : "");
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				out.append(i > 1 ? "," : "").append(rs.getString(i));
		}
		return out.toString();
	}

	@Test
	public void ftpRun() throws Exception {
		Properties props = prepare();
		// The FTP user's home is WORK/ftp, so entrezgene.xml sits at the root of the site.
		File served = new File(TestSupport.WORK, "ftp");
		write(new File(served, "entrezgene.xml"), HUMAN + FLY);
		FtpServer server = TestSupport.startFtpServer(served);
		try {
			// The watcher starts before main so that it polls child command lines for the whole
			// run; it is interrupted afterwards.
			TestSupport.ChildWatch children = new TestSupport.ChildWatch();
			ServerManager.main(new String[0]);
			children.interrupt();
			// mysqlimport gets the password through its environment
			assertFalse(children.seen.toString().contains("password"));

			Connection c = TestSupport.connect(props);
			// The taxonomy map is empty here, so 9606 and 7227 are stored unchanged (PipelineTest
			// maps 9606 to local id 1).
			assertEquals("7157,9606,TP53|31271,7227,w", rows(c, "SELECT * FROM ENTREZGENE ORDER BY 1"));
			// Symbol, synonyms and description all become name rows; TP53, both locus and synonym,
			// appears once.
			assertEquals("7157,9606,LFS1|7157,9606,P53|7157,9606,TP53|7157,9606,tumor protein p53|31271,7227,w|31271,7227,white",
					rows(c, "SELECT * FROM ENTREZ_GENENAMES ORDER BY 1,3"));
			assertEquals("7157,GO:0003677|7157,GO:0005515", rows(c, "SELECT * FROM ENTREZ_GOID ORDER BY 2"));
			assertEquals("7157,17p13.1|31271,3B6", rows(c, "SELECT * FROM ENTREZ_MAP ORDER BY 1"));
			// Only the MIM dbtag makes an OMIM row; the HGNC dbtag adds none.
			assertEquals("7157,191170", rows(c, "SELECT * FROM ENTREZ_OMIM"));
			assertEquals("31271,7227,FBgn0003996", rows(c, "SELECT * FROM ENTREZ_FLY"));
			c.close();

			// the server time recorded at the download is the one the site still has
			FileInfo info = new FileInfo();
			info.addSite("127.0.0.1");
			info.addUser("anonymous");
			info.addPasswd("test@localhost");
			info.addBaseDir("/");
			info.addFile("entrezgene.xml");
			// Right after the download the site's time equals the recorded one, so checkDate
			// answers false.
			assertFalse(FTP.checkDate(info));
			info.localFile = true;
			// A local record answers true whatever the site's time.
			assertTrue(FTP.checkDate(info));
			info.localFile = false;
			// Moving the served file's time back one day (86400000 ms) makes it differ from the
			// recorded time, and checkDate turns true.
			new File(served, "entrezgene.xml").setLastModified(System.currentTimeMillis() - 86400000L);
			assertTrue(FTP.checkDate(info));
		} finally {
			// Stopping in finally frees port 21, which other tests' startFtpServer waits on.
			server.stop();
		}
	}

	@Test
	public void httpRun() throws Exception {
		Properties props = prepare();
		// Port 0 takes a free port; the real one is read back once the server has started.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// a proxied request carries the whole URL; its path is what is served
			String path = exchange.getRequestURI().getPath();
			// Paths other than the two served files get null and thus a 404.
			String genes = path.equals("/gene/human.xml") ? HUMAN : path.equals("/gene/fly.xml") ? FLY : null;
			byte[] body = ("<?xml version=\"1.0\"?>\n<Entrezgene-Set>" + genes + "</Entrezgene-Set>\n").getBytes("UTF-8");
			// A length of -1 sends no body for the 404; a 200 states the exact body length.
			exchange.sendResponseHeaders(genes == null ? 404 : 200, genes == null ? -1 : body.length);
			if (genes != null) {
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
			exchange.close();
		});
		server.start();
		int port = server.getAddress().getPort();
		// the second site has no address of its own: only its proxy reaches the files
		Files.write(new File(TestSupport.WORK, "Config/CommandFile.xml").toPath(), ("<CommandFile>"
				+ "<DataSource name=\"ENTREZGENE\" type=\"HTTP\" siteurl=\"http://127.0.0.1:" + port + "\" format=\"XML\">"
				+ "<BaseDirectory dir=\"gene\"><File name=\"human.xml\"/></BaseDirectory></DataSource>"
				+ "<DataSource name=\"ENTREZGENE\" type=\"HTTP\" siteurl=\"http://briveren.invalid\" proxyhost=\"127.0.0.1\" proxyport=\"" + port + "\">"
				+ "<BaseDirectory dir=\"gene\"><File name=\"fly.xml\"/></BaseDirectory></DataSource></CommandFile>").getBytes("UTF-8"));
		try {
			ServerManager.main(new String[0]);
			Connection c = TestSupport.connect(props);
			// One gene comes from each site, so the fly row proves the proxied fetch worked.
			assertEquals("7157,9606,TP53|31271,7227,w", rows(c, "SELECT * FROM ENTREZGENE ORDER BY 1"));
			assertEquals("31271,7227,FBgn0003996", rows(c, "SELECT * FROM ENTREZ_FLY"));
			c.close();
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Writes WORK/taxdmp.zip, which the taxonomy command file names as LOCAL_FILE; names rows are
	 * tax id, name, an empty field and the name class, separated by "\t|\t".
	 */
	static void writeTaxdmp(String names, String merged) throws Exception {
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(TestSupport.WORK, "taxdmp.zip")));
		zip.putNextEntry(new ZipEntry("names.dmp"));
		zip.write(names.getBytes());
		zip.putNextEntry(new ZipEntry("merged.dmp"));
		zip.write(merged.getBytes());
		zip.close();
	}

	/**
	 * Two runs on local files: the second keeps the taxonomy map (a merged tax id takes its new id,
	 * a new one the next local id) and the PubMed tables' rows.
	 */
	@Test
	public void secondRunKeepsTaxonomyMapAndPubMedTables() throws Exception {
		Properties props = TestSupport.prepareWorkDir(new Properties());
		TestSupport.createSchema(props);
		Files.write(new File(TestSupport.WORK, "Config/TaxonomyCommandFile.txt").toPath(), "DATABASE TAXONOMY\nLOCAL_FILE taxdmp.zip\n####\n".getBytes());
		// An islocal directory marks fly.xml as a local file, so nothing is downloaded.
		Files.write(new File(TestSupport.WORK, "Config/CommandFile.xml").toPath(), ("<CommandFile><DataSource name=\"ENTREZGENE\">"
				+ "<BaseDirectory islocal=\"true\"><File name=\"fly.xml\"/></BaseDirectory></DataSource></CommandFile>").getBytes());
		write(new File(TestSupport.WORK, "fly.xml"), FLY);
		writeTaxdmp("9606\t|\tHomo sapiens\t|\t\t|\tscientific name\t|\n10090\t|\tMus musculus\t|\t\t|\tscientific name\t|\n"
				+ "7227\t|\tDrosophila melanogaster\t|\t\t|\tscientific name\t|\n", "10091\t|\t10090\t|\n");
		ServerManager.main(new String[0]);
		Connection c = TestSupport.connect(props);
		// After the first run 7227 has local id 1, 9606 has 2 and 10090 has 3; 10091, merged into
		// 10090, gets no row.
		assertEquals("7227,1|9606,2|10090,3", rows(c, "SELECT OTM_TAXID, OTM_LOCAL_TAXID FROM ORGANISM_TAXONOMYMAP ORDER BY 2"));
		// The fly gene's tax id 7227 is stored as its local id 1.
		assertEquals("31271,1,w", rows(c, "SELECT * FROM ENTREZGENE"));
		// A hand-made PubMed row, checked after the second run.
		c.createStatement().executeUpdate("INSERT INTO GENE_PMIDS VALUES (31271, 1, 101, 'w', 'T')");

		// The second dump adds 4932 and merges 10090 into 10092.
		writeTaxdmp("4932\t|\tSaccharomyces cerevisiae\t|\t\t|\tscientific name\t|\n9606\t|\tHomo sapiens\t|\t\t|\tscientific name\t|\n"
				+ "10092\t|\tMus musculus domesticus\t|\t\t|\tscientific name\t|\n7227\t|\tDrosophila melanogaster\t|\t\t|\tscientific name\t|\n",
				"10090\t|\t10092\t|\n");
		ServerManager.main(new String[0]);
		// 10092 takes over 10090's local id 3, and the new 4932 gets the next id, 4.
		assertEquals("7227,1|9606,2|10092,3|4932,4",
				rows(c, "SELECT OTM_TAXID, OTM_LOCAL_TAXID FROM ORGANISM_TAXONOMYMAP ORDER BY 2"));
		// The merged row carries the new id's name from names.dmp.
		assertEquals("Mus musculus domesticus", rows(c, "SELECT OTM_ORGNAME FROM ORGANISM_TAXONOMYMAP WHERE OTM_TAXID = 10092"));
		assertEquals("31271,1,101,w,T", rows(c, "SELECT * FROM GENE_PMIDS"));
		c.close();
	}
}
