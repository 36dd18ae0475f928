package com.briveren.server.database;

import com.briveren.pubmed.sqlloader.FESqlLoader;
import com.briveren.server.exception.NonFatalException;
import com.briveren.server.globals.Variables;
import com.briveren.server.jobmanager.DPQueue;
import com.briveren.server.log.Logger;

import java.io.IOException;

/**
 * Loads files into Oracle with SQL*Loader. Each file carries its own control header
 * (LOAD DATA INFILE * ... BEGINDATA), so it is both the control and the data file.
 */
public class OracleDataLoader extends DataLoader {

	public void loadData(DPQueue queue) {
		Logger.log("Load data started ", Logger.INFO);
		String fileName = null;
		// Loading continues until consume returns null.
		while ((fileName = (String) queue.consume()) != null) {
			load(fileName);
		}
		Logger.log("Data Loading Complete", Logger.INFO);
	}

	public void load(String fileName) {
		try {
			// The same file is passed as both the control and the data file; the log and bad files
			// are written next to it.
			boolean status = new FESqlLoader().load(Variables.dbUserId, Variables.dbUserPsswd, Variables.dbConnect,
					fileName, fileName, fileName + ".log", fileName + ".bad", 0, true);
			if (true == status) {
				Logger.log("Sqlloader successfully loaded file " + fileName, Logger.INFO);
			} else {
				Logger.log("Some Error while loading file : " + fileName, Logger.DEBUG);
			}
			// The file is deleted whether the load reported success or failure, but not when the
			// load threw.
			deleteLoadedFile(fileName);
		} catch (NonFatalException e) {
			Logger.log("Error while loading file : " + e.getMessage(), Logger.WARNING);
		} catch (IOException e) {
			Logger.log("Error while loading file : " + e.getMessage(), Logger.WARNING);
		}
	}
}
