package com.briveren.server.postwork;

import com.briveren.server.database.DBManager;
import com.briveren.server.exception.FatalException;
import com.briveren.server.globals.Variables;
import com.briveren.server.log.Logger;

/**
 * Gives each homolog pair the UniGene ids of its two genes, looked up in the UniGene table by gene
 * id.
 */
public class HomoloPostWorkUnit extends PostWorkUnit {

	HomoloPostWorkUnit(DBManager dbInterface) {
		super(dbInterface);
	}

	protected void createFileWriters() throws FatalException {
	}

	protected void initializeTables() throws FatalException {
	}

	protected void createRecords() {
	}

	public void AnalyseData() throws FatalException {
		String	indxSql = null;
		Logger.log("homologene postwork started ", Logger.INFO);

		if (Variables.dbIdentifier.equalsIgnoreCase("Mysql") ) {
			// One index on UGE_GENEID serves both correlated subqueries.
			indxSql = "ALTER TABLE " + Variables.ugBaseTableName +
			" ADD INDEX IDX_HOMOLO_UG1 (UGE_GENEID)";
			m_dbInterface.executeUpdateSupressError(indxSql);
		}

		// A gene with no UniGene cluster gets a null UniGene id; of several clusters the smallest
		// id is taken.
		String	sqlStatement = "UPDATE " + Variables.homologeneTableName +
		" SET HGE_UGID1=(SELECT MIN(UGE_UGID) FROM " + Variables.ugBaseTableName + " WHERE UGE_GENEID=HGE_GENEID1)," +
		"HGE_UGID2=(SELECT MIN(UGE_UGID) FROM " + Variables.ugBaseTableName + " WHERE UGE_GENEID=HGE_GENEID2)";

		m_dbInterface.executeUpdateException(sqlStatement);
		m_dbInterface.commitFatal();

		if (Variables.dbIdentifier.equalsIgnoreCase("Mysql") ) {
			indxSql = "DROP INDEX IDX_HOMOLO_UG1 ON " + Variables.ugBaseTableName;
			m_dbInterface.executeUpdateSupressError(indxSql);
		}

		Logger.log("homologene postwork completed ", Logger.INFO);
	}
}
