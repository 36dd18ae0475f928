package com.briveren.server.parser;

import com.briveren.server.ftp.FileInfo;
import com.briveren.server.jobmanager.DPQueue;

/**
 *Reads files from the given DPQueue and parses them
 */
public class ParserThread extends Thread
{
	/**
	 * Queue of files to parse
	 */
	DPQueue m_filesToParse;

	/**
	 * Queue of parsed files
	 */
	DPQueue m_filesParsed;

	/**
	 * Constructor
	 */
	public ParserThread(DPQueue filesToParse, DPQueue filesParsed)
	{
		m_filesToParse = filesToParse;
		m_filesParsed = filesParsed;
	}

	public void run()
	{
		FileInfo fileInfo;
		// A null taken from the queue ends this thread, so one null is needed per parser thread
		// for all of them to stop.
		while (( fileInfo = (FileInfo) m_filesToParse.consume()) != null )
		{
			Parser parser = ParserFactory.getParser(fileInfo, m_filesParsed);
			// The type check is case-insensitive; CaArray entries ignore localFile and use
			// runForCaArray instead.
			if (!fileInfo.getDatabaseType().equalsIgnoreCase("CaArray"))
			{
				parser.run(fileInfo.localFile);
			}
			else
			{
				parser.runForCaArray();
			}

		}
	}
}
