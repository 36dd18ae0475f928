package com.briveren.server.database;

import com.briveren.server.jobmanager.DPQueue;
import com.briveren.server.log.Logger;

import java.io.File;

public abstract class DataLoader {
	String[] parameters = null;

	int parameterSize;

	public abstract void loadData(DPQueue fileName);

	public abstract void load(String fileName);

	/**
	 * Never throws. File.delete reports failure by returning false, which is logged as the flag,
	 * and any exception is only logged.
	 */
	protected void deleteLoadedFile(String filename) {
		String filePath = filename;
		File fileObj = new File(filePath);
		try {

			boolean success = fileObj.delete();
			Logger.log(filePath + " deleted successfully." + success,
					0);
		} catch (SecurityException sexp) {
			Logger.log(
					filePath + " Delete Exception " + sexp.getMessage(),
					2);
		} catch (Exception exp) {
			Logger.log(
					filePath + " Delete Exception*** " + exp.getMessage(),
					2);
		}
	}
}
