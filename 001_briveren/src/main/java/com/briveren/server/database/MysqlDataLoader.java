package com.briveren.server.database;

import com.briveren.server.globals.Constants;
import com.briveren.server.globals.Variables;
import com.briveren.server.jobmanager.DPQueue;
import com.briveren.server.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class MysqlDataLoader extends DataLoader {

	String options;

	public void loadData(DPQueue queue) {
		Logger.log("Load data started ",  Logger.INFO);		
		String fileName = null;
		try {
			// An IOException or InterruptedException on any file ends the loop, leaving later
			// files in the queue.
			while ((fileName = (String) queue.consume()) != null) {
				loadFile(fileName);
			}
			Logger.log("Data Loading Complete",
					Logger.INFO);
		} catch (IOException e) {
			Logger.log("Error in loading data " + e.getMessage(),
					Logger.WARNING);
		} catch (InterruptedException e) {
			Logger.log("Error in loading data " + e.getMessage(),
					Logger.WARNING);
			Thread.currentThread().interrupt();
		}

	}

	private void loadFile(String fileName) throws IOException,
			InterruptedException {

		// The file name is resolved against the process working directory.
		String workingDir = System.getProperty("user.dir");
		/* Set command: one argument each, the password in the child's environment (MYSQL_PWD) */
		String[] cmd = new String[] {"mysqlimport", "-h", Variables.dbConnect, "-u", Variables.dbUserId,
				"--fields-terminated-by=" + Constants.columnSeparator, Variables.dbName, "-L",
				workingDir + System.getProperty("file.separator") + fileName};
		ProcessBuilder builder = new ProcessBuilder(cmd);
		if (Variables.dbUserPsswd != null)
			builder.environment().put("MYSQL_PWD", Variables.dbUserPsswd);

		// Command text for logging; it holds no password
		String logCmd = String.join(" ", cmd);

		System.out.println("cmd " + logCmd);

		Process process = builder.start();
		InputStream processOutputStrm = process.getInputStream();
		InputStreamReader inputReader = new InputStreamReader(processOutputStrm);
		BufferedReader bufReader = new BufferedReader(inputReader);

		// reads output from the child process's standard output stream
		// Only this first output line is parsed for the result; the rest is just printed.
		String line = bufReader.readLine();
		Logger.log("Executing " + logCmd,
				Logger.INFO);
		Logger.log("loader output : " + line,
				Logger.INFO);

		String outputLine;
		// Draining stdout before waitFor keeps a full pipe from stalling the child.
		while ((outputLine = bufReader.readLine()) != null) {

			System.out.println("inside print output line");
			System.out.println(outputLine);
		}
		int exitValue = process.waitFor();
		bufReader.close();
		process.getErrorStream().close();
		process.getOutputStream().close();
		Logger.log("Process exit value " + exitValue,
				Logger.INFO);

		boolean status = false;
		// No output at all counts as a failed load.
		if (null != line) {
			status = processOutputLog(line);
		}
		if (true == status) {
			Logger.log("Sqlloader successfully loaded file " + fileName,
					Logger.INFO);
		} else {
			Logger.log("Some Error while loading file : " + fileName,
					Logger.DEBUG);
		}
		// The file is deleted on success or failure, but not if an exception was thrown above.
		deleteLoadedFile(fileName);

	}

	public void load(String fileName) {

		try {

			loadFile(fileName);
			Logger.log("Data Loading Complete",
					Logger.INFO);

		} catch (IOException e) {
			Logger.log("Error while loading file : " + e.getMessage(),
					Logger.WARNING);
		} catch (InterruptedException e) {
			Logger.log("Error while loading file : " + e.getMessage(),
					Logger.WARNING);
			Thread.currentThread().interrupt();
		}

	}

	private boolean processOutputLog(String line) {
		boolean isErrorDuringLoading = false;
		Logger.log("Sql loader output : " + line,
				Logger.INFO);
		// The seventh token of the loader's summary line is the skipped record count
		StringTokenizer stk = new StringTokenizer(line);
		// Discards six tokens. For "db.t: Records: 10 Deleted: 0 Skipped: 2 Warnings: 0" the
		// seventh is 2. Fewer tokens throw NoSuchElementException.
		for (int loop = 1; loop != 7; loop++) {
			stk.nextToken();

		}

		int skipCount = 0;
		try {
			// A non-numeric token leaves skipCount at 0, so the load counts as successful.
			skipCount = Integer.parseInt(stk.nextToken());
		} catch (NumberFormatException nfe) {
			Logger.log("Exception= " + nfe.getMessage(),
					Logger.WARNING);
			Logger.log("Inside processOutputLog in MySqlLoader",
					Logger.DEBUG);
		}
		if (skipCount > 0) {
			isErrorDuringLoading = true;
			Logger
					.log(
							"Number of records skipped during loading "
									+ skipCount,
							Logger.WARNING);
		}
		return isErrorDuringLoading == false;
	}

}
