/*
 * Wraps a single JDBC connection shared by every caller through getInstance, with auto-commit off
 * so work persists only at commit, commitFatal or close; connect must run before any other method.
 * Updates go through execute, which closes each Statement, under three error policies: logged and
 * counted in Variables.errorCount, logged and ignored, or turned into a FatalException. initTable
 * fills three maps keyed by table name whose arrays share one column order, read by noOfColumns,
 * getPrecision, getFieldNamesANDType and checkNullability. The taxonomy methods keep the organism
 * taxonomy map table in step with its history and tmp tables and with Variables.hmTaxIdLocalTaxId.
 */
package com.briveren.server.database;

import com.briveren.server.exception.FatalException;
import com.briveren.server.globals.Constants;
import com.briveren.server.globals.Variables;
import com.briveren.server.log.Logger;
import com.briveren.server.record.Record;

import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

/**
 * The one database connection of the server. Keeps the column names, types, precisions and
 * nullability of each table initialised through initTable.
 */
public class DBManager {

	private static DBManager m_instance = null;
	private Connection m_connection;
	/* table name -> String[][] of {name, type}, int[] precisions and boolean[] nullability */
	private HashMap m_fieldNamesAndTypes = new HashMap();
	private HashMap m_precisions = new HashMap();
	private HashMap m_nullables = new HashMap();

	/**
	 * Created on first call; synchronized so concurrent first calls get the same instance.
	 */
	public static synchronized DBManager getInstance() {
		if (m_instance == null)
			m_instance = new DBManager();
		return m_instance;
	}

	public void connect(String driver, String url, String user, String password) throws FatalException {
		try {
			Class.forName(driver);
			m_connection = DriverManager.getConnection(url, user, password);
			// With auto-commit off, nothing written through this connection is visible to other
			// sessions until a commit.
			m_connection.setAutoCommit(false);
			// rows loaded by the bulk loader in other sessions are seen by the next statement
			m_connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
		} catch (ClassNotFoundException e) {
			throw new FatalException("Driver " + driver + " not found: " + e.getMessage());
		} catch (SQLException e) {
			throw new FatalException("Could not connect to " + url + ": " + e.getMessage());
		}
	}

	public void close() {
		try {
			// Commits before closing, so pending work is kept; a failure here is only logged, not
			// counted.
			m_connection.commit();
			m_connection.close();
		} catch (SQLException e) {
			Logger.log("Error while closing the connection: " + e.getMessage(), Logger.WARNING);
		}
	}

	/**
	 * Reads and keeps the table's column names, types, precisions and nullability.
	 */
	public synchronized void initTable(String table) throws FatalException {
		try {
			DatabaseMetaData meta = m_connection.getMetaData();
			ResultSet columns = meta.getColumns(m_connection.getCatalog(), null, table, null);
			// Columns are gathered first because the array sizes are known only after the whole
			// result set is read.
			java.util.Vector rows = new java.util.Vector();
			while (columns.next()) {
				rows.add(new Object[] { columns.getString("COLUMN_NAME"), columns.getString("TYPE_NAME"),
						new Integer(columns.getInt("COLUMN_SIZE")),
						Boolean.valueOf(columns.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls) });
			}
			columns.close();
			// A table name the metadata lookup matches no column for is fatal.
			if (rows.size() == 0)
				throw new FatalException("Table " + table + " not found");
			String[][] namesAndTypes = new String[rows.size()][2];
			int[] precision = new int[rows.size()];
			boolean[] nullable = new boolean[rows.size()];
			for (int i = 0; i < rows.size(); i++) {
				Object[] row = (Object[]) rows.get(i);
				namesAndTypes[i][0] = (String) row[0];
				namesAndTypes[i][1] = (String) row[1];
				precision[i] = ((Integer) row[2]).intValue();
				nullable[i] = ((Boolean) row[3]).booleanValue();
			}
			// The three arrays are aligned: index i is the same column in each, in the order
			// getColumns returned it.
			m_fieldNamesAndTypes.put(table, namesAndTypes);
			m_precisions.put(table, precision);
			m_nullables.put(table, nullable);
		} catch (SQLException e) {
			throw new FatalException("Error while reading the columns of " + table + ": " + e.getMessage());
		}
	}

