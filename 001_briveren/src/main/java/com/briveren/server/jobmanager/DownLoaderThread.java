package com.briveren.server.jobmanager;

import com.briveren.server.ftp.FileInfo;

/**
 * Takes records from the file list until none is left: a local record goes straight on the queue,
 * others are downloaded first.
 */
public class DownLoaderThread extends Thread {

	private FileList m_fileList;
	private DPQueue m_filesDownloaded;

	public DownLoaderThread(FileList fileList, DPQueue filesDownloaded) {
		m_fileList = fileList;
		m_filesDownloaded = filesDownloaded;
	}

	public void run() {
		FileInfo fileInfo;
		// FileList.next is synchronized, so each record goes to exactly one thread. A null result
		// ends the thread.
		while ((fileInfo = m_fileList.next()) != null) {
			// A local record skips downloading and goes straight on to parsing.
			if (fileInfo.localFile)
				m_filesDownloaded.add(fileInfo);
			else
				DownLoaderFactory.getDownLoader(fileInfo, m_filesDownloaded).getData();
		}
	}
}
