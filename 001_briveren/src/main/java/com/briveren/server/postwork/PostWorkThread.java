package com.briveren.server.postwork;

import com.briveren.server.database.DBManager;
import com.briveren.server.exception.FatalException;
import com.briveren.server.log.Logger;

public class PostWorkThread extends Thread{  //class PostWorkThread
	private String 						m_threadIdentifier;
	private SynchronizationManager		m_syncManager;
	private PostWorkUnit				m_pUnit;
	private DBManager 					m_dbInterface; 
	
	public PostWorkThread(String threadIdentifier,SynchronizationManager syncManager,DBManager dbInterface) {
		this.m_threadIdentifier = threadIdentifier;
		this.m_syncManager = syncManager;
		this.m_dbInterface = dbInterface;
	}
	public void run() {
		// Returns null for an unknown identifier, which is turned into a fatal error below.
		m_pUnit = PostWorkUnitFactory.GetPostWorkUnit(m_threadIdentifier,m_dbInterface);
		try {
			if(m_pUnit == null) {
				Logger.log ("post work unit is null : incorrect postwork unit identifier",Logger.FATAL);
				throw new FatalException("postwork unit null");
			}
			try {
				m_pUnit.AnalyseData();
			} finally {
				// Writers are closed before loading so the loader reads complete files, and after a
				// failed analysis too.
				m_pUnit.closeFileWriters();
			}
			m_pUnit.loadData(m_threadIdentifier); 
		}catch(FatalException | RuntimeException exception) {
			Logger.log ("Fatal Exception in analysse data ", Logger.FATAL);
			m_syncManager.setFatalErrorDetected();
			Logger.log(exception.getMessage(),Logger.FATAL);
		}  
		// Runs after success, fatal error or runtime error alike, so the manager's count of units
		// left drops and its wait returns.
		m_syncManager.endThread(m_threadIdentifier);
		Logger.log("end thread finished for" + m_threadIdentifier,Logger.DEBUG);
		m_syncManager.notifySyncManager();
	}
	public String getThreadId() {
		return m_threadIdentifier;
	}
}