	public boolean tableExists(String table) throws FatalException {
		try {
			ResultSet tables = m_connection.getMetaData().getTables(m_connection.getCatalog(), null, table, null);
			// True when the metadata lookup for the name returns at least one table row in the
			// connection's catalog.
			boolean exists = tables.next();
			tables.close();
			return exists;
		} catch (SQLException e) {
			throw new FatalException("Error while looking for table " + table + ": " + e.getMessage());
		}
	}

	public int noOfColumns(String table) {
		// Throws NullPointerException for a table never passed to initTable.
		return ((int[]) m_precisions.get(table)).length;
	}

	public int[] getPrecision(String table) {
		return (int[]) m_precisions.get(table);
	}

	public String[][] getFieldNamesANDType(String table) {
		return (String[][]) m_fieldNamesAndTypes.get(table);
	}

	/**
	 * False when a field of a NOT NULL column is empty.
	 */
	public boolean checkNullability(Record record, String table) {
		// Field i of the record must be column i of the table: nullable {false, true} with fields
		// {"", "x"} gives false, with {"7", ""} true.
		boolean[] nullable = (boolean[]) m_nullables.get(table);
		for (int i = 0; i < nullable.length; i++) {
			if (!nullable[i] && record.fields[i].length() == 0)
				return false;
		}
		return true;
	}

	/**
	 * Opens a cursor on the shared connection; a scrollable one when asked for.
	 */
	public ResultSet createCursor(String sql, boolean scrollable) throws FatalException {
		try {
			// A scroll-insensitive cursor can move back and forth over the rows; the forward-only
			// one reads each row once. Both are read-only.
			Statement stmt = m_connection.createStatement(
					scrollable ? ResultSet.TYPE_SCROLL_INSENSITIVE : ResultSet.TYPE_FORWARD_ONLY,
					ResultSet.CONCUR_READ_ONLY);
			return stmt.executeQuery(sql);
		} catch (SQLException e) {
			Logger.log("Error while opening cursor " + sql + ": " + e.getMessage(), Logger.WARNING);
			throw new FatalException(e.getMessage());
		}
	}

	/**
	 * Errors are logged and counted.
	 */
	public void executeUpdate(String sql) {
		try {
			execute(sql);
		} catch (SQLException e) {
			Logger.log("Error while executing " + sql + ": " + e.getMessage(), Logger.WARNING);
			// Counted errors do not stop the run; they are reported in the final count printed by
			// the server.
			Variables.errorCount++;
		}
	}

	/**
	 * Errors are logged and ignored; a null statement is skipped.
	 */
	public void executeUpdateSupressError(String sql) {
		if (sql == null)
			return;
		try {
			execute(sql);
		} catch (SQLException e) {
			// Logged only at INFO level and not counted, since these failures are expected, such
			// as dropping a missing table.
			Logger.log("Ignored error while executing " + sql + ": " + e.getMessage(), Logger.INFO);
		}
	}

	public void executeUpdateException(String sql) throws FatalException {
		try {
			execute(sql);
		} catch (SQLException e) {
			Logger.log("Error while executing " + sql + ": " + e.getMessage(), Logger.WARNING);
			// The statement text goes to the log; the FatalException carries only the driver's
			// message.
			throw new FatalException(e.getMessage());
		}
	}

	private void execute(String sql) throws SQLException {
		Statement stmt = m_connection.createStatement();
		try {
			stmt.executeUpdate(sql);
		} finally {
			// Closes the Statement whether the update succeeds or throws.
			stmt.close();
		}
	}

