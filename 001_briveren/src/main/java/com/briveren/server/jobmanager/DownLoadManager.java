package com.briveren.server.jobmanager;

import com.briveren.server.log.Logger;

/**
 * Manages Downloading of the files/pages. Creates and manages a Pool
 * of DownLoadThreads which download multiple files simultaneously
 */

public class DownLoadManager 
{
    private DPQueue m_filesDownloaded=null;
    private int m_noOfThreads=1;
    private DownLoaderThread m_downLoaderThread[];
    /**
     * Constructor for a DownLoadManager which downloads using multiple 
     * threads
     * @param m_filesDownloaded
     * @param m_noOfThreads
     */
    public DownLoadManager(DPQueue m_filesDownloaded, int m_noOfThreads)
    {
        this.m_filesDownloaded = m_filesDownloaded;
        this.m_noOfThreads = m_noOfThreads;
    }
    
    public void start(FileList fsList)
    {
    	
    	// Caps the pool at the file count, so a list of zero files spawns no threads and join only
    	// adds the end marker.
    	if(fsList.get_No_Of_Files()<m_noOfThreads)
    	{
    		// never spawn more threads than there are files
    		m_noOfThreads=fsList.get_No_Of_Files();
    	}
    	m_downLoaderThread=new DownLoaderThread[this.m_noOfThreads];
    	Logger.log(" No of threads to be spawned "+m_noOfThreads,Logger.INFO);
    	for(int i=0;i<this.m_noOfThreads;i++)
    	{
        	// Every thread shares the same FileList and output queue.
        	m_downLoaderThread[i]=new DownLoaderThread(fsList, m_filesDownloaded);
        	m_downLoaderThread[i].setName("DownLoader Thread "+i);
        	Logger.log("start method of thread called "+m_downLoaderThread[i].getName(),Logger.INFO);
        	m_downLoaderThread[i].start();
    	}
    }
    /**
     * Join method implemented. This method waits for
     * threads to complete and then add null object to the
     * downloadedFiles queue
     * @throws InterruptedException
     */
    public void join() throws InterruptedException
    {
    	// Joins in start order; must only be called after start, since the thread array is created
    	// there.
    	for(int i=0;i<m_noOfThreads;i++)
    	{
    		System.out.println(m_downLoaderThread[i].getName()+" Waiting....");
    		m_downLoaderThread[i].join();
    		Logger.log(m_downLoaderThread[i].getName()+" Completed",Logger.DEBUG);
    	}
    	Logger.log("Downloader Thread adding null object ",Logger.DEBUG);
    	// A null entry is the end-of-data marker: consumers leave it at the head and keep
    	// returning null.
    	this.m_filesDownloaded.add(null);
    }
    
}
