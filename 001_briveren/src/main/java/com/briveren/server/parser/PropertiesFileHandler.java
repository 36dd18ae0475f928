/*
 * Loads a Java properties file into memory when constructed, lets callers read and change its
 * keys, and writes the result back to the same path on request. Errors while opening, reading or
 * writing are logged as warnings and rethrown as NonFatalException. Changes made with putValue
 * stay in memory until savePropertiesFile is called.
 */
package com.briveren.server.parser;

import com.briveren.server.exception.ApplicationException;
import com.briveren.server.exception.NonFatalException;
import com.briveren.server.log.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Wrapper class for handling *.properties files
 */

public class PropertiesFileHandler 
{
	/**
	 * Path is kept so that savePropertiesFile writes back to the same file that was loaded.
	 */
	private String filename;
	// The handle for the properties file.
	private Properties propertiesFile = null;

	/**
	 * Constructor.  Opens the appropriate properties file.
	 * @param filename : The name of properties file to be opened.
	 * @throws NonFatalException
	 */
	public PropertiesFileHandler(String filename) throws NonFatalException 
	{
		FileInputStream fileInputStream = null;
		try 
		{
			this.filename = filename;

			// A missing or unopenable file throws FileNotFoundException here; it is logged and
			// rethrown, so no instance is created.
			fileInputStream = new FileInputStream(filename);
			propertiesFile = new Properties();

			if (propertiesFile != null) 
			{
				propertiesFile.load(fileInputStream);
			} 
			else 
			{
				Logger.log("Problems encountered with Properties file", Logger.WARNING);
				throw new NonFatalException("Error in PropertiesFileHandeler's constructor");
			}
		} 
		catch (FileNotFoundException exToHandle) 
		{
			Logger.log("File : " + filename + " Not Found",Logger.WARNING);
			throw new NonFatalException(exToHandle.getMessage());
		} 
		catch (IOException exToHandle) 
		{
			Logger.log("Error reading from file " + filename,Logger.WARNING);
			throw new NonFatalException(exToHandle.getMessage());
		}
		finally 
		{
			// Closes the stream whether loading succeeded or failed; a close error is ignored so
			// it cannot hide the original exception.
			if (fileInputStream != null) try { fileInputStream.close(); } catch (IOException exToHandle) { }
		}
	}

	public String getValue(String key) throws ApplicationException 
	{
		if (propertiesFile == null) 
		{
			throw new ApplicationException("Properties File For Function Express Server Not Found");
		}
		// Returns null when the key is absent, as no default value is given.
		return propertiesFile.getProperty(key);
	}

	public void putValue(String key, String value) throws ApplicationException 
	{
		if (propertiesFile == null) 
		{
			throw new ApplicationException("Properties File For Function Express Server Not Found");
		}
		// Changes only the in-memory copy; the file on disk is unchanged until savePropertiesFile
		// runs.
		propertiesFile.setProperty(key, value);
	}

	public void savePropertiesFile() throws NonFatalException 
	{
		FileOutputStream fout = null;
		try 
		{
			fout = new FileOutputStream(filename);
			// Replaces the whole file with the current keys and this header, so comments and key
			// order from the loaded file are not kept.
			propertiesFile.store(fout, "## Properties file for Function Express Server.  ");
			fout.close();
		} 
		catch (FileNotFoundException exToHandle) 
		{
			Logger.log("File : " + filename + " Not Found",Logger.WARNING);
			throw new NonFatalException(exToHandle.getMessage());
		} 
		catch (IOException exToHandle) 
		{
			Logger.log("Error reading from file " + filename,Logger.WARNING);
			throw new NonFatalException(exToHandle.getMessage());
		}
		finally 
		{
			if (fout != null) try { fout.close(); } catch (IOException exToHandle) { }
		}
	}
}
