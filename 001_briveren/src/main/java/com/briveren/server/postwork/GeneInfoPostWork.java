package com.briveren.server.postwork;

import com.briveren.server.database.DBManager;
import com.briveren.server.exception.FatalException;
import com.briveren.server.globals.Variables;
import com.briveren.server.log.Logger;

/**
 * Builds the gene info table: one row per chip description row, with its gene's symbol from
 * Entrez Gene. Columns no source table holds stay null.
 */
public class GeneInfoPostWork extends PostWorkUnit {

	GeneInfoPostWork(DBManager dbInterface) {
		super(dbInterface);
	}

	/**
	 * Nothing to set up: the rows come from one INSERT ... SELECT.
	 */
	protected void createFileWriters() throws FatalException {
	}

	protected void initializeTables() throws FatalException {
	}

	protected void createRecords() {
	}

	public void AnalyseData() throws FatalException {
		String	indxSql = null;
		Logger.log("geneinfo postwork started ", Logger.INFO);

		if (Variables.dbIdentifier.equalsIgnoreCase("Mysql") ) {
			// A temporary MySQL index on the join key, dropped afterwards. Errors are suppressed,
			// so an index already there does not stop the run.
			indxSql = "ALTER TABLE " + Variables.entrezGeneTableName +
			" ADD INDEX IDX_GINFO1 (EGE_GENEID)";
			m_dbInterface.executeUpdateSupressError(indxSql);
		}

		// The left outer join keeps chip description rows whose gene is not in Entrez Gene, with a
		// null symbol.
		String	sqlStatement = "INSERT INTO " + Variables.geneinfoTableName +
		" (GIN_CHIPTYPEID,GIN_PROBESET,GIN_LOCAL_TAXID,GIN_ACC_NO,GIN_UGID,GIN_GENEID,GIN_SYMBOL)" +
		" (SELECT A.CDE_CHIPTYPEID,A.CDE_PROBESET,A.CDE_LOCAL_TAXID,A.CDE_ACC_NO,A.CDE_UGID,A.CDE_GENEID," +
		"B.EGE_SYMBOL FROM " + Variables.chipdescriptionTableName +
		" A LEFT OUTER JOIN " + Variables.entrezGeneTableName +
		" B ON (A.CDE_GENEID=B.EGE_GENEID))";

		// A chip row whose gene has several Entrez Gene rows gives one gene info row per match.
		m_dbInterface.executeUpdateException(sqlStatement);
		m_dbInterface.commitFatal();

		if (Variables.dbIdentifier.equalsIgnoreCase("Mysql") ) {
			// Dropped so the index does not stay on the Entrez table after this unit.
			indxSql = "DROP INDEX IDX_GINFO1 ON " + Variables.entrezGeneTableName;
			m_dbInterface.executeUpdateSupressError(indxSql);
		}

		Logger.log("geneinfo postwork completed ", Logger.INFO);
	}
}
