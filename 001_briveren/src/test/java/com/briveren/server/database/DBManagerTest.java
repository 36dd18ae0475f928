package com.briveren.server.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briveren.server.TestSupport;
import com.briveren.server.parser.CreateSchemaParser;
import com.briveren.server.record.Record;

import java.io.File;
import java.util.Properties;

import org.junit.Test;

/**
 * The schema script's tables and the table metadata DBManager keeps from them, as the loader
 * records use it.
 */
public class DBManagerTest {

	@Test
	public void recordsFollowTheColumnsOfTheSchema() throws Exception {
		DBManager dbManager = TestSupport.createSchema(TestSupport.prepareWorkDir(new Properties()));
		dbManager.initTable("GENE_PMIDS");
		assertEquals(5, dbManager.noOfColumns("GENE_PMIDS"));
		// Index 3 is the fourth column; element 0 of each entry is its name.
		assertEquals("GPI_SYMBOL", dbManager.getFieldNamesANDType("GENE_PMIDS")[3][0]);

		// The field count and the length limits come from the table's metadata.
		Record record = new Record(dbManager.noOfColumns("GENE_PMIDS"), dbManager.getPrecision("GENE_PMIDS"));
		record.fields[0].append(7);
		record.fields[1].append(1);
		record.fields[2].append(42);
		StringBuffer symbol = new StringBuffer();
		for (int i = 0; i < 150; i++)
			symbol.append('S');
		record.fields[3].append(symbol);
		// GPI_SYMBOL is VARCHAR(100) and GPI_ISUPDATED, empty here, may be null
		assertEquals("7###1###42###" + symbol.substring(0, 100) + "###", record.toString());
		assertTrue(dbManager.checkNullability(record, "GENE_PMIDS"));

		// GPI_PMID is NOT NULL
		record.fields[2].setLength(0);
		// An empty field counts as null.
		assertFalse(dbManager.checkNullability(record, "GENE_PMIDS"));
		record.resetAllFields();
		// Five empty fields leave only the four "###" separators: 12 characters.
		assertEquals("############", record.toString());
	}

	/** Each schema parser keeps the results of its own parse, whichever parser was made last. */
	@Test
	public void schemaParsersKeepTheirOwnResults() throws Exception {
		CreateSchemaParser first = new CreateSchemaParser();
		// This parser is made after the first one but before it parses; the first must keep its
		// own results.
		new CreateSchemaParser();
		first.parseFile(new File(TestSupport.PROJECT, "Config/CreateSchema.xml").getPath());
		assertTrue(first.getTableDefinitionMap().containsKey("GENE_PMIDS"));
		assertTrue(first.getDataSourceConstraints().containsKey("ENTREZGENE"));
	}
}
