package com.briveren.server.ftp;

import com.briveren.server.jobmanager.DPQueue;
import com.briveren.server.jobmanager.DownLoader;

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

	public void getData() {
		// TODO download work
		m_queue.add(m_fileInfo);
	}

	public static boolean checkDate(FileInfo fileInfo) {
		// TODO download work
		return true;
	}
}
