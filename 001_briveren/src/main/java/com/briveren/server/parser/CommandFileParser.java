/*
 * Reads a plain-text command file line by line and builds FileInfo records from key/value lines,
 * each record closed by a line reading "####". readCmdFile fills the vector that getFileInfo
 * returns. Each data line must split on whitespace into exactly two tokens: a key such as TYPE,
 * SITE_URL or DATABASE, then its value. A record is appended only when its "####" line arrives,
 * FileInfo.checkRecord accepts it and no key was repeated, so a last record with no closing "####"
 * is never added. The parse also reads the shared flags Variables.addChip and Variables.updateMode
 * and may append to Variables.updateDbList.
 */
package com.briveren.server.parser;

import com.briveren.server.ftp.FileInfo;
import com.briveren.server.globals.Variables;
import com.briveren.server.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *   This class parses the command file specified by the user and populates the data structures used to later on download and parse the files
 *
 */

public class CommandFileParser {

    private String m_commandFile;
    /**
     * Filled by readCmdFile and returned as the same object by getFileInfo; it is created once per
     * parser, so calling readCmdFile again appends to the records already held.
     */
    private Vector m_files = new Vector();
    
    public CommandFileParser(String file) {
    	m_commandFile = file;
    }
    
    public Vector getFileInfo() {
    	return m_files;
    }
    public void readCmdFile()  throws FileNotFoundException, IOException {
    	
    	// One FileInfo collects values across lines and is replaced by a fresh one only when a
    	// record is accepted.
    	FileInfo finfo = new FileInfo();
        // 0 means no repeated key in the current record so far; 1 marks a repeat, which makes the
        // closing "####" discard the record.
        int recordState = 0;
        String line = null;
        String token = null;
        
	
	    File file = new File( m_commandFile );
    	// Opened before the try, so a missing file throws FileNotFoundException with nothing left
    	// open.
    	BufferedReader br = new BufferedReader(new FileReader(file));
	    try {

	    while ( ( line = br.readLine() ) !=null ) {

		    // if line is a comment then ignore
	        if ( true == line.startsWith("//") )
	           continue;

	        // The comment test above checks the raw line, so "//" counts only in the first column;
	        // an indented one is tokenized like any other line.
	        StringTokenizer st = new StringTokenizer( line );
			
          // token count is exactly 1 for ending a record ---  
			if ( 2 != st.countTokens() ) {
	           
	            // Any line that is neither two tokens nor "####" (ignoring case), a blank line
	            // included, is logged and skipped.
	            if ( true != line.equalsIgnoreCase( "####" ) ) {
	            	  printError("Incorrect tokens on line: " + line );
	              continue;
	            }
	            
	            if ( true == finfo.checkRecord() && 0 == recordState ) {
	            	// With addChip off, every complete record is kept; with it on, only those
	            	// whose DATABASE is CHIPINFORMATION, TAXONOMY or CAARRAY (ignoring case),
	            	// while others are dropped although finfo is still replaced.
	            	if( false == Variables.addChip ) {
						m_files.addElement( finfo );
	            	} else { 
	            		if( finfo.getDatabaseType().equalsIgnoreCase( "CHIPINFORMATION" ) ||
								finfo.getDatabaseType().equalsIgnoreCase( "TAXONOMY") ||
								finfo.getDatabaseType().equalsIgnoreCase( "CAARRAY" ) ) {
								m_files.addElement( finfo );
						}
	            	}
	               finfo = new FileInfo();
	            }
	            else {
	               // The rejected record is cleared in place and recordState reset, so the next
	               // record starts empty.
	               printError( "Incomplete record : " );
                   finfo.resetRecord();
	               recordState = 0;
	            }
	        }

	      // A "####" line reaches this loop with its one token and falls through every branch; for
	      // a two-token line such as "TYPE x" the first token selects the branch, the second is
	      // read as its value, and the loop then ends with no tokens left.
	      while ( true == st.hasMoreTokens() ) {
	
	           token = st.nextToken();
			   
	           if ( true == token.equalsIgnoreCase("TYPE") ) {
				  if ( true == finfo.getType().equalsIgnoreCase("") ){ // did for Managing the duplicate tokens
	                if ( true == st.hasMoreTokens() ) 
					    finfo.setType( st.nextToken() );
	                else {
	                    printError( "No value for" + token );
	                    break;
	                }
	              }
			     else {
					 // The repeat is logged here, but the record is only dropped later, at its
					 // "####" line; the same holds for every key checked this way below.
					 printError( "Duplicate Token " + token );
					 recordState = 1;
					 break;
				 }
		       }
	           else if ( true == token.equalsIgnoreCase("PROXY") ) {
				  // Repeats are detected through the proxy flag, so a second PROXY line counts as
				  // a repeat only after one that set it to true.
				  if ( false == finfo.isProxy() ){ // did for Managing the duplicate tokens
	                if ( true == st.hasMoreTokens() ) {

					    String temp = st.nextToken();
					    // Any value other than TRUE, ignoring case, turns the proxy off, e.g.
					    // "PROXY yes" gives false.
					    boolean proxy = temp.equalsIgnoreCase("TRUE");
					    finfo.setProxy( proxy );
					}
	                else {
	                    printError( "No value for" + token );
	                    break;
	                }
	              }
			     else {
					 printError( "Duplicate Token " + token );
					 recordState = 1;
					 break;
				 }
		       }
	           else if ( true == token.equalsIgnoreCase("PROXY_HOST") ) {
				  if ( true == finfo.getProxyHost().equalsIgnoreCase("") ){ // did for Managing the duplicate tokens
	                if ( true == st.hasMoreTokens() ) 
					    finfo.setProxyHost( st.nextToken() );
	                else {
	                    printError( "No value for" + token );
	                    break;
	                }
	              }
			     else {
					 printError( "Duplicate Token " + token );
					 recordState = 1;
					 break;
				 }
		        }
	           
			   else if ( true == token.equalsIgnoreCase("PROXY_PORT") ) {
				  if ( true == finfo.getProxyPort().equalsIgnoreCase("") ){ // did for Managing the duplicate tokens
	                if ( true == st.hasMoreTokens() ) 
					    finfo.setProxyPort( st.nextToken() );
	                else {
	                    printError( "No value for" + token );
	                    break;
	                }
	              }
			     else {
					 printError( "Duplicate Token " + token );
					 recordState = 1;
					 break;
				 }
		        }
	           
			   else if ( true == token.equalsIgnoreCase("SITE_URL") ) {
				  if ( true == finfo.getSite().equalsIgnoreCase("") ){ // did for Managing the duplicate tokens
	                if ( true == st.hasMoreTokens() ) {
						
					    finfo.addSite( st.nextToken() );
					}
	                else {
	                    printError( "No value for" + token );
	                    break;
	                }
	              }
			     else {
					 printError( "Duplicate Token " + token );
					 recordState = 1;
					 break;
				 }
		        }
	           
			   else if ( true == token.equalsIgnoreCase("USER_ID") ) {
				  if ( true == finfo.getUser().equalsIgnoreCase("") ){ // did for Managing the duplicate tokens
	                if ( true == st.hasMoreTokens() ) {
						
					    finfo.addUser( st.nextToken() );
					}
	                else {
	                    printError( "No value for" + token );
	                    break;
	                }
	              }
			     else {
					 printError( "Duplicate Token " + token );
					 recordState = 1;
					 break;
				 }
		        }
	           
			   else if ( true == token.equalsIgnoreCase("PASSWD") ) {
				  if ( true == finfo.getPasswd().equalsIgnoreCase("") ){ // did for Managing the duplicate tokens
	                if ( true == st.hasMoreTokens() ) {
						
					    finfo.addPasswd( st.nextToken() );
					}
	                else {
	                    printError( "No value for" + token );
	                    break;
	                }
	              }
			     else {
					 printError( "Duplicate Token " + token );
					 recordState = 1;
					 break;
				 }
		        }
	           
			   else if ( true == token.equalsIgnoreCase("BASE_DIR") ) {
				  if ( true == finfo.getBaseDir().equalsIgnoreCase("") ){ // did for Managing the duplicate tokens
	                if ( true == st.hasMoreTokens() ) {
						
					    finfo.addBaseDir( st.nextToken() );
					}
	                else {
	                    printError( "No value for" + token );
	                    break;
	                }
	              }
			     else {
					 printError( "Duplicate Token " + token );
					 recordState = 1;
					 break;
				 }
		        }
	           
			   else if ( true == token.equalsIgnoreCase("FILE") ) {
				  
	                // FILE has no repeat check: each FILE line adds one more file to the same
	                // record.
	                if ( true == st.hasMoreTokens() ) {
						
					    finfo.addFile( st.nextToken() );
					}
	                else {
	                    printError( "No value for" + token );
	                    break;
	                }
	              
		        }
	           
			   else if ( true == token.equalsIgnoreCase("DATABASE") ) {
					
				  if ( true == finfo.getDatabaseType().equalsIgnoreCase("") ){ // did for Managing the duplicate tokens
	                if ( true == st.hasMoreTokens() ) {
						String strDbType = st.nextToken();
						finfo.addDatabaseType( strDbType );
						// In update mode each DATABASE value enters the shared update list as soon
						// as it is read, even if its record is later rejected or left out by the
						// addChip filter.
						if( Variables.updateMode ) {
							Variables.updateDbList.add( strDbType );
						}
					}
	                else {
	                    printError( "No value for" + token );
	                    break;
	                }
	              }
			     else {
					 printError( "Duplicate Token " + token );
					 recordState = 1;
					 break;
				 }
		        }
	     	  else if ( true == token.equalsIgnoreCase( "LOCAL_FILE" ) ) {
				  // LOCAL_FILE may also repeat; it marks the whole record as local and adds the
				  // name through the same addFile as FILE.
				  if ( true == st.hasMoreTokens() ) {
					     String locFile = st.nextToken();
					     Logger.log( "Found a local file: " + locFile, Logger.INFO );
					     finfo.localFile = true;
					     finfo.addFile( locFile );
				  }
		     	  }
			   else if ( true == token.equalsIgnoreCase("INPUT_FORMAT") ) {
					
				  if ( true == finfo.getInputFormat().equalsIgnoreCase("") ){ // did for Managing the duplicate tokens
	                if ( true == st.hasMoreTokens() ) {
								
					    String format = st.nextToken();
					    // Unlike the keys above, an INPUT_FORMAT with no value logs nothing.
					    Logger.log( "Found format " + format, Logger.INFO );
					    finfo.addInputFormat( format );
					}
	              }
			     else {
					 printError( "Duplicate Token " + token );
					 recordState = 1;
					 break;
				 }
		        }
 
			   else if ( false == token.equalsIgnoreCase("####") ) {
		        
			        // Reached by any unknown key; "####" is excluded because that line already
			        // closed the record before this loop.
			        printError( "Incorrect tokens on line: " + line );
	                break;
		        }
	     }
       }
	    }
	    finally {
	    	// Closed in finally, so the reader is released even when a read fails.
	    	br.close();
	    }
       // Counts every record in the vector, including any left from an earlier call.
       Logger.log( "no of files from cmd file " + m_files.size(), Logger.INFO );
       
    }
    
    public void printError( String str ) {
        
       // Only logs at WARNING level and throws nothing, so parsing carries on after each error.
       Logger.log( "Error: " + str, Logger.WARNING );
    }
    
}
