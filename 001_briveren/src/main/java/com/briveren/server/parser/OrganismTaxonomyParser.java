/*
 * Downloads a taxonomy dump archive by FTP, or uses a local copy, unzips it, and turns its names
 * and merged-id files into loader data files with a generated control header. It loads them into
 * the temporary map and history tables, then synchronises and updates the organism taxonomy map.
 * loadtaxonomyDetails drives this flow, and a processing step starts only when FTP.checkDate
 * reports the file as due. Failures are logged and counted in Variables.errorCount instead of
 * thrown, and boolean results stop the later steps. The organism abbreviation map is filled
 * separately from a tab-separated config file.
 */
package com.briveren.server.parser;

import com.briveren.server.database.DBManager;
import com.briveren.server.database.DataBaseLoader;
import com.briveren.server.exception.FatalException;
import com.briveren.server.ftp.FTP;
import com.briveren.server.ftp.FileInfo;
import com.briveren.server.globals.Constants;
import com.briveren.server.globals.Variables;
import com.briveren.server.log.Logger;
import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPTransferType;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* Loads organism taxonomy data and the organism abbreviation map
*/
public class OrganismTaxonomyParser {

    /**
     * FileInfo entries read from the command file; only the entry at index 0 is ever used.
     */
    private Vector m_files = null;
    /**
     * Client for the latest transfer; it stays assigned after FTPFile returns, and the finally
     * block there quits it if it is still connected.
     */
    private FTPClient m_ftp;
    /**
     * Reader shared by parseNamesFile and parseHistoryFile; each method reassigns it and closes it
     * in its own finally block.
     */
    private BufferedReader m_inFileNames = null;
    private DBManager m_dbManager = null;
 
    /**
     * 
     * @param dbManager DBManager instance
     */
    public OrganismTaxonomyParser(DBManager dbManager) {
         m_dbManager = dbManager; 
    }


    /**
     * Load taxonomy details
     * Get files from ftp site
     * Process the files , create datafile and upload into oracle
     */
    public void loadtaxonomyDetails() {

        // Both statements run before the command file is read, so the two tables are cleared even
        // when checkDate later decides nothing is to be processed.
        m_dbManager.executeUpdate(Constants.queryDeleteOrganismTaxonomyMapTmp);
        m_dbManager.executeUpdate(Constants.queryDeleteTaxonomyHistory);

        Logger.log("Organism Taxonomy command file " + Variables.taxonomyCmdFile, Logger.INFO);
        // The command file is resolved as currentDir/Config/<taxonomyCmdFile>.
        CommandFileParser cmdParser= new CommandFileParser(Variables.currentDir + Constants.fileSep +"Config" + Constants.fileSep +Variables.taxonomyCmdFile);
        boolean checkVal;
        try {
            cmdParser.readCmdFile();
            m_files = cmdParser.getFileInfo();  // only the first command file entry is used
            FileInfo fileInfo = (FileInfo)m_files.get(0);
            Logger.log("Read Taxonomy Map parser details from command file", Logger.INFO);

            if(fileInfo != null) {
                // When checkVal is false nothing is downloaded or parsed, and fileInfoList is left
                // unchanged.
                checkVal = FTP.checkDate(fileInfo);
                Logger.log("Checkval for taxdmp.zip is " +checkVal, Logger.DEBUG);
                if(true == checkVal) {
                    // Recorded only when the file was fetched and processed; a failure there is
                    // logged and counted in Variables.errorCount.
                    if(FTPAndProcessTaxonomyData(fileInfo))
                        Variables.fileInfoList.add(fileInfo);
                }
            }

        }
        catch (FileNotFoundException e) {
            Logger.log("Organism Taxonomy map Command File: " + Variables.taxonomyCmdFile + " does not exist", Logger.FATAL);
            Variables.errorCount++;
        }
        catch (IOException e)
        {
            Logger.log("Error in getting Taxonomy map details", Logger.FATAL);
            Logger.log(e.getMessage(), Logger.FATAL);
            Variables.errorCount++;
        }
    }


