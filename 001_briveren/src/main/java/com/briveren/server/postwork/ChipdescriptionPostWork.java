package com.briveren.server.postwork;

import com.briveren.server.database.DBManager;
import com.briveren.server.exception.FatalException;
import com.briveren.server.globals.Variables;
import com.briveren.server.log.Logger;
import com.briveren.server.record.Record;

import java.io.FileWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Builds the CHIPDESCRIPTION table by merge-joining the CHIPINFORMATION rows against several
 * lookup cursors, each opened in a fixed sort order. Each lookup cursor only moves forward while
 * its key is below the current chip row's key. This works only if the chip rows arrive in the
 * order the lookup is sorted by, or the cursor is reopened when a smaller key appears.
 */
public class ChipdescriptionPostWork extends PostWorkUnit {
	
	private Record m_chipDescriptionRecord;
	private ResultSet m_chipInfoCursor;
	private ResultSet m_entrezFlyCursor;
	private ResultSet m_ugSeqUnigeneCursor;
	private ResultSet m_uniGeneUgIdCursor;
	private ResultSet m_uniGeneGeneIdCursor;
	private ResultSet m_geneHistoryCursor;
	
	//	flags indicating whether a cursor has not yet ended
	private boolean m_chipinfoCursorNotEnded = true;
	private boolean m_ugseqUgCursorNotEnded  = true;
	private boolean m_entrezFlyCursorNotEnded = true;
	private boolean m_uniGeneUgIdCursorNotEnded = true;
	private boolean m_uniGeneGeneIdCursorNotEnded = true;
	private boolean m_geneHistoryCursorNotEnded = true;
	
	ChipdescriptionPostWork(DBManager dbManager)
		{
			super(dbManager);
		}


		/**
		 * Steps run in a fixed order: the table and writers are set up before records, and records
		 * before cursors. The writers are closed last, after the merge.
		 */
		public void AnalyseData() throws FatalException
		{
			Logger.log("chipdescription postwork started ",Logger.INFO);
			//	initialise tables
			initializeTables();
			Logger.log("initialise table over",Logger.INFO);
			
			//	create FileWriters
			createFileWriters();
			Logger.log("Create file writers over",Logger.INFO);
			
			// create records
			createRecords();
			Logger.log("Create record over",Logger.INFO);
			
			// write to the METADATA file
			writeMETADATA();
			Logger.log("write metadata over",Logger.INFO);
			
			// create cursors on the input tables
			createCursors();
			Logger.log("Cursor creation over",Logger.DEBUG);
			
			// SQL errors during the merge are logged and rethrown as fatal. The cursors and the
			// file writers are closed whether the merge ends or fails.
			try
			{
				try
				{
					// populate the CHIPDESCRIPTION file
					populateChipDescFile();
				}
				finally
				{
					// close the cursors
					closeCursors();
				}
			}
			catch(SQLException sqle)
			{
				Logger.log("SQLException in CHIPDESCRIPTION Postwork: " + sqle,Logger.INFO);
				throw new FatalException(sqle.getMessage());
			}
			finally
			{
				// close filewriters
				closeFileWriters();
			}
			Logger.log("chipdescription postwork completed ",Logger.INFO);
		}
		
		protected void createFileWriters() throws FatalException 
		{
				try
				{
					// The output file name is the table name with a fixed suffix, keyed in the
					// writer table by the table name.
					m_fileWriterHashTable.put(Variables.chipdescriptionTableName,new FileWriter(Variables.chipdescriptionTableName + ".CHIPDESCRIPTION_POSTWORK"));
				}
				catch(IOException ioe)
				{
					Logger.log("Error during initialization of file handlers" + ioe.getMessage(),Logger.WARNING);
					throw new FatalException(ioe.getMessage());
				}
		}
		
		protected void initializeTables() throws FatalException
		{
				
				Logger.log("Initialising CHIPDESCRIPTION tables",Logger.INFO);
				m_dbInterface.initTable(Variables.chipdescriptionTableName);
				Logger.log("Initialised CHIPDESCRIPTION tables",Logger.INFO);
		}
		
		protected void createRecords()
		{
			// create record for table CHIPDESCRIPTION
			m_chipDescriptionRecord = new Record(m_dbInterface.noOfColumns(Variables.chipdescriptionTableName),m_dbInterface.getPrecision(Variables.chipdescriptionTableName));
		}
		
