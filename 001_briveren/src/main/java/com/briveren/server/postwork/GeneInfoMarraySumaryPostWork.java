/*
 * Builds the gene-info microarray summary table by left-joining gene-info rows to the gene-info
 * summary table on gene id. The GO term and GO id come from the summary side, and every other
 * column comes from the gene-info side. On MySQL, gene-id indexes on both tables are added before
 * the insert and dropped after it.
 */
package com.briveren.server.postwork;

import com.briveren.server.database.DBManager;
import com.briveren.server.exception.FatalException;
import com.briveren.server.globals.Variables;
import com.briveren.server.log.Logger;

public class GeneInfoMarraySumaryPostWork extends PostWorkUnit {
		
	/**
	 * Package-private; the DBManager goes to the superclass, which provides m_dbInterface.
	 */
	GeneInfoMarraySumaryPostWork(DBManager dbInterface) {
		super(dbInterface);
	}
	
	protected void createFileWriters() throws FatalException {
	}

	protected void	initializeTables() throws FatalException {
	}
	
	protected void createRecords() {
	}
	
	public void AnalyseData() throws FatalException 
	{
		String	indxSql1 = null;
		String	indxSql2 = null;
		Logger.log("geneinfo marray summary postwork started ", Logger.INFO);
		
		if (Variables.dbIdentifier.equalsIgnoreCase("Mysql") ) {
			indxSql1 = "ALTER TABLE " + Variables.geneinfoTableName +
			" ADD INDEX IDX_GI1 (GIN_GENEID)";
			indxSql2 = "ALTER TABLE " + Variables.geneinfo_summaryTableName +
			" ADD INDEX IDX_GI2 (GIN_GENEID)";
			
			m_dbInterface.executeUpdateSupressError(indxSql1);
			m_dbInterface.executeUpdateSupressError( indxSql2);
		}
		
		// The left outer join keeps every gene-info row. When its gene has no summary row, the GO
		// term and id are null; when it has three summary rows, the row appears three times.
		String	sqlStatement = "INSERT INTO " + Variables.geneinfo_marray_summaryTableName + 
		"(select A.GIN_CHIPTYPEID," + 
		"A.GIN_PROBESET,A.GIN_LOCAL_TAXID,B.GIN_GOTERM,B.GIN_GOID," +
		"A.GIN_ACC_NO,A.GIN_UGID,A.GIN_TITLE,A.GIN_GENE,A.GIN_CYTOBAND,A.GIN_CHROMOSOME,A.GIN_GENEID," +
		"A.GIN_SYMBOL,A.GIN_GENE_NAME,A.GIN_SUMMARY,A.GIN_SUM_FUNC,A.GIN_CHROMOSOME_MAP," +
		"A.GIN_CHIP_DESCRIPTION from " + Variables.geneinfoTableName +
		" A LEFT OUTER JOIN " + Variables.geneinfo_summaryTableName +
		" B ON (A.GIN_GENEID=B.GIN_GENEID))" ;
		
		m_dbInterface.executeUpdateException(sqlStatement);
		
		if (Variables.dbIdentifier.equalsIgnoreCase("Mysql") ) {				
			indxSql1 = "DROP INDEX IDX_GI1" + " ON " +   Variables.geneinfoTableName;
			indxSql2 = "DROP INDEX IDX_GI2" + " ON "  + Variables.geneinfo_summaryTableName;
			m_dbInterface.executeUpdateSupressError(indxSql1);
			m_dbInterface.executeUpdateSupressError( indxSql2);
		}
		
		// A single commit, issued after the index drops, covers the insert.
		m_dbInterface.commitFatal();
		
		Logger.log("geneinfo marray summary postwork completed ", Logger.INFO);
	}
};