   /**
    * FTPAndProcessTaxonomyData method - that calls methods unzipFile(). parsenamesFile(), updateOrganismTaxonomyInfo()
    * @param fileInfo FileInfo
    * @return true when the file was fetched, parsed and loaded; false after a counted error
    */
    public boolean FTPAndProcessTaxonomyData(FileInfo fileInfo) {
        try {
            // Returns null when the transfer fails; nothing is unzipped or parsed then.
            String absouteFileName = FTPFile(fileInfo);
            if (absouteFileName == null)
                return false;
            // unzipFile reports no status: a failed or non-zero unzip is only logged or counted,
            // and parsing still goes ahead on whatever files are in the working directory.
            unzipFile(absouteFileName);
            Logger.log("successfully unzipped file " + absouteFileName, Logger.INFO);
            String namesFile = "names.dmp";
            String historyFile = "merged.dmp";
            // The two literals are overwritten by the server properties; a missing key gives null,
            // and the NullPointerException raised when that file is opened is caught below.
            namesFile = (String)Variables.serverProperties.get("orgNamesFile");
            historyFile = (String)Variables.serverProperties.get("orgHistoryFile");

            Logger.log("About to Parse files " + namesFile + " and " + historyFile + " for taxonomy info ", Logger.INFO);
            // The map is synchronised only from completely read names and history files.
            if (!parseNamesFile(namesFile) || !parseHistoryFile(historyFile))
                return false;
            // Runs only after both temporary loads have finished, so the synchronisation sees the
            // rows loaded in this run.
            updateOrganismTaxonomyInfo();           
            return true;
        }
        catch (NullPointerException e) {
            // Besides null property values, this also catches a null FileInfo field or file list
            // reached in FTPFile.
            Logger.log("Error Caught NullPointer exception: (Organism Taxonomy)" + e.getMessage(), Logger.DEBUG);
            Logger.log("FTP::getData Exception in FTPTaxonomyData", Logger.INFO);
            Variables.errorCount++;
            return false;
        }

    }

    /**
     *
     * @param fileInfo FileInfo
     * @return String ( absolute path  of the file )
     */
    private String  FTPFile(FileInfo fileInfo) {

        String fileName;
        int i=0;
        String absoluteFileName=null;
        
        // i stays 0, so only the first file name of the entry is fetched.
        fileName = (String)fileInfo.getFiles().elementAt(i);

        // The archive is stored in, or for local entries expected in, the JVM working directory,
        // which is also where unzip extracts and where the parse methods open their relative file
        // names.
        String userDir = System.getProperty("user.dir");

        try {
            // Local entries skip every network step, so ftpFiles, taxonomyRevisionHistory and
            // taxdmpUpdate are set only for a real download.
            if(fileInfo.localFile != true) {

                Logger.log("Trying connect to ftp Site: " + fileInfo.getSite(), Logger.DEBUG);
                m_ftp = new FTPClient(fileInfo.getSite(), 21);
                m_ftp.login(fileInfo.getUser(), fileInfo.getPasswd());
                Logger.log("Logged in "+ fileInfo.getUser(), Logger.INFO);
                m_ftp.debugResponses(true);
                // Binary mode keeps the zip bytes unchanged; ASCII mode could rewrite line endings
                // and corrupt the archive.
                m_ftp.setType(FTPTransferType.BINARY);

                m_ftp.chdir(fileInfo.getBaseDir());
                Logger.log("Changed directory to " + fileInfo.getBaseDir(), Logger.INFO);
                absoluteFileName = userDir + System.getProperty("file.separator") + fileName;
                m_ftp.get(absoluteFileName , fileName);
                Logger.log("Got file " + absoluteFileName, Logger.INFO);

                SimpleDateFormat sdf = new SimpleDateFormat(Variables.dateString );
                // The server modification time is read after the download, formatted with
                // Variables.dateString, and recorded both per file and as the taxonomy revision.
                String mdate = sdf.format(m_ftp.modtime(fileName));
                Logger.log("Modified date of taxdmp.zip " +mdate, Logger.DEBUG);
                Variables.ftpFiles.put(fileName, mdate);
                Variables.taxonomyRevisionHistory = mdate.toString();
                Variables.taxdmpUpdate = true;
                m_ftp.quit();
            } 
            else {
              absoluteFileName = userDir + System.getProperty("file.separator") + fileName;
            }
        }
        catch (IOException e) {
            Logger.log("Error caught IO exception(Organism Taxonomy): " + e.getMessage(), Logger.DEBUG);
            Logger.log("FTP::getData Exception in FTPTaxonomyData", Logger.INFO);
            Variables.errorCount++;
            return null;
        }
        catch (FTPException e) {
            Logger.log("Error caught FTP exception(Organism Taxonomy): " + e.getMessage(), Logger.DEBUG);
            Logger.log("FTP::getData Exception in FTPTaxonomyData", Logger.INFO);
            Variables.errorCount++;
            return null;
        }
        finally {
            // a connection that an exception above left open is closed here
            if (m_ftp != null && m_ftp.connected()) {
                try { m_ftp.quit(); } catch (Exception e) { }
            }
        }
        // Null is returned only from the two catch blocks; for a local entry the path is returned
        // without checking that the file exists.
        return absoluteFileName;
    }


    
    /**
     *  Uploads the  taxonomy map file data into Oracle
     */
    private void updateOrganismTaxonomyInfo() {
        FileWriter writer = null;

        try {
            // The data file is named <organismTaxonomyMapTableName>.NewTaxonomyIds, and its loader
            // header is written before any database work.
            writer = new FileWriter(Variables.organismTaxonomyMapTableName+"."+"NewTaxonomyIds");
            writeMETADATA(writer, Variables.organismTaxonomyMapTableName);
            // Each database step is committed before the next; the update step writes its rows
            // into the same writer after the header.
            m_dbManager.synchroniseOrganismTaxonomyMap();
            m_dbManager.commit();
            m_dbManager.updateOrganismTaxonomyMap(writer);
            m_dbManager.commit();

            // The writer must be closed, and so flushed, before the loader reads the file.
            writer.close();

             DataBaseLoader loader = new DataBaseLoader();
             loader.Start(Variables.organismTaxonomyMapTableName+"."+"NewTaxonomyIds");


        }
        catch (IOException e) {
             Logger.log("Error caught IO exception (Organism Taxonomy): " + e.getMessage(), Logger.DEBUG);
             Logger.log("FTP::getData Exception in FTPTaxonomyData", Logger.INFO);
             Variables.errorCount++;

        }
    }