		/**
		 * The cursors are opened in the sort order the merge in populateChipDescFile depends on.
		 * Changing any ORDER BY breaks the forward-only skipping.
		 */
		private void createCursors() throws FatalException
		{
			// query strings
			String chipInfoQueryStr = "SELECT * FROM CHIPINFORMATION ORDER BY CIN_ACC_NO,CIN_UGID,CIN_GENEID";
			String entrezFlyQueryStr = "SELECT EFY_GENEID,EFY_LOCAL_TAXID,EFY_FLYID FROM " 
															+ Variables.locusFlyTableName 
															+ " ORDER BY EFY_FLYID";
			String ugSeqUniGeneQueryStr = "SELECT USE_UGID,USE_ACC_NO,UGE_LOCAL_TAXID,UGE_GENEID FROM " + Variables.ugSequenceTableName + "," + Variables.ugBaseTableName 
															+ " WHERE USE_UGID=UGE_UGID ORDER BY USE_ACC_NO";
			String uniGeneUgIdQueryStr = "SELECT UGE_UGID,UGE_LOCAL_TAXID,UGE_GENEID FROM " + Variables.ugBaseTableName 
															+ " ORDER BY UGE_UGID";
			
			// Null gene ids are excluded so the Long.parseLong calls in fillFromUniGeneGeneId only
			// see stored values.
			String uniGeneGeneIdQueryStr = "SELECT UGE_UGID,UGE_LOCAL_TAXID,UGE_GENEID FROM " + Variables.ugBaseTableName 
															+ " WHERE UGE_GENEID IS NOT NULL ORDER BY UGE_GENEID";
			
			// Only rows with both a retired and a new id are kept, so a match always yields a new
			// id.
			String geneHistoryQueryStr = "SELECT * FROM " + Variables.llHistoryTableName 
															+ " WHERE GHI_RETIRED_GENEID IS NOT NULL AND GHI_NEW_GENEID IS NOT NULL ORDER BY GHI_RETIRED_GENEID";
			
			// create cursors
			m_chipInfoCursor 			= m_dbInterface.createCursor(chipInfoQueryStr,false);
			m_entrezFlyCursor			= m_dbInterface.createCursor(entrezFlyQueryStr,false);
			m_ugSeqUnigeneCursor	= m_dbInterface.createCursor(ugSeqUniGeneQueryStr,true);
			m_uniGeneUgIdCursor	= m_dbInterface.createCursor(uniGeneUgIdQueryStr,false);
			m_uniGeneGeneIdCursor	= m_dbInterface.createCursor(uniGeneGeneIdQueryStr,false);
			m_geneHistoryCursor	= m_dbInterface.createCursor(geneHistoryQueryStr,false);
		}
		
		private void closeCursors() throws SQLException
		{
			m_chipInfoCursor.close();
			m_entrezFlyCursor.close();
			m_ugSeqUnigeneCursor.close();
			m_uniGeneUgIdCursor.close();
			m_uniGeneGeneIdCursor.close();
			m_geneHistoryCursor.close();
		}
		
