/*
 * Base for post-work units that write rows for database tables into one file per table and then
 * load those files. Subclasses fill m_fileWriterHashTable, keyed by table name, with a FileWriter
 * per table; writeMETADATA puts a loader header at the top of each file, writeRecordToDb appends
 * rows, closeFileWriters flushes them, and loadData passes one control file name per table to
 * DataBaseLoader. Writers must be closed before loadData so the loader sees complete files.
 */
package com.briveren.server.postwork;

import com.briveren.server.database.DBManager;
import com.briveren.server.database.DataBaseLoader;
import com.briveren.server.exception.FatalException;
import com.briveren.server.globals.Constants;
import com.briveren.server.globals.Variables;
import com.briveren.server.log.Logger;
import com.briveren.server.record.Record;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class PostWorkUnit {
	/*database connection object.*/
	protected DBManager m_dbInterface;
	/* hashtable for maintaining tablename and filewriter objects*/
	protected Hashtable m_fileWriterHashTable;
	/*file writer */
	protected FileWriter m_fileWriter;
	/*data base loader*/
	DataBaseLoader m_dataBaseLoader;
	/*
	 * just initializing the variables.
	 * Subclass should choose some abstract methods to use.
	 */
	PostWorkUnit(DBManager dbInterface) { 
		this.m_dbInterface = dbInterface;
		m_fileWriterHashTable = new Hashtable();
		m_dataBaseLoader =  new DataBaseLoader();
	} 
	/*
	 * Closes all the filewriters created.
	 * @throws FatalException FatalException if an IOException occurs this exception is thrown.
	 */
	protected void closeFileWriters() throws FatalException { 
		FileWriter fileWriter = null;
		Enumeration fileWriterElements  = m_fileWriterHashTable.elements();
		for(; fileWriterElements.hasMoreElements() ;)
		{
			// An IOException on close becomes a FatalException so callers handle it as a fatal
			// post-work error.
			if((fileWriter = (FileWriter)fileWriterElements.nextElement())!=null)
			{
				try
				{
					fileWriter.close();
				}catch(IOException exception) {
					throw new FatalException(exception.getMessage());
				}
			}	
		}

	}
	/*
	 * This will load the data into database.
	 */
	protected void loadData(String postWorkId) {
		// Walks the same table keys the writers were stored under, so each file written gets one
		// load.
		Enumeration keyEnum = m_fileWriterHashTable.keys();
		String tableName = null;
		while(keyEnum.hasMoreElements()) {
			tableName = (String)keyEnum.nextElement();
			// Control file name is table, dot, post-work id and _POSTWORK, e.g. table T and id
			// HOMOLOGENE give T.HOMOLOGENE_POSTWORK.
			String controllerFile =tableName+"."+postWorkId+"_POSTWORK";
			m_dataBaseLoader.Start(controllerFile);
		}
	}	
	/** Initializes the tables.*/
	protected abstract void initializeTables() throws FatalException;
	/** Analyses the data.*/
	protected abstract void AnalyseData() throws FatalException; 
	/** Create all required the table records.*/
	protected abstract void createRecords();
	/** Create all the required the filewriters.*/
	protected abstract void createFileWriters() throws FatalException;
	/**Writing record into a file specified by the file writer */
	protected void writeRecordToDb(String tableName,Record record)throws FatalException{
			try {
				// Rows that fail the database manager's nullability check for the table are
				// skipped without an error; accepted rows go one per line.
				if( m_dbInterface.checkNullability(record,tableName) ) {
					// m_fileWriter is a shared field overwritten on each call, so it only holds
					// the writer of the last table used.
					m_fileWriter = (FileWriter)m_fileWriterHashTable.get(tableName);	
					m_fileWriter.write(record.toString() + "\n"); 
				}	
			} catch (IOException exception) {
				Logger.log("Error in writing to file :" + exception.getMessage(), Logger.WARNING);
				throw new FatalException(exception.getMessage()); 
			}
	}
	/**Writing Meta data into a file*/
	protected void writeMETADATA()throws FatalException{  
		Enumeration enumOfTables = m_fileWriterHashTable.keys();
		String tableName =null;;
		String[][] fieldNamesAndTypes = null;
		while(enumOfTables.hasMoreElements()) {
			tableName = (String)enumOfTables.nextElement();
			Logger.log("file writer table name : " + tableName, Logger.INFO); 
			fieldNamesAndTypes = m_dbInterface.getFieldNamesANDType(tableName);
			m_fileWriter = (FileWriter)m_fileWriterHashTable.get(tableName);
			try {
				// Only the Oracle identifier writes a header; Mysql and any other value leave the
				// file without one.
				if(Variables.dbIdentifier.equals("Oracle")) {
					// The header turns the file into a loader control file whose data follows
					// inline after BEGINDATA, with fields split by Constants.columnSeparator and a
					// field of '-' loaded as null.
					m_fileWriter.write("LOAD DATA INFILE * " + "APPEND INTO TABLE " + tableName + " FIELDS TERMINATED BY " + "\"" + Constants.columnSeparator + "\"" + " (");
					// Each row of fieldNamesAndTypes holds a column name at index 0 and its type
					// at index 1; every column but the last ends with a comma, and the last is
					// written apart to end the line instead.
					for(int i=0;i<fieldNamesAndTypes.length-1;i++) {
						if(!fieldNamesAndTypes[i][1].equalsIgnoreCase("CHAR") && !fieldNamesAndTypes[i][1].equalsIgnoreCase("VARCHAR2")){
							m_fileWriter.write(fieldNamesAndTypes[i][0]+" NULLIF "+fieldNamesAndTypes[i][0]+"='-'" + ",");
						}else {
							// CHAR and VARCHAR2 columns, matched in any case, get an explicit
							// char(5000) length; all other types get only the NULLIF clause.
							m_fileWriter.write(fieldNamesAndTypes[i][0]+" char"+"("+"5000)"+" NULLIF " +fieldNamesAndTypes[i][0] +"='-'"+ ",");
						}
					}
					if(!fieldNamesAndTypes[fieldNamesAndTypes.length-1][1].equalsIgnoreCase("CHAR") &&
							!fieldNamesAndTypes[fieldNamesAndTypes.length-1][1].equalsIgnoreCase("VARCHAR2")){
						m_fileWriter.write(fieldNamesAndTypes[fieldNamesAndTypes.length-1][0]+" NULLIF " +
								fieldNamesAndTypes[fieldNamesAndTypes.length-1][0] +"='-'"+ "\n");
					}else {//CHAR
						m_fileWriter.write(fieldNamesAndTypes[fieldNamesAndTypes.length-1][0]+" char"+"("+"5000)"+" NULLIF " +
								fieldNamesAndTypes[fieldNamesAndTypes.length-1][0] +"='-'"+ "\n");
					}
					// For columns ID NUMBER and NAME VARCHAR2 the list reads ID NULLIF ID='-',NAME
					// char(5000) NULLIF NAME='-' followed by lines ) and BEGINDATA.
					m_fileWriter.write(")"+'\n'+" BEGINDATA"+'\n');
				}else if(Variables.dbIdentifier.equals("Mysql")) {
				}
			} catch (IOException exception) {
				throw new FatalException ("IOException during file write operation for table "+tableName +exception);
			}		
		}
	} 
}
