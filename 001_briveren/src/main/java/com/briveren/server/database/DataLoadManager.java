package com.briveren.server.database;

import com.briveren.server.jobmanager.DPQueue;
import com.briveren.server.log.Logger;

public class DataLoadManager {
	private int m_noOfThreads = 1;
	private DataLoaderThread m_DataLoaderThread[];

	public DataLoadManager(int noOfThreads) {
		m_noOfThreads = noOfThreads;
	}

	/**
	 * All threads consume from the one shared queue. A count of zero starts no threads, and a
	 * negative count throws NegativeArraySizeException.
	 */
	public void start(DPQueue filesToLoad) {
		m_DataLoaderThread = new DataLoaderThread[m_noOfThreads];

		for (int i = 0; i < m_noOfThreads; i++) {
			m_DataLoaderThread[i] = new DataLoaderThread(filesToLoad);

			m_DataLoaderThread[i].setName("Data Base Loader Thread " + i);
			m_DataLoaderThread[i].start();
		}
	}

	/**
	 * Must follow start, or the thread array is null. Blocks until every thread has ended.
	 */
	public void join() throws InterruptedException {
		for (int i = 0; i < m_noOfThreads; i++) {
			Logger.log("Waiting for data loader thread " + i + " ....",
					Logger.DEBUG);
			System.out.println ("Waiting for data loader thread " + i + " ....");
			m_DataLoaderThread[i].join();

		}

		Logger.log("All data loader Threads Joined...",
				Logger.DEBUG);
		System.out.println ("All data loader Threads Joined...");
	}
}