		private void populateChipDescFile() throws SQLException, FatalException
		{
			String chipInfoAccNo = null;
			String chipInfoUgId = null;
			String chipInfoGeneId = null;
			
			// initialise the flags
			m_chipinfoCursorNotEnded = m_chipInfoCursor.next();
			m_ugseqUgCursorNotEnded	= m_ugSeqUnigeneCursor.next();
			m_entrezFlyCursorNotEnded = m_entrezFlyCursor.next();
			m_uniGeneUgIdCursorNotEnded = m_uniGeneUgIdCursor.next();
			m_uniGeneGeneIdCursorNotEnded = m_uniGeneGeneIdCursor.next();
			m_geneHistoryCursorNotEnded = m_geneHistoryCursor.next();
			
			// Each pass handles one CHIPINFORMATION row, and every branch below must advance
			// m_chipInfoCursor exactly once. The fill methods do it themselves at their end, so
			// the loop body only calls next() in the all-null branch. An extra or missing next()
			// would skip a row or loop forever.
			while(m_chipinfoCursorNotEnded)
				{
					// The reset clears anything left from the previous row before columns are
					// appended, because populate methods append to the fields rather than
					// overwrite them.
					m_chipDescriptionRecord.resetAllFields();
					
					// get the column values of the current cursor
					chipInfoAccNo = m_chipInfoCursor.getString(3);
					chipInfoUgId = m_chipInfoCursor.getString(4);
					chipInfoGeneId = m_chipInfoCursor.getString(6);
					
					// check if not null
					if(chipInfoAccNo != null)
						{
							if(chipInfoAccNo.startsWith("FB"))
								fillFromEntrezFly(chipInfoAccNo);							
							else
								fillFromUgSeqUnigene(chipInfoAccNo);		
						}
					else
						{
							// if ugID field is not null
							if(chipInfoUgId != null)
								{
									fillFromUniGeneUgId(chipInfoUgId);								
								}
							else
								{
									// if geneid field is not null
									if(chipInfoGeneId != null)
										{
											// A retired gene id is first replaced by its new id
											// from the history table, and the UniGene lookup uses
											// the replaced id.
											fillFromUniGeneGeneId(getNewChipInfoGeneId(chipInfoGeneId));
										}
									else
										{	
											// populate chipdescription record from chipinfo record
											populateChipInfoChipDescRecord();	
											
											// write record to DB
											writeRecordToDb(Variables.chipdescriptionTableName,m_chipDescriptionRecord);
										
											// reset all fields of record
											m_chipDescriptionRecord.resetAllFields();
											
											// get next record from the chipinfo cursor
											m_chipinfoCursorNotEnded = m_chipInfoCursor.next();
										}
								}
						}
				}
		}
		
		/**
		 * Maps a gene id through the gene history cursor. Column 1 is read as the retired id and
		 * column 2 as the new id, so the column order of the history table matters here. If the id
		 * is not found, or the cursor is empty or ended, the input id is returned unchanged. Ids
		 * are compared as longs, so a non-numeric id throws NumberFormatException.
		 */
		private String getNewChipInfoGeneId(String chipInfoGeneId) throws SQLException, FatalException
		{
			String tempGeneId = null;
			String newGeneId = null;
			
			if(m_geneHistoryCursorNotEnded)
				tempGeneId = m_geneHistoryCursor.getString(1);
			
			if(tempGeneId != null)
				{
					//	if chipinfo geneid is less than first geneid of the geneHistory cursor then reopen that cursor
					if(Long.parseLong(chipInfoGeneId) < Long.parseLong(tempGeneId))
						{	
							reOpenGeneHistoryCursor(chipInfoGeneId);
							
							// get next record from the cursor
							m_geneHistoryCursorNotEnded = m_geneHistoryCursor.next();
								
							if(m_geneHistoryCursorNotEnded)
								tempGeneId = m_geneHistoryCursor.getString(1);
						}
						
					// skip gene history records whose retired geneIDs are less than the chipInfo record's geneid
					while(Long.parseLong(chipInfoGeneId) > Long.parseLong(tempGeneId) && m_geneHistoryCursorNotEnded)
						{	
							m_geneHistoryCursorNotEnded = m_geneHistoryCursor.next();
							
							if(m_geneHistoryCursorNotEnded)
								tempGeneId = m_geneHistoryCursor.getString(1);
						}
			
					// The cursor flag must be checked too. After the cursor ends, tempGeneId still
					// holds the last row's id, which could equal the input id by accident.
					if(Long.parseLong(chipInfoGeneId) == Long.parseLong(tempGeneId) && m_geneHistoryCursorNotEnded)
						newGeneId = m_geneHistoryCursor.getString(2);
					else
						newGeneId = chipInfoGeneId;
				}
			else
				{
					newGeneId = chipInfoGeneId;
				}
				return newGeneId;
		}
		
