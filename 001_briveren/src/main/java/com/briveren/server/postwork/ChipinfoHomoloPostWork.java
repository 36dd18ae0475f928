/*
 * Fills the chip-info homolog table by linking each chip probe to its homologous gene pairs.
 * Matches are first staged in a scratch table, CH_TMP: by gene id, then by UniGene id for probes
 * that have no gene id. Every chip description row is then left-joined to CH_TMP, and CH_TMP is
 * dropped. On MySQL, helper indexes on the join columns are added before each join and all removed
 * at the end. Commits follow the filling of CH_TMP and the final insert.
 */
package com.briveren.server.postwork;

import com.briveren.server.database.DBManager;
import com.briveren.server.exception.FatalException;
import com.briveren.server.globals.Variables;
import com.briveren.server.log.Logger;

public class ChipinfoHomoloPostWork extends PostWorkUnit {
	/**
	 * Package-private, so only classes in the postwork package can construct it; the DBManager
	 * goes to the superclass, and the m_dbInterface used below is inherited from there.
	 */
	ChipinfoHomoloPostWork(DBManager dbInterface) {
		super(dbInterface);
	}

	/**
	 * All the work happens in AnalyseData; this hook and the two after it are left empty.
	 */
	protected void	initializeTables() throws FatalException {
		
	}
	
	protected void createFileWriters() throws FatalException {
		
	}
	
	protected void createRecords() {
		
	}
	
