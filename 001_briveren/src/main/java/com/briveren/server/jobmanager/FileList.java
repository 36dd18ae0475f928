package com.briveren.server.jobmanager;

import com.briveren.server.ftp.FileInfo;

import java.util.Vector;

/**
 * The records of the command file, each handed to one downloader thread.
 */
public class FileList {

	private Vector m_files;
	/**
	 * Index of the next record to hand out; it only ever grows.
	 */
	private int m_next = 0;

	public FileList(Vector files) {
		m_files = files;
	}

	public synchronized int get_No_Of_Files() {
		return m_files.size();
	}

	/**
	 * The next record not yet handed out, or null when none is left.
	 */
	public synchronized FileInfo next() {
		// After the last record, every call returns null, so all threads stop.
		if (m_next >= m_files.size())
			return null;
		return (FileInfo) m_files.get(m_next++);
	}
}
