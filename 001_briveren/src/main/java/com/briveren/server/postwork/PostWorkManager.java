/*
 * Runs the post-work units in Variables.hmPostWorkSeq on threads, at most
 * Variables.noOfPostWorkthreads at a time, each only after its dependencies are done. A
 * SynchronizationManager shared with every thread keeps the ready, running and done lists; this
 * loop starts threads from the ready list, sleeps until one ends, and repeats until no unit is
 * left or a fatal error is flagged.
 */
package com.briveren.server.postwork;

import com.briveren.server.database.DBManager;
import com.briveren.server.globals.Variables;
import com.briveren.server.log.Logger;

import java.util.HashMap;

public class PostWorkManager {
	/**
	 * Count of threads started so far; it is also the next free slot in m_PostWorkThread and the
	 * bound join walks to.
	 */
	private int							m_totThreadCnt = 0;
	private PostWorkThread[]			m_PostWorkThread;   
	private SynchronizationManager 		m_syncManager;
	private DBManager 					m_dbInterface;
	private HashMap 					m_hmPostWorkSequence;
	public PostWorkManager(DBManager dbInterface) { 
		this.m_dbInterface = dbInterface;
	}
	public boolean postWork(){
		Logger.log("Started postwork ",Logger.INFO);
		m_hmPostWorkSequence = Variables.hmPostWorkSeq;
		m_PostWorkThread = new PostWorkThread[m_hmPostWorkSequence.size()];
		m_syncManager = new SynchronizationManager(m_hmPostWorkSequence); 
		while(m_syncManager.anythingToConsume()) {  
			while( m_syncManager.getReadyList().size() != 0 ){
				checkAndStartThread();
				// Stop starting threads at the limit; remaining ready units wait until a finished
				// thread frees a slot.
				if(m_syncManager.getRunningList().size() == Variables.noOfPostWorkthreads){
					break; 
				}
			}
			m_syncManager.waitOnSyncManager();
			if(m_syncManager.hasFatalErrorOccured()){
				break;
			}
		}
		// Waits even after a fatal error, so no started thread is still running when the result is
		// returned.
		join();
		if (m_syncManager.hasFatalErrorOccured()){
			return false;
		}
		return true;
	}
	private void join(){
		for(int i = 0;i<m_totThreadCnt;i++)
		{
			System.out.println("Waiting for postwork thread " + m_PostWorkThread [i].getThreadId () + " ...."); 
			try{ 
				if (m_PostWorkThread[i].isAlive()) { 
					m_PostWorkThread [i].join(); 
				}
			}catch(InterruptedException e) {
				Logger.log("Interrupted exception in postwork:join threads", Logger.FATAL);
				Logger.log(e.getMessage(), Logger.DEBUG);
			}
		}
	}
	private synchronized void checkAndStartThread(){
		int numberOfThreads = Variables.noOfPostWorkthreads - m_syncManager.getRunningList().size();
		int readyCnt = m_syncManager.getReadyList().size();
		Logger.log("ready cnt" + readyCnt, Logger.DEBUG);
		// Free slots capped by ready units, e.g. limit 4, 3 running and 5 ready give 1; each call
		// starts at most one thread and the caller loops for more.
		numberOfThreads = numberOfThreads > readyCnt ? readyCnt: numberOfThreads;
		Logger.log("no of threads to spawn "+numberOfThreads,Logger.DEBUG);
		if( numberOfThreads > 0 ) {
			String threadId = (String)m_syncManager.getReadyList().get(0) ; 
			PostWorkThread postWorkThread = new PostWorkThread(threadId,m_syncManager,m_dbInterface);
			m_PostWorkThread[m_totThreadCnt++] = postWorkThread;	
			m_syncManager.startedThread(threadId);
			Logger.log("Started thread "  +  threadId , Logger.INFO);
			m_PostWorkThread[m_totThreadCnt-1].start();
		}		
	} 
}