    /**
     * unzipFile method - unzips files that are downloaded from  ftp sites
     * @param fileName String
     */
    private void unzipFile(String fileName) {
        Runtime runTime 	= Runtime.getRuntime();
        StringBuffer cmd = null;
        try {

            Logger.log("unzipping file " + fileName, Logger.INFO);
            cmd = new StringBuffer();
            // -o overwrites existing extracted files without prompting, and -q suppresses listing
            // output; the process inherits this JVM's working directory.
            cmd.append("unzip -o -q "+ fileName);
            Logger.log(cmd.toString(), Logger.INFO);
            Process proc = runTime.exec(cmd.toString());
            Logger.log("Before wait for", Logger.DEBUG);
            // Waiting first is required, because exitValue throws while the process is still
            // running; the exit value is only logged, not checked.
            proc.waitFor();
            Logger.log("After wait for", Logger.DEBUG);
            proc.getInputStream().close();
            proc.getOutputStream().close();
            Logger.log("process exit val " + proc.exitValue(), Logger.INFO);

        }
        catch (InterruptedException e) {
            Logger.log("Exception (Organism Taxonomy): Unzipping file " + fileName + " interrupted", Logger.FATAL);
            Logger.log (e.getMessage(), Logger.DEBUG);
            Variables.errorCount++;
        }
        catch (IOException e) {
            Logger.log("IOException (Organism Taxonomy): unzipping file " + fileName + " failed", Logger.FATAL);
            Logger.log(e.getMessage(), Logger.DEBUG);
            Variables.errorCount++;

        }

    }


    /**
     * parseNamesFile method - Parses the taxonomy names file,
     * writes the scientific names into a loader data file
     * and loads it into the temporary organism taxonomy map table.
     * @return false when the file could not be read; the error is counted
     */