	public void AnalyseData() throws FatalException {
		String 	oracleOptions = null;
		String 	indxSql1 = null;
		String 	indxSql2 = null;
		String 	indxSql3 = null;
		String	indxSql4 = null;
		String	indxSql5 = null;
		String	indxSql6 = null;
		
		Logger.log("chipinfoHomolo postwork started ", Logger.INFO);
		// the tablespace clause is only kept for databases other than MySQL
		oracleOptions = "TABLESPACE REFDATA";
		// Clears any CH_TMP left from an earlier run, since the CREATE TABLE below fails when the
		// name already exists; it goes through executeUpdateSupressError like the index
		// statements.
		m_dbInterface.executeUpdateSupressError("DROP TABLE CH_TMP");
		// MySQL gets helper indexes on every chip description and homolog column the joins below
		// match on: gene ids and UniGene ids for building CH_TMP, and chip type and probe set for
		// the final join.
		if (Variables.dbIdentifier.equalsIgnoreCase("Mysql") ) {
			indxSql1 = "ALTER TABLE " + Variables.chipdescriptionTableName +
			" ADD INDEX IDX_CDES1 (CDE_GENEID)";
			indxSql2 = "ALTER TABLE " + Variables.homologeneTableName
			+ " ADD INDEX IDX_HOMOLO1 (HGE_GENEID1)";
			indxSql3 = "ALTER TABLE " + Variables.homologeneTableName
			+ " ADD INDEX IDX_HOMOLO2 (HGE_UGID1)";
			indxSql4 = "ALTER TABLE " + Variables.chipdescriptionTableName +
			" ADD INDEX IDX_CDES2 (CDE_UGID)";
			indxSql5 = "ALTER TABLE " + Variables.chipdescriptionTableName +
			" ADD INDEX IDX_CDES3 (CDE_CHIPTYPEID)"; 
			indxSql6 = "ALTER TABLE " + Variables.chipdescriptionTableName +
			" ADD INDEX IDX_CDES4 (CDE_PROBESET)"; 
			m_dbInterface.executeUpdateSupressError(indxSql1);
			m_dbInterface.executeUpdateSupressError(indxSql2);
			m_dbInterface.executeUpdateSupressError(indxSql3);
			m_dbInterface.executeUpdateSupressError(indxSql4);
			m_dbInterface.executeUpdateSupressError(indxSql5);
			m_dbInterface.executeUpdateSupressError(indxSql6);
			oracleOptions = "";
		}

		// Gene-id match: a probe whose CDE_GENEID equals a pair's first gene id gets one row per
		// such pair, carrying the taxon, gene and UniGene ids of both sides.
		String	sqlStatement = "CREATE TABLE CH_TMP " + oracleOptions +  
		" AS (SELECT CDE_CHIPTYPEID,CDE_PROBESET," + 
		"HGE_LOCAL_TAXID1,HGE_GENEID1,HGE_UGID1,HGE_LOCAL_TAXID2,HGE_GENEID2,HGE_UGID2 FROM " +
		Variables.chipdescriptionTableName + "," + Variables.homologeneTableName +
		"  WHERE HGE_GENEID1=CDE_GENEID)";
			 	
		m_dbInterface.executeUpdateException(sqlStatement);
		
		// UniGene fallback, limited to probes with a null gene id so a probe already matched by
		// gene id is not added twice; a probe whose gene id is set but matched nothing is not
		// retried here.
		String sqlStatement2 = "INSERT INTO CH_TMP " +
		"(SELECT CDE_CHIPTYPEID,CDE_PROBESET,HGE_LOCAL_TAXID1,HGE_GENEID1,HGE_UGID1,HGE_LOCAL_TAXID2,HGE_GENEID2,HGE_UGID2 FROM " +
		Variables.chipdescriptionTableName + "," + Variables.homologeneTableName + 
		" WHERE HGE_UGID1=CDE_UGID AND CDE_GENEID IS NULL)";
		
		m_dbInterface.executeUpdateException(sqlStatement2);
		m_dbInterface.commitFatal();
		// CH_TMP is indexed only after it is filled, and only on the two columns the final join
		// uses.
		if (Variables.dbIdentifier.equalsIgnoreCase("Mysql") ) {
			indxSql1 = "ALTER TABLE CH_TMP ADD INDEX IDX_CH_TMP1 (CDE_CHIPTYPEID)";
			indxSql2 = "ALTER TABLE CH_TMP ADD INDEX IDX_CH_TMP2 (CDE_PROBESET)";
			m_dbInterface.executeUpdateSupressError(indxSql1);
			m_dbInterface.executeUpdateSupressError( indxSql2);
		}
		
		// The left outer join keeps every chip description row: a probe with no CH_TMP match gets
		// one row with null homolog columns, and a probe matching two homolog pairs gets two rows.
		sqlStatement = "INSERT INTO " + Variables.chipinfoHomoloTableName + " " +
		"(SELECT A.CDE_CHIPTYPEID," +
		"A.CDE_PROBESET,B.HGE_LOCAL_TAXID1,B.HGE_GENEID1,B.HGE_UGID1,B.HGE_LOCAL_TAXID2,B.HGE_GENEID2," +
		"B.HGE_UGID2 FROM " + Variables.chipdescriptionTableName + " A " + 
		"LEFT OUTER JOIN CH_TMP B ON " + 
		"(A.CDE_CHIPTYPEID = B.CDE_CHIPTYPEID AND A.CDE_PROBESET = B.CDE_PROBESET))";
		
		m_dbInterface.executeUpdateException(sqlStatement);
		
		m_dbInterface.commitFatal();
		
		// Removes all eight helper indexes, on both source tables and on CH_TMP, once the final
		// insert is committed.
		if (Variables.dbIdentifier.equalsIgnoreCase("Mysql") ) {
			indxSql1 = "DROP INDEX IDX_CDES1 ON " +   Variables.chipdescriptionTableName;
			indxSql2 = "DROP INDEX IDX_HOMOLO1 ON " +   Variables.homologeneTableName;
			indxSql3 = "DROP INDEX IDX_HOMOLO2 ON " +   Variables.homologeneTableName;
			indxSql4 = "DROP INDEX IDX_CDES2 ON " +   Variables.chipdescriptionTableName;
			indxSql5 = "DROP INDEX IDX_CDES3 ON " +   Variables.chipdescriptionTableName;
			indxSql6 = "DROP INDEX IDX_CDES4 ON " +   Variables.chipdescriptionTableName;
			String	indxSql7 = "DROP INDEX IDX_CH_TMP1 ON CH_TMP";
			String	indxSql8 = "DROP INDEX IDX_CH_TMP2 ON CH_TMP";
			m_dbInterface.executeUpdateSupressError(indxSql1);
			m_dbInterface.executeUpdateSupressError( indxSql2);
			m_dbInterface.executeUpdateSupressError( indxSql3);
			m_dbInterface.executeUpdateSupressError(indxSql4);
			m_dbInterface.executeUpdateSupressError(indxSql5);
			m_dbInterface.executeUpdateSupressError(indxSql6);
			m_dbInterface.executeUpdateSupressError(indxSql7);
			m_dbInterface.executeUpdateSupressError(indxSql8);
		}
				
		// Unlike the opening drop, this one uses executeUpdateException, because CH_TMP was
		// created earlier in this same method.
		m_dbInterface.executeUpdateException("DROP TABLE CH_TMP");
		
		Logger.log("geneinfo postwork completed ", Logger.INFO);
	}
};
