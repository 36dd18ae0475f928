package com.briveren.server.parser;

import com.briveren.server.globals.Variables;
import com.briveren.server.jobmanager.DPQueue;
import com.briveren.server.log.Logger;

/**
 * Organizes and manages threads for parsing downloaded files.
 * Additional threads can be started for parsing differnet files in parallel
 */
public class ParserManager 
{
	private int m_noOfThreads = 1;
	private ParserThread m_parserThread[];

	/**
	 * DPQueue for holding Parsed files
	 */
	private DPQueue m_filesParsed = null;

	/**
	 * Constructor
	 * @param noOfThreads
	 * @param parsedFilesQueue
	 */
	public ParserManager(int noOfThreads, DPQueue parsedFilesQueue)
	{
		m_noOfThreads = noOfThreads;
		m_filesParsed = parsedFilesQueue;
	}

	/**
	 *Start Parser Threads
	 * @param filesDownloaded DPQueue of Downloaded files
	 */
	public void start(DPQueue filesDownloaded)
	{
		Variables.startParsingTime = System.currentTimeMillis();
		//create & start threads
		m_parserThread = new ParserThread[m_noOfThreads];
		// A count of zero or less starts no threads, and join() then only adds the null marker.
		for ( int i = 0 ; i < m_noOfThreads ; i++ )
		{
			// All threads share the same input and output queues; each takes whole files from the
			// downloaded queue.
			m_parserThread[i] = new ParserThread(filesDownloaded, m_filesParsed);
			m_parserThread[i].setName("Parser Thread " + i);
			m_parserThread[i].start();
		}
	}

	/**
	 * Wait for all parser threads to finish
	 * @throws InterruptedException
	 */
	public void join() throws InterruptedException 
	{
		for ( int i = 0 ; i < m_noOfThreads ; i++ )
		{
			System.out.println("Waiting for parser thread " + i + " ....");
			m_parserThread[i].join();
		}
		System.out.println("All PArser Threads Joined...");
		// Every parser thread has exited before this point, so the null marks the end of the
		// parsed-files queue for whatever consumes it next.
		m_filesParsed.add(null);
		
		// Measured from the timestamp stored in start(), so join() must only be called after
		// start() on this instance.
		long timeTaken = System.currentTimeMillis() - Variables.startParsingTime;
		Variables.totalPrsingTime = timeTaken;
		Logger.log("Time taken by parsing and base table creation = "+
				timeTaken +" millisec.", Logger.INFO);
	}
}
