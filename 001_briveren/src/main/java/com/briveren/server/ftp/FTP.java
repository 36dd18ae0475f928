package com.briveren.server.ftp;

import com.briveren.server.globals.Constants;
import com.briveren.server.globals.Variables;
import com.briveren.server.jobmanager.DPQueue;
import com.briveren.server.jobmanager.DownLoader;
import com.briveren.server.log.Logger;
import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPTransferType;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Vector;

/**
 * Downloads the files of a record from an FTP site.
 */
public class FTP extends DownLoader {

	private FileInfo m_fileInfo;
	private DPQueue m_queue;
	private String m_dir;

	public FTP(FileInfo fileInfo, DPQueue queue, String dir) {
		m_fileInfo = fileInfo;
		m_queue = queue;
		m_dir = dir;
	}

	/**
	 * Gets each file of the record into the directory and records its server time in
	 * Variables.ftpFiles. The record goes on the queue only when every file arrived.
	 */
	public void getData() {
		Vector files = m_fileInfo.getFiles();
		try {
			FTPClient ftp = connect(m_fileInfo);
			SimpleDateFormat sdf = new SimpleDateFormat(Variables.dateString);
			for (int i = 0; i < files.size(); i++) {
				String fileName = (String) files.get(i);
				// The first argument is the local path and the second the remote name inside the
				// base directory.
				ftp.get(m_dir + Constants.fileSep + fileName, fileName);
				// Formatted with the same pattern that checkDate uses, so the two strings can be
				// compared. Entries are keyed by bare file name only.
				Variables.ftpFiles.put(fileName, sdf.format(ftp.modtime(fileName)));
				Logger.log("Got file " + fileName + " from " + m_fileInfo.getSite(), Logger.INFO);
			}
			// A failure partway through leaves the earlier files on disk with their times
			// recorded, but the record is not queued.
			ftp.quit();
			m_queue.add(m_fileInfo);
		} catch (IOException e) {
			Logger.log("FTP::getData IO exception for " + m_fileInfo.getDatabaseType() + ": " + e.getMessage(), Logger.WARNING);
			Variables.errorCount++;
		} catch (FTPException e) {
			Logger.log("FTP::getData FTP exception for " + m_fileInfo.getDatabaseType() + ": " + e.getMessage(), Logger.WARNING);
			Variables.errorCount++;
		}
	}

	/**
	 * True for a local file, else true when the server's time of the record's first file differs
	 * from the one recorded at its last download. When the site cannot be asked, true, so the
	 * download is tried and reports the fault.
	 */
	public static boolean checkDate(FileInfo fileInfo) {
		if (fileInfo.localFile)
			return true;
		// Only the first file is compared, so the record needs at least one file.
		String fileName = (String) fileInfo.getFiles().get(0);
		try {
			FTPClient ftp = connect(fileInfo);
			String mdate = new SimpleDateFormat(Variables.dateString).format(ftp.modtime(fileName));
			ftp.quit();
			Logger.log("Server time of " + fileName + " is " + mdate, Logger.INFO);
			// A file never downloaded has no entry, so it counts as changed.
			return !mdate.equals(Variables.ftpFiles.get(fileName));
		} catch (IOException e) {
			Logger.log("FTP::checkDate IO exception for " + fileName + ": " + e.getMessage(), Logger.WARNING);
		} catch (FTPException e) {
			Logger.log("FTP::checkDate FTP exception for " + fileName + ": " + e.getMessage(), Logger.WARNING);
		}
		return true;
	}

	/**
	 * Logs in to the record's site on port 21, in binary mode, in the record's base directory.
	 */
	private static FTPClient connect(FileInfo fileInfo) throws IOException, FTPException {
		// The port is fixed at 21.
		FTPClient ftp = new FTPClient(fileInfo.getSite(), 21);
		ftp.login(fileInfo.getUser(), fileInfo.getPasswd());
		ftp.setType(FTPTransferType.BINARY);
		ftp.chdir(fileInfo.getBaseDir());
		return ftp;
	}
}
