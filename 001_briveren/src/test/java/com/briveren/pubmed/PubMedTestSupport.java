package com.briveren.pubmed;

import com.briveren.server.TestSupport;
import com.briveren.stubs.PubMedSearchService;

import java.io.File;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

/**
 * Settings, tables and rows for the PubMed tests.
 */
public class PubMedTestSupport {

	/** Lays out the working folder and makes the tables, see settings. */
	public static Properties prepare(String... keyValues) throws Exception {
		Properties props = settings(keyValues);
		TestSupport.createSchema(props);
		return props;
	}

	/** Lays out the working folder with the three phase flags off but the given settings. */
	public static Properties settings(String... keyValues) throws Exception {
		Properties overrides = new Properties();
		// All three phases are off by default, so a test runs only the phases it names. The given
		// pairs are set after and override these.
		overrides.setProperty("ifSynchronize", "no");
		overrides.setProperty("ifFetchPMIDs", "no");
		overrides.setProperty("ifCalcCorrelation", "no");
		// Keys and values alternate; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keyValues.length; i += 2)
			overrides.setProperty(keyValues[i], keyValues[i + 1]);
		return TestSupport.prepareWorkDir(overrides);
	}

	/** Starts the search service stand-in on a free port over the file; returns its URL. */
	public static String startService(File publications) throws Exception {
		// Port 0 gives a free port. The socket is closed so the service can bind it.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		PubMedSearchService.main(new String[] { "" + port, publications.getPath() });
		return "http://127.0.0.1:" + port + "/esearch";
	}

	/** Inserts the rows into the table, one parameter per value. */
	public static void insert(Connection con, String table, Object[]... rows) throws Exception {
		StringBuffer marks = new StringBuffer("?");
		// The column count comes from the first row, so every row needs that length and at least
		// one row is needed.
		for (int i = 1; i < rows[0].length; i++)
			marks.append(",?");
		PreparedStatement ps = con.prepareStatement("INSERT INTO " + table + " VALUES (" + marks + ")");
		for (int r = 0; r < rows.length; r++) {
			for (int i = 0; i < rows[r].length; i++)
				ps.setObject(i + 1, rows[r][i]);
			ps.executeUpdate();
		}
		ps.close();
	}

	/** The rows of the query, values joined by '|', rows ended by ';'. */
	public static String rows(Connection con, String sql) throws Exception {
		ResultSet rs = con.createStatement().executeQuery(sql);
		StringBuffer out = new StringBuffer();
		while (rs.next()) {
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				out.append(i > 1 ? "|" : "").append(rs.getString(i));
			out.append(";");
		}
		rs.close();
		return out.toString();
	}
}