		/**
		 * Joins an accession to the UniGene sequence cursor, which is sorted by USE_ACC_NO. Unlike
		 * the UniGene id and gene id lookups, this cursor is never reopened. A chip accession that
		 * sorts below the cursor's current position therefore falls back to the chipinfo-only
		 * record.
		 */
		private void fillFromUgSeqUnigene(String chipInfoAccNo) throws SQLException, FatalException
		{
			String tempAccNo = null;
			boolean writtenToFile = false;
			
			// get the first record
			if(m_ugseqUgCursorNotEnded)
				tempAccNo = m_ugSeqUnigeneCursor.getString(2);
			
			// done only if cursor is not empty
			if(tempAccNo != null)
				{
					// skip ugseqid records whose acc no are less than the current chipinfo acc no
					while (chipInfoAccNo.compareToIgnoreCase(tempAccNo) > 0 && m_ugseqUgCursorNotEnded)
						{
							// get the next record from the ugseq cursor
							m_ugseqUgCursorNotEnded = m_ugSeqUnigeneCursor.next();
							
							// get value of acc no if cursor has not ended
							if(m_ugseqUgCursorNotEnded)
								tempAccNo = m_ugSeqUnigeneCursor.getString(2);
						}
					
					// flag indicates whether the record has been written to the file
					writtenToFile = false;
					
					// An exact match takes the UniGene id, tax id and gene id from the join.
					// Otherwise the chipinfo-only record is written, including when the cursor has
					// ended.
					if(chipInfoAccNo.compareToIgnoreCase(tempAccNo) == 0 && m_ugseqUgCursorNotEnded)
						{
							// populate chipecsription record from ugSeq table record
							populateUgSeqChipDescRecord();
							writtenToFile = true;
							
							// write ugSeq chipdescription record to DB
							writeRecordToDb(Variables.chipdescriptionTableName,m_chipDescriptionRecord);
				
							// reset all fields of record
							m_chipDescriptionRecord.resetAllFields();
						}
					else if(m_ugseqUgCursorNotEnded && chipInfoAccNo.compareToIgnoreCase(tempAccNo) < 0)
						{
							// output chipinfo description
							populateChipInfoChipDescRecord();
							writtenToFile = true;
						
							// write chipinfo description to DB
							writeRecordToDb(Variables.chipdescriptionTableName,m_chipDescriptionRecord);
							
							// reset all fields of record
							m_chipDescriptionRecord.resetAllFields();
						}
				}
			
			// This is the fallback for an empty or ended cursor, so every chip row yields at least
			// one output record.
			if(writtenToFile == false)
				{
					// populate chipdescription from chipinfo table
					populateChipInfoChipDescRecord();
					
					// write record to DB
					writeRecordToDb(Variables.chipdescriptionTableName,m_chipDescriptionRecord);
					
					//reset db interface record fields
					m_chipDescriptionRecord.resetAllFields();
				}
				
		// get next record from the chipinfo cursor
		m_chipinfoCursorNotEnded = m_chipInfoCursor.next();
		}
		
		/**
		 * This is the same merge as fillFromUgSeqUnigene, against the entrez fly cursor sorted by
		 * EFY_FLYID (column 3). It is also never reopened.
		 */
		private void fillFromEntrezFly(String chipInfoAccNo) throws SQLException, FatalException
		{
			String tempFlyId = null;
			boolean writtenToFile = false;
			
			// get the first record
			if(m_entrezFlyCursorNotEnded)
				tempFlyId = m_entrezFlyCursor.getString(3);
			
			// done only if cursor is not empty
			if(tempFlyId != null)
				{
					// skip entrez fly records whose fly id is less than the current chipinfo acc no
					while (chipInfoAccNo.compareToIgnoreCase(tempFlyId) > 0 && m_entrezFlyCursorNotEnded)
						{
							// get the next record from the entrez fly cursor
							m_entrezFlyCursorNotEnded = m_entrezFlyCursor.next();
							
							// get value of fly id if cursor has not ended
							if(m_entrezFlyCursorNotEnded)
								tempFlyId = m_entrezFlyCursor.getString(3);
						}
					
					// flag indicates whether the record has been written to the file
					writtenToFile = false;
					
					if(chipInfoAccNo.compareToIgnoreCase(tempFlyId) == 0 && m_entrezFlyCursorNotEnded)
						{
							// populate chipdescription record from entrez fly table record
							populateEntrezFlyChipDescRecord();
							writtenToFile = true;
							
							// write entrez fly chipdescription record to DB
							writeRecordToDb(Variables.chipdescriptionTableName,m_chipDescriptionRecord);
				
							// reset all fields of record
							m_chipDescriptionRecord.resetAllFields();
						}
					else if(m_entrezFlyCursorNotEnded && chipInfoAccNo.compareToIgnoreCase(tempFlyId) < 0)
						{
							// output chipinfo description
							populateChipInfoChipDescRecord();
							writtenToFile = true;
						
							// write chipinfo description to DB
							writeRecordToDb(Variables.chipdescriptionTableName,m_chipDescriptionRecord);
							
							// reset all fields of record
							m_chipDescriptionRecord.resetAllFields();
						}
				}
			
			if(writtenToFile == false)
				{
					// populate chipdescription from chipinfo table
					populateChipInfoChipDescRecord();
					
					// write record to DB
					writeRecordToDb(Variables.chipdescriptionTableName,m_chipDescriptionRecord);
					
					//reset db interface record fields
					m_chipDescriptionRecord.resetAllFields();
				}
				
		// get next record from the chipinfo cursor
		m_chipinfoCursorNotEnded = m_chipInfoCursor.next();			
		}
		
