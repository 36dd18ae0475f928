package com.briveren.server.database;

import com.briveren.server.globals.Variables;
import com.briveren.server.jobmanager.DPQueue;

public class DataBaseLoader {
	DataLoader m_DataLoader;

	/**
	 * The match is exact and case-sensitive. Any other identifier leaves m_DataLoader null, so
	 * Start then throws NullPointerException.
	 */
	public DataBaseLoader() {
		if (Variables.dbIdentifier.equals("Oracle")) {
			m_DataLoader = new OracleDataLoader();
		} else if (Variables.dbIdentifier.equals("Mysql")) {
			m_DataLoader = new MysqlDataLoader();
		}
	}

	public void Start(DPQueue queue) { 
		m_DataLoader.loadData(queue);
	}

	public void Start(String fileName) {
		m_DataLoader.load(fileName);
	}
}
