package com.briveren.server.jobmanager;

import com.briveren.server.ftp.FileInfo;

/**
 * Downloads the files of a record over HTTP.
 */
public class HttpDownLoader extends DownLoader {

	private FileInfo m_fileInfo;
	private DPQueue m_queue;

	public HttpDownLoader(FileInfo fileInfo, DPQueue queue) {
		m_fileInfo = fileInfo;
		m_queue = queue;
	}

	public void getData() {
		// TODO download work
		m_queue.add(m_fileInfo);
	}
}
