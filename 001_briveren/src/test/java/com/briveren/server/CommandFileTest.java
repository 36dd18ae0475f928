/*
 * Tests that CommandFileParser and XMLCommandFileParser turn text and XML command files into
 * FileInfo records. Each test writes a command file into the test working folder with write, runs
 * readCmdFile, then flattens getFileInfo through describe into one string that is compared whole,
 * so field order and separators matter.
 */
package com.briveren.server;

import static org.junit.Assert.*;

import com.briveren.server.ftp.FileInfo;
import com.briveren.server.globals.Variables;
import com.briveren.server.parser.CommandFileParser;
import com.briveren.server.parser.XMLCommandFileParser;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

/**
 * The records the text and XML command files give.
 */
public class CommandFileTest {

	/**
	 * Joins each record's database type, type, site, base dir, files, localFile flag and proxy
	 * host:port with commas, with records separated by '|'. An unset value shows as nothing, as in
	 * "CHIPINFORMATION,,,,[c.txt, d.txt],true,:".
	 */
	static String describe(Vector files) {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < files.size(); i++) {
			FileInfo info = (FileInfo) files.get(i);
			out.append(i > 0 ? "|" : "").append(info.getDatabaseType()).append(",").append(info.getType()).append(",")
					.append(info.getSite()).append(",").append(info.getBaseDir()).append(",").append(info.getFiles())
					.append(",").append(info.localFile).append(",").append(info.getProxyHost()).append(":").append(info.getProxyPort());
		}
		return out.toString();
	}

	/**
	 * Writes the text as UTF-8 to a file in the working folder, replacing any earlier file of that
	 * name, and returns its path for the parser constructors.
	 */
	static String write(String name, String text) throws Exception {
		File file = new File(TestSupport.WORK, name);
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file.getPath();
	}

	@Test
	public void textFormat() throws Exception {
		String file = write("commands.txt", "// a repeated key drops the record\nDATABASE ENTREZGENE\nSITE_URL 127.0.0.1\nSITE_URL 127.0.0.2\nFILE a.xml\n####\n"
				+ "// a remote record without a site is incomplete\nDATABASE UNIGENE\nFILE b.data\n####\n"
				+ "DATABASE CHIPINFORMATION\nLOCAL_FILE c.txt\nLOCAL_FILE d.txt\n####\n"
				+ "DATABASE ENTREZGENE\nTYPE FTP\nSITE_URL 127.0.0.1\nBASE_DIR /gene\nFILE e.xml\n####\n"
				+ "DATABASE TAXONOMY\nLOCAL_FILE taxdmp.zip\n####\nDATABASE ENTREZGENE\nLOCAL_FILE f.xml\n");
		// Records come out in file order: LOCAL_FILE records get localFile true and an empty type,
		// site and base dir, while FILE records get false.
		CommandFileParser parser = new CommandFileParser(file);
		parser.readCmdFile();
		// a record not closed by #### is not kept either
		assertEquals("CHIPINFORMATION,,,,[c.txt, d.txt],true,:|ENTREZGENE,FTP,127.0.0.1,/gene,[e.xml],false,:|TAXONOMY,,,,[taxdmp.zip],true,:",
				describe(parser.getFileInfo()));

		// with addChip only the chip information, taxonomy and caArray records stay
		Variables.addChip = true;
		try {
			parser = new CommandFileParser(file);
			parser.readCmdFile();
			// The pattern strips everything from the first comma up to the next '|', so
			// "CHIPINFORMATION,,,,[c.txt, d.txt],true,:" leaves just "CHIPINFORMATION".
			assertEquals("CHIPINFORMATION|TAXONOMY", describe(parser.getFileInfo()).replaceAll(",[^|]*", ""));
		} finally {
			// addChip is a static flag, so it is reset even when the assertion fails, and later
			// tests in the same JVM see false.
			Variables.addChip = false;
		}
	}

	@Test
	public void xmlFormat() throws Exception {
		// Each BaseDirectory becomes its own record with its source's type, site and proxy, and
		// islocal matches "TRUE" and "true" alike.
		XMLCommandFileParser parser = new XMLCommandFileParser(write("commands.xml", "<?xml version=\"1.0\"?><CommandFile>"
				+ "<DataSource name=\"ENTREZGENE\" type=\"HTTP\" siteurl=\"http://site\" proxyhost=\"proxy\" proxyport=\"3128\">"
				+ "<BaseDirectory dir=\"gene\"><File name=\"a.xml\"/><File name=\"b.xml\"/></BaseDirectory>"
				+ "<BaseDirectory dir=\"empty\"/>"
				+ "<BaseDirectory dir=\"local\" islocal=\"TRUE\"><File name=\"c.xml\"/></BaseDirectory></DataSource>"
				+ "<DataSource name=\"UNIGENE\" type=\"FTP\"><BaseDirectory dir=\"ug\"><File name=\"d.data\"/></BaseDirectory></DataSource>"
				+ "<DataSource type=\"FTP\" siteurl=\"127.0.0.1\"><BaseDirectory dir=\"x\"><File name=\"e.xml\"/></BaseDirectory></DataSource>"
				+ "<DataSource name=\"TAXONOMY\"><BaseDirectory islocal=\"true\"><File name=\"taxdmp.zip\"/></BaseDirectory></DataSource>"
				+ "</CommandFile>"));
		parser.readCmdFile();
		// a directory without files, a remote one without a site and a source without a name give no record
		assertEquals("ENTREZGENE,HTTP,http://site,gene,[a.xml, b.xml],false,proxy:3128|ENTREZGENE,HTTP,http://site,local,[c.xml],true,proxy:3128"
				+ "|TAXONOMY,,,,[taxdmp.zip],true,:", describe(parser.getFileInfo()));
		assertTrue(((FileInfo) parser.getFileInfo().get(0)).isProxy());
	}
}
