package com.briveren.server.jobmanager;

import com.briveren.server.ftp.FTP;
import com.briveren.server.ftp.FileInfo;

/**
 * Factory to load different type of Downloaders
 * Based on the Protocol HttpDownLoader is returned for
 * http protocol and FTP is returned for any other
 * Protocol
 *
 */

public class DownLoaderFactory {
	/**
	 * Throws NullPointerException if getType returns null.
	 */
	protected static DownLoader getDownLoader(FileInfo fInfo,DPQueue downloadedPages)
    {
    	
    	// Any type other than HTTP, compared ignoring case, gets an FTP downloader writing under
    	// the working directory.
    	if (fInfo.getType().equalsIgnoreCase("HTTP")) 
    			return new HttpDownLoader(fInfo, downloadedPages);
    	else
    		return new FTP(fInfo,downloadedPages,System.getProperty("user.dir"));
    }

}
