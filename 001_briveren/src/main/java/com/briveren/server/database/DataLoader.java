package com.briveren.server.database;

import com.briveren.server.jobmanager.DPQueue;
import com.briveren.server.log.Logger;

import java.io.File;

public abstract class DataLoader {
	String[] parameters = null;

	int parameterSize;

	public abstract void loadData(DPQueue queue);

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
					Logger.INFO);
		} catch (SecurityException sexp) {
			Logger.log(
					filePath + " Delete Exception " + sexp.getMessage(),
					Logger.WARNING);
		} catch (Exception exp) {
			Logger.log(
					filePath + " Delete Exception*** " + exp.getMessage(),
					Logger.WARNING);
		}
	}
}