		/**
		 * Joins on the UniGene id against a cursor sorted by UGE_UGID. Because UniGene ids restart
		 * within each accession group of the chip ordering, the cursor is reopened when the chip
		 * id sorts below the current position.
		 */
		private void fillFromUniGeneUgId(String chipInfoUgId) throws FatalException, SQLException
		{
			String tempUgId = null;
			boolean writtenToFile = false;
			
			// get the first from unigene ugId cursor
			if(m_uniGeneUgIdCursorNotEnded)
				tempUgId = m_uniGeneUgIdCursor.getString(1);
				
			// lines below executed only if cursor is not empty
			if(tempUgId != null)
				{
					//	if chipinfo ugId is less than first ugid of the table then reopen that cursor
					if(chipInfoUgId.compareToIgnoreCase(tempUgId) < 0)
						{	
							reOpenUgIdCursor(chipInfoUgId);
							
							// get next record from the cursor
							m_uniGeneUgIdCursorNotEnded = m_uniGeneUgIdCursor.next();
								
							if(m_uniGeneUgIdCursorNotEnded)
								tempUgId = m_uniGeneUgIdCursor.getString(1);
						}
						
					// skip uniGene records whose ID is less than the chipInfo record's ugId
					while(chipInfoUgId.compareToIgnoreCase(tempUgId) > 0 && m_uniGeneUgIdCursorNotEnded)
						{		
							m_uniGeneUgIdCursorNotEnded = m_uniGeneUgIdCursor.next();
							
							if(m_uniGeneUgIdCursorNotEnded)
								tempUgId = m_uniGeneUgIdCursor.getString(1);
						}
					
					// flag indicating weather a record has been populated into the file
					writtenToFile = false;

					// compare the ugID of uniGeneUgID table with the chipinfo ugId
					if((chipInfoUgId.compareToIgnoreCase(tempUgId)==0) && m_uniGeneUgIdCursorNotEnded)
						{
							// output Unigene chipdesctiption only if cursor has not ended
							populateUniGeneUgIdChipDescRecord();
							writtenToFile = true;
							
							// write uniGene ugID chipDescription record to db
							writeRecordToDb(Variables.chipdescriptionTableName,m_chipDescriptionRecord);
							
							// reset all fields of record
							m_chipDescriptionRecord.resetAllFields();
						}
					else if((m_uniGeneUgIdCursorNotEnded && chipInfoUgId.compareToIgnoreCase(tempUgId) <0))
						{
							// output chipinfo description if cursor has not ended
							populateChipInfoChipDescRecord();
							writtenToFile = true;
						
							// write chipinfo description to DB
							writeRecordToDb(Variables.chipdescriptionTableName,m_chipDescriptionRecord);
							
							// reset all fields of record
							m_chipDescriptionRecord.resetAllFields();
						}
				}
				
			// if written to File field is still false then output chipinfo description
			if(writtenToFile == false)
				{
					// populate chipdescription from chipinfo table
					populateChipInfoChipDescRecord();
					
					// write record to DB
					writeRecordToDb(Variables.chipdescriptionTableName,m_chipDescriptionRecord);
					
					//reset db interface record fields
					m_chipDescriptionRecord.resetAllFields();
				}
				
		// get next record from the chipinfo cursor
		m_chipinfoCursorNotEnded = m_chipInfoCursor.next();
		}
		
