package com.briveren.pubmed.util;

import com.briveren.server.exception.ApplicationException;
import com.briveren.server.exception.NonFatalException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * This class contains basic methods that help
 * get Values from Properties files
 *
 */

public class PropertiesFileHandler {
	 // private members
	/**
	 * <code>propertiesFile</code> Properties file associated with handler
	 */
    private Properties propertiesFile = null;

    /**
	 * <code>filename</code> String containing the file name associated with handler
	 */
    private String filename; // Store file name for Save

    /**
     * Creates a new instance of PropertiesFileHandler
     * 
     * @param filename Name of the properties file to load
     * @exception <code>NonFatalException</code> thrown when a NonFatal Exception occurs
     */
    public PropertiesFileHandler(String filename) throws NonFatalException {
        FileInputStream propFile = null;
        try {
            this.filename = filename;
            propFile = new FileInputStream(filename);

            propertiesFile = new Properties();
			
			if (propertiesFile == null) {

				// Logging from here can reenter Logger while it is still setting up its message
				// file.
				Logger.log("Problems encountered with Properties file", Logger.WARNING);
				throw new NonFatalException("Error in PropertiesFileHandler's constructor");
			}

            propertiesFile.load(propFile);
            propFile.close();

        } catch (FileNotFoundException e) {
			Logger.log("File : " + filename + " Not Found", 
				Logger.WARNING);
            // The handler is unusable after this, so callers must treat the exception as no
            // properties loaded.
            throw new NonFatalException(e.getMessage());
        } catch (IOException e) {
			Logger.log("Error reading from file " + filename, 
				Logger.WARNING);
            throw new NonFatalException(e.getMessage());
        } finally {
            try {
                if (propFile != null)
                    propFile.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Gets the value for the property of a message key in the Properties file
     * 
     * @param msgKey key for the property 
     * @return String String value for the property 
     * @exception <code>ApplicationException</code> thrown when no properties are loaded
     */
    public String getValue(String msgKey) throws ApplicationException {

        if (propertiesFile == null)
            throw new ApplicationException ("IO0003");

        // Returns null for an unknown key; Logger relies on that to tell message ids from plain
        // text.
        return propertiesFile.getProperty(msgKey);
    }

    /**
     * Sets the value for a property in Properties file
     * 
     * @param msgKey Key for the property in Properties file
     * @param msgValue String value for the property in Properties file
     * @exception <code>ApplicationException</code> thrown when no properties are loaded
     */
    public void putValue(String msgKey, String msgValue) throws ApplicationException {

        if (propertiesFile == null)
            throw new ApplicationException ("IO0003");

        // Changes stay in memory until savePropertiesFile is called.
        propertiesFile.setProperty(msgKey, msgValue);
    }

    /**
     * Saves the Properties file 
     * 
     * @exception <code>NonFatalException</code> thrown when a NonFatal Exception occurs
     */
    public void savePropertiesFile() throws NonFatalException{
    	
        FileOutputStream propFile = null;
        try {
			propFile = new FileOutputStream(filename);
			// Rewrites the whole file from memory, dropping comments and original key order.
			propertiesFile.store(propFile, "## Properties file for ChipImport Utility.");
			propFile.close();

		} catch (FileNotFoundException e) {
			Logger.log("File : " + filename + " Not Found", 
				Logger.WARNING);
			throw new NonFatalException(e.getMessage());
		} catch (IOException e) {
			// This branch covers write failures during store, despite the reading wording.
			Logger.log("Error reading from file " + filename, 
				Logger.WARNING);
			throw new NonFatalException(e.getMessage());
		} finally {
			try {
				if (propFile != null)
					propFile.close();
			} catch (IOException e) {
			}
		}
	}

}
