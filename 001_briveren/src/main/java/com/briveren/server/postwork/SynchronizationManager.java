/*
 * Tracks which post-work units may run, given a map from each unit id to a Vector of the unit ids
 * it depends on. Units with no dependencies start in the ready list; the manager moves ids from
 * ready to running, and each finishing thread moves its id to done, which promotes units whose
 * dependencies are now all done. A counter of unfinished units and a notified flag let the manager
 * loop and sleep until the next unit ends.
 */
package com.briveren.server.postwork;

import com.briveren.server.log.Logger;

import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

public class SynchronizationManager {
	/**
	 * The getters hand out these live Vectors, so callers read current contents rather than
	 * copies.
	 */
	private Vector  m_readyList, m_doneList, m_runningList;
	private int	  m_cntUnitsLeft;		
	private HashMap m_hmPostWorkSequence;
	private boolean m_bFatalError = false;
	/* set by notifySyncManager so that a notification sent before waiting is not lost */
	private boolean m_bNotified = false;
	public SynchronizationManager(HashMap postWorkDependencies) {
		this.m_hmPostWorkSequence = postWorkDependencies;
		// Counts every unit, including those whose dependencies never finish, so the manager keeps
		// looping until each has ended.
		this.m_cntUnitsLeft = postWorkDependencies.size();
		this.m_readyList = new Vector();
		this.m_doneList = new Vector();
		this.m_runningList = new Vector();

		 
		for( String postWorkId :  (Set<String>) this.m_hmPostWorkSequence.keySet()  ) {
			Vector vPostWorkArray = (Vector)this.m_hmPostWorkSequence.get(postWorkId);
			if(vPostWorkArray.size()==0) {
				this.m_readyList.add(postWorkId);
			}
		}

	}
	synchronized public Vector getReadyList() {
		Logger.log(" Ready list",Logger.DEBUG);
		for ( int i = 0; i < m_readyList.size(); i++ ) {
			Logger.log(m_readyList.get(i)+"",Logger.DEBUG);
		}
		return m_readyList;
	}
	synchronized public Vector  getDoneList() {
		Logger.log(" DoneList",  Logger.DEBUG);
		for ( int i = 0; i < m_doneList.size(); i++ ) {
			Logger.log(m_doneList.get(i)+"",  Logger.DEBUG);
		}
		return m_doneList;
	}
	synchronized public Vector  getRunningList() {
		Logger.log(" runningList",Logger.DEBUG);
		for ( int i = 0; i < m_runningList.size(); i++ ) {
			Logger.log(m_runningList.get(i)+"",Logger.DEBUG);
		}
		return m_runningList;
	}
	synchronized public void startedThread( String workId ) {
		m_runningList.add(workId);
		m_readyList.remove(workId);
	}  
	synchronized public void notifySyncManager( ) {
		m_bNotified = true;
		notifyAll();
	}
	synchronized public void waitOnSyncManager( ) {
		try {
			// Loops on the flag so a notification sent before the wait began still lets it return,
			// and a spurious wakeup does not.
			while(!m_bNotified) {
				wait();
			}
		} catch(InterruptedException e) {
			e.printStackTrace();
		}
		m_bNotified = false;
	}
	synchronized public void endThread( String workId ) {
		m_runningList.remove(workId);
		m_doneList.add(workId);
		Logger.log("inside end thread for " + workId,Logger.DEBUG);
		for( String postWorkId :  (Set<String>)m_hmPostWorkSequence.keySet()  ) {
			Vector vPostWorkArray = (Vector)m_hmPostWorkSequence.get(postWorkId);
			// Units without dependencies were made ready in the constructor and are never re-added
			// here.
			if( vPostWorkArray.size() == 0 ) continue;
			boolean allOver = true;
			//Checking for all dependencies.
			for(int i = 0; i < vPostWorkArray.size(); i++) { 
				if(!m_doneList.contains(vPostWorkArray.get(i))){
					allOver = false;
					break;
				}
			}
			// Example: A has none, B needs A, C needs A and B; after A ends only B becomes ready,
			// and after B ends C does. The list checks keep a unit from being queued twice.
			if(allOver==true && !m_readyList.contains(postWorkId)
					&& !m_runningList.contains(postWorkId)
					&& !m_doneList.contains(postWorkId) ) {
				m_readyList.add(postWorkId);
			}
		}
		// Dropped once per finished unit, so anythingToConsume turns false after the last
		// endThread.
		m_cntUnitsLeft--; 
	}
	synchronized public boolean anythingToConsume(){
		Logger.log("anything left "+m_cntUnitsLeft,Logger.DEBUG);
		if(m_cntUnitsLeft > 0) return true;
		return false;
	}
	synchronized public void setFatalErrorDetected() {
		this.m_bFatalError = true;
	}
	synchronized public boolean hasFatalErrorOccured() {
		return this.m_bFatalError;
	}
}