		/**
		 * Joins on the gene id against a cursor sorted by UGE_GENEID. Unlike the other lookups,
		 * this one writes one record for every UniGene row with an equal gene id, so a single chip
		 * row can produce several records. Those rows are consumed, so the next chip row with the
		 * same gene id must reopen the cursor to see them again.
		 */
		private void fillFromUniGeneGeneId(String chipInfoGeneId) throws SQLException, FatalException
		{	
			String tempGeneId = null;
			boolean writtenToFile = false;
			
			// An ended cursor is reopened at this gene id, because the rows it passed may match a
			// repeated or smaller gene id again.
			if(!m_uniGeneGeneIdCursorNotEnded)
				{
					reOpenUgGeneIdCursor(chipInfoGeneId);
					m_uniGeneGeneIdCursorNotEnded = m_uniGeneGeneIdCursor.next();
				}
			
			// get the first record from the geneId field of uniGene
			if(m_uniGeneGeneIdCursorNotEnded)
				tempGeneId = m_uniGeneGeneIdCursor.getString(3);
			
			// lines below executed only if cursor is not empty
			if(tempGeneId != null)
				{
					//	if chipinfo geneid is less than first geneid we have to reopen that cursor
					if(Long.parseLong(chipInfoGeneId) < Long.parseLong(tempGeneId))
						{	
							reOpenUgGeneIdCursor(chipInfoGeneId);
							
							// get next record from the cursor
							m_uniGeneGeneIdCursorNotEnded = m_uniGeneGeneIdCursor.next();
								
							if(m_uniGeneGeneIdCursorNotEnded)
								tempGeneId = m_uniGeneGeneIdCursor.getString(3);
						}
						
					// skip uniGene records whose geneIDs are less than the chipInfo record's geneid
					while(Long.parseLong(chipInfoGeneId) > Long.parseLong(tempGeneId) && m_uniGeneGeneIdCursorNotEnded)
						{		
							m_uniGeneGeneIdCursorNotEnded = m_uniGeneGeneIdCursor.next();
							
							if(m_uniGeneGeneIdCursorNotEnded)
								tempGeneId = m_uniGeneGeneIdCursor.getString(3);
						}
					
					while(Long.parseLong(chipInfoGeneId) == Long.parseLong(tempGeneId) && m_uniGeneGeneIdCursorNotEnded)
						{
								// output unigene description
								populateUniGeneUgGeneChipDescRecord(chipInfoGeneId);
								writtenToFile = true;
								
								// write unigene description to DB
								writeRecordToDb(Variables.chipdescriptionTableName,m_chipDescriptionRecord);
								
								// reset all fields of record
								m_chipDescriptionRecord.resetAllFields();
								
								// get the next record from the unigene geneId cursor
								m_uniGeneGeneIdCursorNotEnded = m_uniGeneGeneIdCursor.next();
								
								// if cursor has not yet ended then get its geneID
								if(m_uniGeneGeneIdCursorNotEnded)
									tempGeneId = m_uniGeneGeneIdCursor.getString(3);
						}
						
					// This runs only when no match was written and a larger id follows. An ended
					// cursor falls through to the general fallback below, which writes the same
					// chipinfo-only record.
					if(writtenToFile == false && m_uniGeneGeneIdCursorNotEnded && (Long.parseLong(chipInfoGeneId) < Long.parseLong(tempGeneId)))
						{
								// output chipinfo description
								populateChipInfoChipDescRecord();
								writtenToFile = true;
								
								// write chipinfo description to DB
								writeRecordToDb(Variables.chipdescriptionTableName,m_chipDescriptionRecord);
								
								// reset all fields of record
								m_chipDescriptionRecord.resetAllFields();
						}
				}
			
			// if written to File field is still false then output chipinfo description
			if(writtenToFile == false)
				{
					// populate chipdescription from chipinfo table
					populateChipInfoChipDescRecord();
					
					// write record to DB
					writeRecordToDb(Variables.chipdescriptionTableName,m_chipDescriptionRecord);
					
					//reset db interface record fields
					m_chipDescriptionRecord.resetAllFields();
				}
				
		// get next record from the chipinfo cursor
		m_chipinfoCursorNotEnded = m_chipInfoCursor.next();			
		}
		
