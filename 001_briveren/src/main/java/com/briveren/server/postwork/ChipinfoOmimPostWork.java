/*
 * Fills the chip-info OMIM table with rows of chip type, probe set, taxon and OMIM number from two
 * sources. The first is the probe's own gene id; the second is the partner gene id of each homolog
 * pair recorded for that probe in the chip-info homolog table. It therefore reads the table that
 * ChipinfoHomoloPostWork fills, and if that table is empty only direct rows appear. On MySQL,
 * gene-id indexes are added before the inserts and dropped after the commit.
 */
package com.briveren.server.postwork;

import com.briveren.server.database.DBManager;
import com.briveren.server.exception.FatalException;
import com.briveren.server.globals.Variables;
import com.briveren.server.log.Logger;

public class ChipinfoOmimPostWork extends PostWorkUnit {
	
	ChipinfoOmimPostWork(DBManager dbInterface) {
		super(dbInterface);
	}
	
	protected void	initializeTables() throws FatalException {
	}
		
	protected void createFileWriters() throws FatalException {
	}
	
	protected void createRecords() {		
	}

	public void AnalyseData() throws FatalException {		
		String	indxSql1 = null;
		String	indxSql2 = null;
		String	indxSql3 = null;
		
		Logger.log("chipinfo omim postwork started ", Logger.INFO);
		// Indexes cover the gene-id columns that the two inserts join on.
		if (Variables.dbIdentifier.equalsIgnoreCase("Mysql") ) {
			indxSql1 = "ALTER TABLE " + Variables.chipdescriptionTableName+ 
			" ADD INDEX IDX_CINFO_OMIM1 (CDE_GENEID)";
			indxSql2 = "ALTER TABLE " + Variables.llOmimTableName + 
			" ADD INDEX IDX_CINFO_OMIM2 (EOM_GENEID)";
			indxSql3 = "ALTER TABLE " + Variables.chipinfoHomoloTableName + 
			" ADD INDEX IDX_CINFO_OMIM3 (CIH_GENEID1)";
			m_dbInterface.executeUpdateSupressError(indxSql1);
			m_dbInterface.executeUpdateSupressError(indxSql2);
			m_dbInterface.executeUpdateSupressError(indxSql3);
		}
		
		String	sqlStatement = "INSERT INTO " + Variables.chipinfoOmimTableName +
		"(SELECT CDE_CHIPTYPEID,CDE_PROBESET,CDE_LOCAL_TAXID,EOM_OMIM " +
		"FROM " + Variables.chipdescriptionTableName + "," + 
		Variables.llOmimTableName + 
		" WHERE CDE_GENEID=EOM_GENEID)"; 
			 	
		m_dbInterface.executeUpdateException(sqlStatement);
		
		// Homolog rows take the taxon from CIH_LOCAL_TAXID1, the probe's own side of the pair, and
		// the OMIM number from the partner gene. A probe with two partners that carry the same
		// OMIM number yields two identical rows, and both are kept.
		sqlStatement = "INSERT INTO " + Variables.chipinfoOmimTableName +
		"(SELECT CIH_CHIPTYPEID,CIH_PROBESET,CIH_LOCAL_TAXID1,EOM_OMIM " +
		"FROM " + Variables.chipinfoHomoloTableName + "," + 
		Variables.llOmimTableName + 
		" WHERE CIH_GENEID2=EOM_GENEID)"; 
		
		m_dbInterface.executeUpdateException(sqlStatement);
		
		// One commit covers both inserts.
		m_dbInterface.commitFatal();
		
		if (Variables.dbIdentifier.equalsIgnoreCase("Mysql") ) {			
			indxSql1 = "DROP INDEX IDX_CINFO_OMIM1 ON " +   Variables.chipdescriptionTableName;
			indxSql2 = "DROP INDEX IDX_CINFO_OMIM2 ON " +   Variables.llOmimTableName;
			indxSql3 = "DROP INDEX IDX_CINFO_OMIM3 ON " +   Variables.chipinfoHomoloTableName;
			
			m_dbInterface.executeUpdateSupressError(indxSql1);
			m_dbInterface.executeUpdateSupressError( indxSql2);
			m_dbInterface.executeUpdateSupressError( indxSql3);
		}
		
		Logger.log("chipinfo omim postwork completed ", Logger.INFO);
	}
};
