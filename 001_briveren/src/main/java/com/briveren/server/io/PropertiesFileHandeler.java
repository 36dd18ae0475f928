/*
 * Loads a properties file into memory at construction, lets callers read and set keys on that
 * in-memory copy, and writes the whole set back to the same path on save. Load and save failures
 * are logged as warnings and rethrown as NonFatalException.
 */
package com.briveren.server.io;

import com.briveren.server.exception.ApplicationException;
import com.briveren.server.exception.NonFatalException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class PropertiesFileHandeler
{

  private Properties propertiesFile = null;
  private String filename;

  public PropertiesFileHandeler(String Filename) throws NonFatalException
  {
	  FileInputStream input = null;
    try
    {
        // Kept so savePropertiesFile writes back to the same path it was loaded from.
        filename = Filename;
	    input = new FileInputStream(Filename);
        propertiesFile = new Properties();
        if (propertiesFile == null)
        {
        	com.briveren.server.log.Logger.log("Problems encountered with Properties file",
        			   com.briveren.server.log.Logger.WARNING);
			throw new NonFatalException("Error in PropertiesFileHandeler's constructor");
        }
        propertiesFile.load(input);
    }
    catch (FileNotFoundException e)
    {
    	// FileNotFoundException must be caught before its superclass IOException, which gives a
    	// missing file its own log message.
    	com.briveren.server.log.Logger.log("File : "+Filename+" Not Found",
 			   com.briveren.server.log.Logger.WARNING);
        throw new NonFatalException(e.getMessage());
    }
    catch (IOException e)
    {
    	com.briveren.server.log.Logger.log("Error reading from file "+Filename,
  			   com.briveren.server.log.Logger.WARNING);
        throw new NonFatalException(e.getMessage());
    }
    finally
    {
        // Runs on success and failure alike; an error while closing is ignored so it cannot hide
        // the load result.
        if (input != null) try { input.close(); } catch (IOException e) { }
    }
  }

  public String getValue(String valueToGet) throws ApplicationException
  {
	if (propertiesFile == null) 
	{
		throw new ApplicationException ("Properties File For Function Express Server Not Found");
	}
   	// Gives null when the key is absent.
   	return propertiesFile.getProperty(valueToGet);
  }

  /**
   * Changes only the in-memory copy; nothing reaches disk until savePropertiesFile is called.
   */
  public void putValue(String name, String value) throws ApplicationException
  {
	if (propertiesFile == null) 
		throw new ApplicationException ("Properties File For Function Express Server Not Found");
	else
		propertiesFile.setProperty(name, value);
  }
  
  public void savePropertiesFile () throws NonFatalException
  {
	FileOutputStream output = null;
    try
    {
      // Opening the stream truncates the file, so store rewrites every entry, and comment lines
      // from the loaded file are not kept.
      output = new FileOutputStream(filename);
      // The header text is written as a comment line, followed by a timestamp comment, ahead of
      // the entries.
      propertiesFile.store(output, "## Properties file for Function Express Server.  ");
      output.close();
    }
    catch (FileNotFoundException e)
    {
    	com.briveren.server.log.Logger.log("File : "+filename+" Not Found",
 			   com.briveren.server.log.Logger.WARNING);
        throw new NonFatalException(e.getMessage());
    }
    catch (IOException e)
    {
    	com.briveren.server.log.Logger.log("Error reading from file "+filename,
 	   com.briveren.server.log.Logger.WARNING);
        throw new NonFatalException(e.getMessage());
    }
    finally
    {
        if (output != null) try { output.close(); } catch (IOException e) { }
    }
  }

}