		/**
		 * Record field layout is: 0 chip name, 1 platform, 2 accession, 3 UniGene id, 4 tax id, 5
		 * gene id, 6 chipinfo local tax id. Every populate method must fill these same slots.
		 */
		private void populateUgSeqChipDescRecord() throws SQLException
		{
			// columns chip_name,platform,accession,local_taxid of chipinfo 
			/*	default
					1]  chip_name [CIN_CHIP_NAME] 
					2. platform [CIN_PLATFORM] 
					3. accession [CIN_ACC_NO] 
					4. uniGene [CIN_UGID] 
					5. xref [CIN_GENEID] 
					6. gene_symbol [CIN_GENE_SYMBOL] 
					7. local_taxid [CIN_LOCAL_TAXID] 
			*/
			m_chipDescriptionRecord.fields[0].append(m_chipInfoCursor.getString(1));  // chip_name [CIN_CHIP_NAME] 
			m_chipDescriptionRecord.fields[1].append(m_chipInfoCursor.getString(2));  // platform [CIN_PLATFORM]
			m_chipDescriptionRecord.fields[2].append(m_chipInfoCursor.getString(3));  // accession [CIN_ACC_NO]
			m_chipDescriptionRecord.fields[6].append(m_chipInfoCursor.getString(7));  // local_taxid [CIN_LOCAL_TAXID] 
			
			// columns USE_UGID,UGE_LOCAL_TAXID of the UNIGENESEQUENCE/UNIGENE join
			m_chipDescriptionRecord.fields[3].append(m_ugSeqUnigeneCursor.getString(1));
			m_chipDescriptionRecord.fields[4].append(m_ugSeqUnigeneCursor.getString(3));
			
			// column UGE_GENEID of UNIGENE
			m_chipDescriptionRecord.fields[5].append(m_ugSeqUnigeneCursor.getString(4));
		}
		
		/**
		 * Copies chipinfo columns 1 to 7 unchanged. Column 5 goes into field 4 and column 6 into
		 * field 5, so the field order differs from the column order for field 6 only.
		 */
		private void populateChipInfoChipDescRecord() throws SQLException
		{
			// columns chip_name,platform,accession,local_taxid,ugid,geneid,gene_symbol
			// of chipinfo 
			m_chipDescriptionRecord.fields[0].append(m_chipInfoCursor.getString(1));
			m_chipDescriptionRecord.fields[1].append(m_chipInfoCursor.getString(2));
			m_chipDescriptionRecord.fields[2].append(m_chipInfoCursor.getString(3));
			m_chipDescriptionRecord.fields[6].append(m_chipInfoCursor.getString(7));
			
			m_chipDescriptionRecord.fields[3].append(m_chipInfoCursor.getString(4));
			m_chipDescriptionRecord.fields[4].append(m_chipInfoCursor.getString(5));
			m_chipDescriptionRecord.fields[5].append(m_chipInfoCursor.getString(6));
		}
		
		private void populateEntrezFlyChipDescRecord() throws SQLException
		{
			// columns chip_name,platform,accession,ugid,local_taxid
			// of chipinfo 
			m_chipDescriptionRecord.fields[0].append(m_chipInfoCursor.getString(1));
			m_chipDescriptionRecord.fields[1].append(m_chipInfoCursor.getString(2));
			m_chipDescriptionRecord.fields[2].append(m_chipInfoCursor.getString(3));
			m_chipDescriptionRecord.fields[3].append(m_chipInfoCursor.getString(4));
			m_chipDescriptionRecord.fields[6].append(m_chipInfoCursor.getString(7));
			
			// columns EFY_LOCAL_TAXID, EFY_GENEID of the entrez fly table
			m_chipDescriptionRecord.fields[4].append(m_entrezFlyCursor.getString(2));
			m_chipDescriptionRecord.fields[5].append(m_entrezFlyCursor.getString(1));
		}
		
