package com.briveren.server.jobmanager;

import com.briveren.server.ftp.FileInfo;
import com.briveren.server.globals.Constants;
import com.briveren.server.globals.Variables;
import com.briveren.server.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

/**
 * Downloads the files of a record over HTTP: each file is site/base dir/file, the site given
 * with its protocol (e.g. http://host:port).
 */
public class HttpDownLoader extends DownLoader {

	private FileInfo m_fileInfo;
	private DPQueue m_queue;

	public HttpDownLoader(FileInfo fileInfo, DPQueue queue) {
		m_fileInfo = fileInfo;
		m_queue = queue;
	}

	/**
	 * Gets each file into the working folder, through the record's proxy when it has one. The
	 * record goes on the queue only when every file arrived.
	 */
	public void getData() {
		Vector files = m_fileInfo.getFiles();
		try {
			for (int i = 0; i < files.size(); i++) {
				String fileName = (String) files.get(i);
				URL url = new URL(m_fileInfo.getSite() + "/" + m_fileInfo.getBaseDir() + "/" + fileName);
				HttpURLConnection connection;
				// When isProxy is true, the proxy port must be a number.
				if (m_fileInfo.isProxy())
					connection = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP,
							new InetSocketAddress(m_fileInfo.getProxyHost(), Integer.parseInt(m_fileInfo.getProxyPort()))));
				else
					connection = (HttpURLConnection) url.openConnection();
				// a status other than 200 throws here
				InputStream in = connection.getInputStream();
				// The local name is the bare file name, so a file from an earlier run, or another
				// record's file with the same name, is replaced.
				Files.copy(in, Paths.get(Variables.currentDir + Constants.fileSep + fileName), StandardCopyOption.REPLACE_EXISTING);
				in.close();
				Logger.log("Got file " + url, Logger.INFO);
			}
			// The record is queued only when every file has arrived. A failure partway through
			// leaves the earlier files on disk.
			m_queue.add(m_fileInfo);
		} catch (IOException e) {
			Logger.log("HttpDownLoader::getData IO exception for " + m_fileInfo.getDatabaseType() + ": " + e, Logger.WARNING);
			Variables.errorCount++;
		}
	}
}
