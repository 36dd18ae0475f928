package com.briveren.server.database;

import com.briveren.server.jobmanager.DPQueue;
import com.briveren.server.log.Logger;

public class DataLoaderThread extends Thread {

	private DPQueue m_filesToLoad;

	DataLoaderThread(DPQueue filesToLoad) {
		m_filesToLoad = filesToLoad;
	}

	public void run() {

		Logger.log("run method of DataLoaderThread started",
				Logger.INFO);
		String fileName = null;

		// The loop stops when consume returns null, and queue items must be Strings. A fresh
		// loader per file re-reads dbIdentifier each time.
		while ((fileName = (String)m_filesToLoad.consume()) != null) {
			new DataBaseLoader().Start(fileName); 
		}
		Logger.log("run method of DataLoaderThread exit",
				Logger.INFO);

	}
}