	public void commit() {
		try {
			m_connection.commit();
		} catch (SQLException e) {
			Logger.log("Error while committing: " + e.getMessage(), Logger.WARNING);
			Variables.errorCount++;
		}
	}

	public void commitFatal() throws FatalException {
		try {
			m_connection.commit();
		} catch (SQLException e) {
			throw new FatalException("Error while committing: " + e.getMessage());
		}
	}

	/**
	 * Map rows whose tax id was merged take the new id; names refresh from the tmp table.
	 */
	public void synchroniseOrganismTaxonomyMap() {
		String map = Variables.organismTaxonomyMapTableName;
		String tmp = Variables.organismTaxonomyMapTmpTableName;
		String history = Variables.organismTaxonomyHistoryTableName;
		// The WHERE IN limits the update to rows with a history entry; without it the subquery
		// would give NULL for every other row. E.g. history 10 -> 20 turns a map row with tax id
		// 10 into 20.
		executeUpdate("UPDATE " + map + " SET OTM_TAXID = (SELECT THI_NEW_TAXID FROM " + history
				+ " WHERE THI_OLD_TAXID = OTM_TAXID) WHERE OTM_TAXID IN (SELECT THI_OLD_TAXID FROM " + history + ")");
		// Runs after the id update, so names from the tmp table are matched against the merged
		// ids.
		executeUpdate("UPDATE " + map + " SET OTM_ORGNAME = (SELECT OTT_ORGNAME FROM " + tmp
				+ " WHERE OTT_TAXID = OTM_TAXID) WHERE OTM_TAXID IN (SELECT OTT_TAXID FROM " + tmp + ")");
	}

	/**
	 * Writes one loader row per tmp tax id not yet in the map, with the next free local tax id, in
	 * the map's column order: tax id, name, local tax id.
	 */
	public void updateOrganismTaxonomyMap(FileWriter writer) throws IOException {
		String map = Variables.organismTaxonomyMapTableName;
		// An IOException from the writer is not caught here and reaches the caller; only SQL
		// errors are logged and counted.
		try {
			Statement stmt = m_connection.createStatement();
			ResultSet rs = stmt.executeQuery("SELECT MAX(OTM_LOCAL_TAXID) FROM " + map);
			rs.next();
			// 0 when the map is empty
			long localTaxId = rs.getLong(1);
			rs.close();
			rs = stmt.executeQuery("SELECT OTT_TAXID, OTT_ORGNAME FROM " + Variables.organismTaxonomyMapTmpTableName
					+ " WHERE OTT_TAXID NOT IN (SELECT OTM_TAXID FROM " + map + ") ORDER BY OTT_TAXID");
			// Ordered by tax id, so local ids follow that order: with a maximum of 5 and new tax
			// ids 3 and 9, the rows are 3###name###6 and 9###name###7.
			while (rs.next())
				writer.write(rs.getString(1) + Constants.columnSeparator + rs.getString(2) + Constants.columnSeparator
						+ (++localTaxId) + "\n");
			rs.close();
			stmt.close();
		} catch (SQLException e) {
			Logger.log("Error while reading the new tax ids: " + e.getMessage(), Logger.WARNING);
			Variables.errorCount++;
		}
	}

	/**
	 * Reads the map table into Variables.hmTaxIdLocalTaxId.
	 */
	public void populateOrgaismTaxonomyMap() {
		try {
			Statement stmt = m_connection.createStatement();
			ResultSet rs = stmt.executeQuery("SELECT OTM_TAXID, OTM_LOCAL_TAXID FROM " + Variables.organismTaxonomyMapTableName);
			while (rs.next())
				Variables.hmTaxIdLocalTaxId.put(rs.getString(1), rs.getString(2));
			rs.close();
			stmt.close();
		} catch (SQLException e) {
			Logger.log("Error while reading the organism taxonomy map: " + e.getMessage(), Logger.WARNING);
			Variables.errorCount++;
		}
	}
}