    private boolean parseNamesFile (String fileName) {

        FileWriter outFileNames = null;
        try {

           // The output file is named <tmp table>.<names file name>; the loader header comes first
           // and data rows follow it.
           outFileNames = new FileWriter(Variables.organismTaxonomyMapTmpTableName +"."+fileName);
           writeMETADATA(outFileNames, Variables.organismTaxonomyMapTmpTableName);
           m_inFileNames = new BufferedReader(new FileReader(fileName));
           String s = null;
             while ((s=m_inFileNames.readLine()) != null)
             {
                 // StringTokenizer drops empty tokens but keeps tabs, so "10\t|\tFoo
                 // bar\t|\t\t|\tscientific name\t|" gives five tokens: "10", "Foo bar" and
                 // "scientific name" after trimming, with "\t\t" as the skipped third; a column
                 // with no characters at all, as in "a||b", would shift the later columns.
                 StringTokenizer st = new StringTokenizer(s, "|");
                 if(st.countTokens() < 4) {
                    Logger.log("Incorrect tokens in file " + fileName + " No " + st.countTokens(), Logger.INFO);
                    continue;
                 }

                 String taxId = st.nextToken();
                 taxId = taxId.trim();
                 String name = st.nextToken();
                 name =name.trim();
                 // third column is skipped
                 st.nextToken();

                 String name_class = st.nextToken();
                 name_class =name_class.trim();

                 // Only rows whose fourth column is "scientific name", compared
                 // case-insensitively, are written, as taxId<sep>name<sep> followed by a newline;
                 // all other name classes are dropped.
                 if(name_class.equalsIgnoreCase("scientific name")) {
                    outFileNames.write(taxId + Constants.columnSeparator );
                    outFileNames.write(name + Constants.columnSeparator );
                    outFileNames.write("\n");
                    }
                 }
              outFileNames.close();
              DataBaseLoader loader = new DataBaseLoader();
              // Reached only if every line was read and written; an IOException skips the load.
              loader.Start(Variables.organismTaxonomyMapTmpTableName +"."+fileName);
              // True is returned only after the loader has been started on the fully written file.
              return true;

        }
        catch (FileNotFoundException e) {
                Logger.log("File not found (Organism Taxonomy)" + fileName, Logger.INFO);
                Logger.log(e.getMessage(), Logger.INFO);
                Variables.errorCount++;
        }
        catch (IOException e) {
            Logger.log ("IO Exception while downloading " + fileName , Logger.INFO);
            Logger.log (e.getMessage(), Logger.INFO);
            Variables.errorCount++;
        }
        finally {
            try {
                // On success the writer was already closed, and closing it again has no effect;
                // close errors are ignored.
                if (m_inFileNames != null) m_inFileNames.close();
                if (outFileNames != null) outFileNames.close();
            } catch (IOException e) { }
        }
        // Reached only after one of the caught exceptions, which were counted above.
        return false;
    }

       /**
     * parseHistoryFile method - Parses the taxonomy history file,
     * writes the old and new ids into a loader data file
     * and loads it into the taxonomy history table.
     * @return false when the file could not be read; the error is counted
     */
    private boolean parseHistoryFile (String fileName) {

        FileWriter outFileNames = null;
        try {

           outFileNames = new FileWriter(Variables.organismTaxonomyHistoryTableName +"."+fileName);
           writeMETADATA(outFileNames, Variables.organismTaxonomyHistoryTableName);
           m_inFileNames = new BufferedReader(new FileReader(fileName));
           String s = null;
             while ((s=m_inFileNames.readLine()) != null)
             {
                 StringTokenizer st = new StringTokenizer(s, "|");
                 // Lines need at least two tokens; any extra columns are ignored.
                 if (st.countTokens() < 2) {
                     Logger.log("Incorrect tokens in file " + fileName + " No " + st.countTokens() , Logger.INFO );
                     continue;
                 }
                 String oldId = st.nextToken();
                 oldId  = oldId.trim();
                 String newId = st.nextToken();
                 newId = newId.trim();

                    // Every valid line is written without filtering: "12\t|\t34\t|" becomes
                    // 12<sep>34<sep>.
                    outFileNames.write(oldId + Constants.columnSeparator );
                    outFileNames.write(newId + Constants.columnSeparator );
                    outFileNames.write("\n");

                 }
              outFileNames.close();
              DataBaseLoader loader = new DataBaseLoader();
              loader.Start(Variables.organismTaxonomyHistoryTableName+"."+fileName);
              return true;

        }
        catch (FileNotFoundException e) {
                Logger.log("File not found " + fileName , Logger.INFO);
                Logger.log("Actual Exception " + e.getMessage() , Logger.INFO);
                Variables.errorCount++;
        }
        catch (IOException e) {
            Logger.log ("IO Exception while downloading " + fileName , Logger.INFO);
            Logger.log("Actual Exception " + e.getMessage() , Logger.INFO);
            Variables.errorCount++;
        }
        finally {
            try {
                if (m_inFileNames != null) m_inFileNames.close();
                if (outFileNames != null) outFileNames.close();
            } catch (IOException e) { }
        }
        return false;
    }


