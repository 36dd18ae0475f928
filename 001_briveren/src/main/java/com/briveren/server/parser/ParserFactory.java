package com.briveren.server.parser;

import com.briveren.server.ftp.FileInfo;
import com.briveren.server.jobmanager.DPQueue;

public class ParserFactory {

	/**
	 * The parser of the record's data source, or null for a type with no parser.
	 */
	public static Parser getParser(FileInfo fileInfo, DPQueue filesParsed) {
		// Only ENTREZGENE, in any case, has a parser. Callers must handle null.
		if (fileInfo.getDatabaseType().equalsIgnoreCase("ENTREZGENE"))
			return new EntrezParser(fileInfo, filesParsed);
		return null;
	}
}
