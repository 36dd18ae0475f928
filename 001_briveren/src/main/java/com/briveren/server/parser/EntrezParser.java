package com.briveren.server.parser;

import com.briveren.server.database.DBManager;
import com.briveren.server.exception.FatalException;
import com.briveren.server.ftp.FileInfo;
import com.briveren.server.globals.Constants;
import com.briveren.server.globals.Variables;
import com.briveren.server.jobmanager.DPQueue;
import com.briveren.server.log.Logger;
import com.briveren.server.record.Record;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.jdom.JDOMException;
import org.jdom.contrib.input.scanner.ElementScanner;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Parses Entrez Gene XML files into one loader file per Entrez table.
 */
public class EntrezParser extends Parser {

	/** the tables one Entrezgene element gives rows of */
	static final String[] TABLES = { Variables.entrezGeneTableName, Variables.entrezGeneNamesTableName,
			Variables.llGoidTableName, Variables.llMapTableName, Variables.llOmimTableName, Variables.locusFlyTableName };

	private FileInfo m_fileInfo;
	private DPQueue m_filesParsed;
	/* table name -> its Record and the FileWriter of its loader file */
	private HashMap m_records = new HashMap();
	private HashMap m_fileWriters = new HashMap();

	public EntrezParser(FileInfo fileInfo, DPQueue filesParsed) {
		m_fileInfo = fileInfo;
		m_filesParsed = filesParsed;
	}

	/**
	 * Scans each file of the record, in the working folder, for Entrezgene elements, then puts
	 * the loader files on the parsed-files queue. The loader files are named TABLE.first file
	 * name: the bulk loader takes the table name up to the first dot.
	 */
	public void run(boolean localFile) {
		// The first file name is the loader files' suffix, so the record must list at least one
		// file. The files are written in the process's working folder.
		String suffix = (String) m_fileInfo.getFiles().get(0);
		DBManager dbManager = DBManager.getInstance();
		try {
			for (int i = 0; i < TABLES.length; i++) {
				dbManager.initTable(TABLES[i]);
				// One reusable Record per table, sized to the table's columns and precisions.
				m_records.put(TABLES[i], new Record(dbManager.noOfColumns(TABLES[i]), dbManager.getPrecision(TABLES[i])));
				FileWriter writer = new FileWriter(TABLES[i] + "." + suffix);
				m_fileWriters.put(TABLES[i], writer);
				// Only an exact "Oracle" gets the control header; mysqlimport reads the bare rows.
				if (Variables.dbIdentifier.equals("Oracle"))
					writeControlHeader(writer, TABLES[i], dbManager.getFieldNamesANDType(TABLES[i]));
			}
			// gene2xml's files have a DOCTYPE line: its DTD is not read, and the reader hands no DTD
			// events (lexical events) to the scanner, whose document has its root already
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// One reader and scanner per input file, all writing into the same loader files.
			for (int i = 0; i < m_fileInfo.getFiles().size(); i++) {
				String file = Variables.currentDir + Constants.fileSep + m_fileInfo.getFiles().get(i);
				Logger.log("Parsing Entrez Gene file " + file, Logger.INFO);
				ElementScanner scanner = new ElementScanner(new XMLFilterImpl(factory.newSAXParser().getXMLReader()) {
					public void setProperty(String name, Object value) throws SAXNotRecognizedException, SAXNotSupportedException {
						if (name.toLowerCase().indexOf("lexical") < 0)
							super.setProperty(name, value);
					}
				});
				// Only Entrezgene elements directly under the Entrezgene-Set root reach the
				// element parser.
				scanner.addElementListener(new JDOMXMLListener(m_fileInfo.getDatabaseType(), file, this), "/Entrezgene-Set/Entrezgene");
				scanner.parse(new InputSource(new File(file).toURI().toString()));
			}
			// The loader files are closed only after every input file has parsed. Any caught
			// exception skips this, and nothing is queued.
			for (int i = 0; i < TABLES.length; i++)
				((FileWriter) m_fileWriters.get(TABLES[i])).close();
			// Queued after closing, so the loader never sees a half-written file.
			for (int i = 0; i < TABLES.length; i++)
				m_filesParsed.add(TABLES[i] + "." + suffix);
		} catch (FatalException e) {
			Logger.log("EntrezParser: " + e.getMessage(), Logger.WARNING);
			Variables.errorCount++;
		} catch (JDOMException e) {
			Logger.log("EntrezParser: " + e.getMessage(), Logger.WARNING);
			Variables.errorCount++;
		} catch (ParserConfigurationException e) {
			Logger.log("EntrezParser: " + e.getMessage(), Logger.WARNING);
			Variables.errorCount++;
		} catch (SAXException e) {
			// The message names the record's whole file list, not the file that failed.
			Logger.log("EntrezParser: error in " + m_fileInfo.getFiles() + ": " + e.getMessage(), Logger.WARNING);
			Variables.errorCount++;
		} catch (IOException e) {
			Logger.log("EntrezParser: error in " + m_fileInfo.getFiles() + ": " + e.getMessage(), Logger.WARNING);
			Variables.errorCount++;
		}
	}

	/**
	 * The emptied record of the table, for the element parser to fill.
	 */
	Record getRecord(String table) {
		// The same Record is handed out for every row of the table, so each row must be written
		// before the next getRecord.
		Record record = (Record) m_records.get(table);
		record.resetAllFields();
		return record;
	}

	/**
	 * Writes the table's record as one loader line; a record with an empty NOT NULL field is
	 * dropped.
	 */
	void writeRecord(String table) throws IOException {
		Record record = (Record) m_records.get(table);
		// checkNullability is true when the row may be written.
		if (DBManager.getInstance().checkNullability(record, table))
			((FileWriter) m_fileWriters.get(table)).write(record.toString() + "\n");
	}

	/**
	 * SQL*Loader's control header, so the file is its own control file.
	 */
	private void writeControlHeader(FileWriter writer, String table, String[][] fields) throws IOException {
		// Every column is read as char(5000). BEGINDATA ends the header, so the rows that follow
		// are the data.
		writer.write("LOAD DATA INFILE * APPEND INTO TABLE " + table + " FIELDS TERMINATED BY \"" + Constants.columnSeparator + "\" (");
		for (int i = 0; i < fields.length; i++)
			writer.write(fields[i][0] + " char(5000)" + (i < fields.length - 1 ? "," : "\n"));
		writer.write(")\n BEGINDATA\n");
	}
}