    /**
     *
     * @param writer FileWriter
     * @param tableName String
     */
    private void writeMETADATA(FileWriter writer, String tableName) {
        String[][] fieldDetails = null;
        int i;

        try {
          // The table is initialised before its column names and types are read; a FatalException
          // from either call is logged below and nothing is written.
          m_dbManager.initTable(tableName);
          fieldDetails = m_dbManager.getFieldNamesANDType(tableName);
          // A header is written only for Oracle; for MySQL or any other identifier the data rows
          // follow without one.
          if(Variables.dbIdentifier.equalsIgnoreCase("Oracle")) {
                // The header is a SQL*Loader control section with the data inline (INFILE *
                // followed by BEGINDATA), and the rows are appended to the table.
                writer.write("LOAD DATA INFILE * APPEND INTO TABLE " + tableName+ " FIELDS TERMINATED BY \""+Constants.columnSeparator+"\" (" );
                // Every column but the last is followed by a comma, and a field value of '-' loads
                // as null. For columns ID NUMBER and NAME VARCHAR2 this writes "ID NULLIF
                // ID='-',NAME char(5000) NULLIF NAME='-'" followed by a newline.
                for(i = 0;i < fieldDetails.length-1;i++)
                {
                   if(!fieldDetails[i][1].equalsIgnoreCase("CHAR") && !fieldDetails[i][1].equalsIgnoreCase("VARCHAR2"))
                        writer.write( fieldDetails[i][0] + " NULLIF " + fieldDetails[i][0] + "='-'" + ",");
                   else
                        writer.write( fieldDetails[i][0] + " char(5000) NULLIF " + fieldDetails[i][0] + "='-'" +  ",");
                }
                // After the loop i is the last index; both branches write the same char(5000)
                // form, ended by a newline instead of a comma.
                if(!fieldDetails[i][1].equalsIgnoreCase("CHAR") && !fieldDetails[i][1].equalsIgnoreCase("VARCHAR2"))
                    writer.write( fieldDetails[i][0] + " char(5000) NULLIF " + fieldDetails[i][0] + "='-'" +  "\n");
                else
                    writer.write( fieldDetails[i][0] + " char(5000) NULLIF " + fieldDetails[i][0] + "='-'" +  "\n");
                writer.write( ")\n BEGINDATA\n");
          }
          else if (Variables.dbIdentifier.equalsIgnoreCase("Mysql")) {
          }
       
        }

        catch (IOException e) {
                // Errors here are logged but not added to errorCount, and the caller goes on
                // writing data rows.
                Logger.log("IO Exception in Writer Metadata for Taxonomy parser" , Logger.INFO);
                Logger.log(e.getMessage() , Logger.INFO);

        }
        catch (FatalException e) {
                Logger.log("Fatal Exception in Writer Metadata for Taxonomy parser" , Logger.INFO);
                Logger.log(e.getMessage() , Logger.INFO);
        }


    }

    /**
     *  Populates the organism Taxonomy map table
     */
    public void populateOrgaismTaxonomyMap() {
         // Delegates entirely to DBManager.
         m_dbManager.populateOrgaismTaxonomyMap();         
    }
    /**
     *  Populates the  map name between abbreviation of organism and their corresponding full names
     */
    public void populateAbbreviatedOrganismMap() {

          try {
              // Reads Config/<unigeneAbbreviatedOrgFile> as tab-separated lines of abbreviation
              // and full name.
              BufferedReader in = new BufferedReader(new FileReader(Variables.currentDir + Constants.fileSep +"Config" + Constants.fileSep + Constants.unigeneAbbreviatedOrgFile));
              String line;
              while ((line = in.readLine()) != null) {
                  StringTokenizer st = new StringTokenizer(line, "\t");
                  try {
                      // Lines with fewer than two tokens are skipped silently; tokens after the
                      // second are ignored, and both stored values are trimmed.
                      if(st.countTokens() >= 2) {
                        String abb = st.nextToken();
                        String main = st.nextToken();
                        Variables.hmOrgAbbreviationName.put(abb.trim(), main.trim());
                        }
                     }
                 catch(NoSuchElementException e) {
                         Logger.log("Misiing token on line " + line, Logger.INFO);                
                 }
                 }
              in.close();
          }
          catch (FileNotFoundException e) {
                  Logger.log(Constants.unigeneAbbreviatedOrgFile + " file not found ", Logger.FATAL);
                  Logger.log (e.getMessage(), Logger.DEBUG);
                  Variables.errorCount++;
          }
          catch (IOException e) {
              Logger.log ("IO Exception while reading file " + Constants.unigeneAbbreviatedOrgFile , Logger.FATAL);
              Logger.log (e.getMessage(), Logger.DEBUG);
              Variables.errorCount++;
          }

    }

}