		private void populateUniGeneUgIdChipDescRecord() throws SQLException
		{
			// columns chip_name,platform,accession,local_taxid,ugid
			// of chipinfo 
			m_chipDescriptionRecord.fields[0].append(m_chipInfoCursor.getString(1));
			m_chipDescriptionRecord.fields[1].append(m_chipInfoCursor.getString(2));
			m_chipDescriptionRecord.fields[2].append(m_chipInfoCursor.getString(3));
			m_chipDescriptionRecord.fields[6].append(m_chipInfoCursor.getString(7));
			m_chipDescriptionRecord.fields[3].append(m_chipInfoCursor.getString(4));
			
			// column UGE_LOCAL_TAXID of UNIGENE
			m_chipDescriptionRecord.fields[4].append(m_uniGeneUgIdCursor.getString(2));
			
			// column UGE_GENEID of UNIGENE
			m_chipDescriptionRecord.fields[5].append(m_uniGeneUgIdCursor.getString(3));
		}
		
		/**
		 * The gene id written is the argument, which may be the new id from the history table, not
		 * the chipinfo column.
		 */
		private void populateUniGeneUgGeneChipDescRecord(String chipInfoGeneId) throws SQLException
		{
			// columns chip_name,platform,accession,local_taxid of chipinfo,
			// the given geneid and UGE_UGID of UNIGENE
			m_chipDescriptionRecord.fields[0].append(m_chipInfoCursor.getString(1));
			m_chipDescriptionRecord.fields[1].append(m_chipInfoCursor.getString(2));
			m_chipDescriptionRecord.fields[2].append(m_chipInfoCursor.getString(3));
			m_chipDescriptionRecord.fields[5].append(chipInfoGeneId);
			m_chipDescriptionRecord.fields[6].append(m_chipInfoCursor.getString(7));
			m_chipDescriptionRecord.fields[3].append(m_uniGeneGeneIdCursor.getString(1));
			
			// column UGE_LOCAL_TAXID of UNIGENE
			m_chipDescriptionRecord.fields[4].append(m_uniGeneGeneIdCursor.getString(2));
		}
		
		/**
		 * Rebuilds the cursor to start at the given gene id. The caller must call next() before
		 * reading from it, because the old cursor's position and end flag no longer apply.
		 */
		private void reOpenUgGeneIdCursor(String chipInfoGeneId) throws SQLException, FatalException
		{
			// 	close the earlier cursor
			m_uniGeneGeneIdCursor.close();
			Logger.log("closed cursor m_uniGeneGeneIdCursor",Logger.INFO);
			
			m_uniGeneGeneIdCursor = m_dbInterface.createCursor("SELECT UGE_UGID,UGE_LOCAL_TAXID,UGE_GENEID FROM " + Variables.ugBaseTableName + " WHERE UGE_GENEID >= '" + chipInfoGeneId + "'" + " ORDER BY UGE_GENEID" ,false);
		}
		
		/**
		 * Same reopen for the UniGene id cursor. The caller re-reads the first row and its end
		 * flag.
		 */
		private void reOpenUgIdCursor(String chipInfoUgId) throws SQLException, FatalException
		{
			m_uniGeneUgIdCursor.close();
			Logger.log("closed cursor m_uniGeneUgIdCursor",Logger.INFO);
			// quotes in the id are doubled so it stays a single SQL literal
			m_uniGeneUgIdCursor = m_dbInterface.createCursor("SELECT UGE_UGID,UGE_LOCAL_TAXID,UGE_GENEID FROM " + Variables.ugBaseTableName + " WHERE UGE_UGID >= '" + chipInfoUgId.replace("'", "''") + "'" + " ORDER BY UGE_UGID",false);
		}
		
		/**
		 * Restarts the history cursor at the given retired id. The caller calls next() and
		 * refreshes m_geneHistoryCursorNotEnded.
		 */
		private void reOpenGeneHistoryCursor(String chipInfoGeneId) throws SQLException, FatalException
		{
			// close the cursor
			m_geneHistoryCursor.close();
			Logger.log("closed cursor m_uniGeneGeneIdCursor",Logger.INFO);
			m_geneHistoryCursor = m_dbInterface.createCursor("SELECT * FROM " + Variables.llHistoryTableName + " WHERE GHI_NEW_GENEID IS NOT NULL AND GHI_RETIRED_GENEID >= '" + chipInfoGeneId + "'" + " ORDER BY GHI_RETIRED_GENEID " ,false);
		}

	}
