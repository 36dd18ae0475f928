package com.briveren.server.parser;

import com.briveren.server.ftp.FileInfo;
import com.briveren.server.jobmanager.DPQueue;

/**
 * Parses Entrez Gene XML files into one loader file per Entrez table.
 */
public class EntrezParser extends Parser {

	private FileInfo m_fileInfo;
	private DPQueue m_filesParsed;

	public EntrezParser(FileInfo fileInfo, DPQueue filesParsed) {
		m_fileInfo = fileInfo;
		m_filesParsed = filesParsed;
	}

	public void run(boolean localFile) {
		// TODO parse work
	}
}
