package com.briveren.pubmed.util;

import com.briveren.server.exception.ApplicationException;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * This class contains basic methods that help
 * write to a file
 *
 */
public class FileOutput {

    // private members

    private PrintWriter outputFile = null;

    // public methods

    /**
     * Write to the specified logFileName
     * 
     * @param <code>logFileName</code> The name of the logFile
     * @param <code>append</code> Flag to indicate whether to append data to exisiting
     *            data or to create a new file
     * @exception <code>ApplicationException</code> Thrown when the file cannot be opened
     */
    public FileOutput(String logFileName, boolean append) throws ApplicationException {

        try { 
            // FileWriter with append true keeps existing content; with false the file is truncated
            // on open.
            outputFile = new PrintWriter(new BufferedWriter(new FileWriter(logFileName, append)));
        } catch(IOException e) {
            // The IO0001 prefix before the colon is the key Logger looks up in the error messages
            // file.
            throw new ApplicationException ("IO0001:, " + e.getMessage());
        }
    } 

    /**
     * Writes data to the logFile
     *
     * @param text Data to be written to the log file
     * @exception <code>ApplicationException</code> thrown when an Application Exception occurs
     */
    public void write(String text) throws ApplicationException {

        // Guards against use after a failed construction, where outputFile stays null.
        if (outputFile == null)
            throw new ApplicationException ("IO0003:");

        outputFile.print(text);
        // PrintWriter swallows IOExceptions, so checkError is the only way to see a failed write;
        // it also flushes.
        if (outputFile.checkError())
            throw new ApplicationException ("IO0002:");
    }

    /**
     * Writes data to the logFile
     *
     * @param text Data to be written to the logFile
     * @exception <code>ApplicationException</code> thrown when an Application Exception occurs
     */
    public void writeln(String text) throws ApplicationException {

        if (outputFile == null)
            throw new ApplicationException ("IO0003:");

        outputFile.println(text);
        if (outputFile.checkError())
            throw new ApplicationException ("IO0002:");
    }

    /**
     * Closes the logFile and the PrintWriter associated with it
     *
     */
    public void close() {

        // Throws NullPointerException if the constructor failed to open the file.
        outputFile.close();
    }

    /**
     * Returns the logFile's PrintWriter
     *
     * @return PrintWriter 
     */
    public PrintWriter getWriter() {
        return outputFile;
    }
}
