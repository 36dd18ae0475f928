package com.briveren.server.postwork;

import com.briveren.server.database.DBManager;
import com.briveren.server.exception.FatalException;
import com.briveren.server.globals.Variables;
import com.briveren.server.log.Logger;

/**
 * Builds the gene info summary: the GO ids of Entrez Gene for the genes in the gene info table.
 * The GO term column stays null.
 */
public class GeneInfoSummaryPostWork extends PostWorkUnit {

	GeneInfoSummaryPostWork(DBManager dbInterface) {
		super(dbInterface);
	}

	protected void createFileWriters() throws FatalException {
	}

	protected void initializeTables() throws FatalException {
	}

	protected void createRecords() {
	}

	public void AnalyseData() throws FatalException {
		String	indxSql1 = null;
		String	indxSql2 = null;
		Logger.log("geneinfo summary postwork started ", Logger.INFO);

		// MySQL gets temporary indexes on both sides of the IN test. Creating and dropping them
		// suppresses errors.
		if (Variables.dbIdentifier.equalsIgnoreCase("Mysql") ) {
			indxSql1 = "ALTER TABLE " + Variables.llGoidTableName +
			" ADD INDEX IDX_GISUM1 (EGO_GENEID)";
			indxSql2 = "ALTER TABLE " + Variables.geneinfoTableName +
			" ADD INDEX IDX_GISUM2 (GIN_GENEID)";
			m_dbInterface.executeUpdateSupressError(indxSql1);
			m_dbInterface.executeUpdateSupressError(indxSql2);
		}

		// A gene on several probesets, or listed twice with the same GO id, gives one row.
		String	sqlStatement = "INSERT INTO " + Variables.geneinfo_summaryTableName +
		" (GIN_GENEID,GIN_GOID)" +
		" (SELECT DISTINCT EGO_GENEID,EGO_GOID FROM " + Variables.llGoidTableName +
		" WHERE EGO_GENEID IN (SELECT GIN_GENEID FROM " + Variables.geneinfoTableName + "))";

		m_dbInterface.executeUpdateException(sqlStatement);
		m_dbInterface.commitFatal();

		if (Variables.dbIdentifier.equalsIgnoreCase("Mysql") ) {
			// Both temporary indexes are dropped after the commit.
			indxSql1 = "DROP INDEX IDX_GISUM1 ON " + Variables.llGoidTableName;
			indxSql2 = "DROP INDEX IDX_GISUM2 ON " + Variables.geneinfoTableName;
			m_dbInterface.executeUpdateSupressError(indxSql1);
			m_dbInterface.executeUpdateSupressError(indxSql2);
		}

		Logger.log("geneinfo summary postwork completed ", Logger.INFO);
	}
}
