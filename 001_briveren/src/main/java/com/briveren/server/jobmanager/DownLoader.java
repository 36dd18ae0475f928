package com.briveren.server.jobmanager;

import com.briveren.server.ftp.FileInfo;

/**
 * Generic Downloader from which
 * the protocol specific downloaders are derived 
 */

public class DownLoader 
{
    public DownLoader()
    {
    }
  
    public void getData()
    {
    }
    
    /**
     * Always returns false whatever FileInfo is passed.
     */
    public static boolean checkDate(FileInfo finfo)
    {
    	return false;
    }
}
