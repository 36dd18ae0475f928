/*
 * Builds the chip-info term table, linking each chip probe and taxon to GO ids, map ids and tissue
 * ids. Six inserts gather candidate rows into a with-duplicates staging table. Three use the
 * probe's own gene or UniGene id; the other three go through the partner side of its homolog pairs
 * in the chip-info homolog table. After a commit, a SELECT DISTINCT copies the unique rows into
 * the final term table, with a four-column staging index created just before and dropped just
 * after. On MySQL, seven helper indexes on the source tables are added at the start and dropped at
 * the end.
 */
package com.briveren.server.postwork;

import com.briveren.server.database.DBManager;
import com.briveren.server.exception.FatalException;
import com.briveren.server.globals.Variables;
import com.briveren.server.log.Logger;

public class ChipinfoTermPostWork extends PostWorkUnit {
	/**
	 * Package-private; the DBManager goes to the superclass, which provides the m_dbInterface used
	 * below.
	 */
	ChipinfoTermPostWork(DBManager	dbInterface) {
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
		String	indxSql3 = null;
		String	indxSql4 = null;
		String	indxSql5 = null;
		String	indxSql6 = null;
		String	indxSql7 = null;
		
		Logger.log("chipinfo term postwork started ", Logger.INFO);
		// Seven helper indexes on the gene-id and UniGene-id columns of the tables joined by the
		// six inserts below.
		if (Variables.dbIdentifier.equalsIgnoreCase("Mysql") ) {
			indxSql1 = "ALTER TABLE " + Variables.chipdescriptionTableName + 
			" ADD INDEX IDX_CINFO_TERM1 (CDE_GENEID)";
			indxSql2 = "ALTER TABLE " + Variables.llGoidTableName + 
			" ADD INDEX IDX_CINFO_TERM2 (EGO_GENEID)";
			indxSql3 = "ALTER TABLE " + Variables.llMapTableName + 
			" ADD INDEX IDX_CINFO_TERM3 (EMA_GENEID)";
			indxSql4 = "ALTER TABLE " + Variables.chipdescriptionTableName + 
			" ADD INDEX IDX_CINFO_TERM4 (CDE_UGID)";
			indxSql5 = "ALTER TABLE " + Variables.ugExpressTableName + 
			" ADD INDEX IDX_CINFO_TERM5 (UEX_UGID)";
			indxSql6 = "ALTER TABLE " + Variables.chipinfoHomoloTableName + 
			" ADD INDEX IDX_CINFO_TERM6 (CIH_GENEID1)";
			indxSql7 = "ALTER TABLE " + Variables.chipinfoHomoloTableName + 
			" ADD INDEX IDX_CINFO_TERM7 (CIH_UGID1)";
			m_dbInterface.executeUpdateSupressError(indxSql1);
			m_dbInterface.executeUpdateSupressError(indxSql2);
			m_dbInterface.executeUpdateSupressError(indxSql3);
			m_dbInterface.executeUpdateSupressError(indxSql4);
			m_dbInterface.executeUpdateSupressError(indxSql5);
			m_dbInterface.executeUpdateSupressError(indxSql6);
			m_dbInterface.executeUpdateSupressError(indxSql7);
		}
		
		// All three term kinds go into the same fourth column, so GO ids, map ids and tissue ids
		// share it and are told apart only by their values.
		String	sqlStatement = "INSERT INTO " +	Variables.chipinfoTermWithDuplicatesTableName + 
		" (SELECT CDE_CHIPTYPEID,CDE_PROBESET,CDE_LOCAL_TAXID," +
		"EGO_GOID FROM " + 
		Variables.chipdescriptionTableName + "," + Variables.llGoidTableName + 
		" WHERE CDE_GENEID = EGO_GENEID)"; 
		
		m_dbInterface.executeUpdateException(sqlStatement);
		
		// insert chipinfo term as Map
		
		sqlStatement = "INSERT INTO " +	Variables.chipinfoTermWithDuplicatesTableName + 
		" (SELECT CDE_CHIPTYPEID,CDE_PROBESET,CDE_LOCAL_TAXID,EMA_MAPID " + 
		"FROM " + Variables.chipdescriptionTableName + "," + Variables.llMapTableName +
		" WHERE CDE_GENEID = EMA_GENEID)"; 
		
		m_dbInterface.executeUpdateException(sqlStatement);
		
		// insert chipinfo term as Tissue
		
		sqlStatement = "INSERT INTO " +	Variables.chipinfoTermWithDuplicatesTableName + 
		" (SELECT CDE_CHIPTYPEID,CDE_PROBESET,CDE_LOCAL_TAXID,UEX_TISSUEID " +
		"FROM " + Variables.chipdescriptionTableName + "," + 
		Variables.ugExpressTableName +
		" WHERE CDE_UGID = UEX_UGID)";
		
		m_dbInterface.executeUpdateException(sqlStatement);
		
		// insert as Homolo terms on the go's
		
		sqlStatement = "INSERT INTO " +	Variables.chipinfoTermWithDuplicatesTableName +
		" (SELECT CIH_CHIPTYPEID,CIH_PROBESET,CIH_LOCAL_TAXID1,EGO_GOID FROM " + 
		Variables.chipinfoHomoloTableName + "," + Variables.llGoidTableName +
		" WHERE CIH_GENEID2 = EGO_GENEID)"; 
		
		m_dbInterface.executeUpdateException(sqlStatement);
		
		// insert as Homolo terms on tissue 
		
		sqlStatement = "INSERT INTO " +	Variables.chipinfoTermWithDuplicatesTableName + 
		" (SELECT CIH_CHIPTYPEID,CIH_PROBESET,CIH_LOCAL_TAXID1,UEX_TISSUEID FROM " +
		Variables.chipinfoHomoloTableName + "," + Variables.ugExpressTableName +
		" WHERE CIH_UGID2 = UEX_UGID)"; 
		
		m_dbInterface.executeUpdateException(sqlStatement);
		
		// insert as Homolo terms on map
		
		sqlStatement = "INSERT INTO " +	Variables.chipinfoTermWithDuplicatesTableName + 
		" (SELECT CIH_CHIPTYPEID,CIH_PROBESET,CIH_LOCAL_TAXID1,EMA_MAPID FROM " +
		Variables.chipinfoHomoloTableName + "," + Variables.llMapTableName +
		" WHERE CIH_GENEID2 = EMA_GENEID)"; 
		
		m_dbInterface.executeUpdateException(sqlStatement);
		
		// Saves the six staging inserts before the DISTINCT step begins.
		m_dbInterface.commitFatal();
		
		String	createIndexSql = null;
		String	dropIndexSql = null;
		
		// Index DDL differs by dialect: Oracle uses CREATE INDEX and an unqualified DROP INDEX,
		// while MySQL uses ALTER TABLE ADD INDEX and DROP INDEX ON the table.
		if (Variables.dbIdentifier.equalsIgnoreCase("Oracle") ) {
			createIndexSql = "CREATE INDEX IDX_CTD_ALL ON " +	Variables.chipinfoTermWithDuplicatesTableName + 
			" (CTD_CHIPTYPEID,CTD_PROBESET,CTD_LOCAL_TAXID,CTD_TERMID) ";
		} else if (Variables.dbIdentifier.equalsIgnoreCase("Mysql") ) {
			createIndexSql = "ALTER TABLE " + Variables.chipinfoTermWithDuplicatesTableName +
			 " ADD INDEX IDX_CTD_ALL "  + 
			"(CTD_CHIPTYPEID,CTD_PROBESET,CTD_LOCAL_TAXID,CTD_TERMID)";
		}
		
		// Duplicates collapse here. For example, suppose probe P of chip C reaches GO id X both
		// through its own gene and through one homolog partner, and both rows carry the same taxon
		// id. Then the two staged rows (C, P, taxon, X) become one.
		sqlStatement = "INSERT INTO " + Variables.chipinfoTermTableName + 
		"( SELECT DISTINCT CTD_CHIPTYPEID,CTD_PROBESET,CTD_LOCAL_TAXID,CTD_TERMID " + 
		"FROM " + Variables.chipinfoTermWithDuplicatesTableName + " )";
		
		if (Variables.dbIdentifier.equalsIgnoreCase("Oracle") ) {
			dropIndexSql = "DROP INDEX IDX_CTD_ALL";
		} else if (Variables.dbIdentifier.equalsIgnoreCase("Mysql") ) {
			dropIndexSql = "DROP INDEX IDX_CTD_ALL ON " +   Variables.chipinfoTermWithDuplicatesTableName;
		}
		
		// The composite index is built only now, after all staging rows exist, and dropped as soon
		// as the DISTINCT insert has read them.
		m_dbInterface.executeUpdateSupressError(createIndexSql);
		m_dbInterface.executeUpdateException(sqlStatement);
		m_dbInterface.executeUpdateSupressError(dropIndexSql);	
		
		// Removes the seven helper indexes added at the start.
		if (Variables.dbIdentifier.equalsIgnoreCase("Mysql") ) {			
			indxSql1 = "DROP INDEX IDX_CINFO_TERM1 ON " +   Variables.chipdescriptionTableName;
			indxSql2 = "DROP INDEX IDX_CINFO_TERM2 ON " +   Variables.llGoidTableName;
			indxSql3 = "DROP INDEX IDX_CINFO_TERM3 ON " +   Variables.llMapTableName;
			indxSql4 = "DROP INDEX IDX_CINFO_TERM4 ON " +   Variables.chipdescriptionTableName;
			indxSql5 = "DROP INDEX IDX_CINFO_TERM5 ON " +   Variables.ugExpressTableName;
			indxSql6 = "DROP INDEX IDX_CINFO_TERM6 ON " +   Variables.chipinfoHomoloTableName;
			indxSql7 = "DROP INDEX IDX_CINFO_TERM7 ON " +   Variables.chipinfoHomoloTableName;
			m_dbInterface.executeUpdateSupressError(indxSql1);
			m_dbInterface.executeUpdateSupressError( indxSql2);
			m_dbInterface.executeUpdateSupressError( indxSql3);
			m_dbInterface.executeUpdateSupressError(indxSql4);
			m_dbInterface.executeUpdateSupressError(indxSql5);
			m_dbInterface.executeUpdateSupressError(indxSql6);
			m_dbInterface.executeUpdateSupressError(indxSql7);
		}

		Logger.log("chipinfo term postwork completed ", Logger.INFO);
	}
};
