package com.briveren.server.postwork;

import com.briveren.server.database.DBManager;
import com.briveren.server.exception.FatalException;

public class GeneInfoSummaryPostWork extends PostWorkUnit {

	GeneInfoSummaryPostWork(DBManager dbInterface) {
		super(dbInterface);
	}

	protected void createFileWriters() throws FatalException {
	}

	protected void initializeTables() throws FatalException {
	}

	protected void createRecords() {
	}

	public void AnalyseData() throws FatalException {
		// TODO postwork
	}
}
