/*
 * Parses an XML command file into a DOM when the object is built, then readCmdFile scans the
 * root's direct children for DataSource elements and turns each into FileInfo records that gather
 * in m_files, which getFileInfo returns. A DataSource's attributes give the connection and proxy
 * settings. An ExternalParser child gives parser flags and arguments. Each BaseDirectory child
 * yields one FileInfo that carries those settings plus its directory and File names. Any parse or
 * extraction failure is printed, logged and ends the process with status 1, and m_files is never
 * cleared, so calling readCmdFile twice appends the same records again.
 */
package com.briveren.server.parser;

import com.briveren.server.ftp.FileInfo;
import com.briveren.server.globals.Utility;
import com.briveren.server.log.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class parses the content of a XML commandFile
 */

public class XMLCommandFileParser extends CommandFileParser{

	/**The Document object of the contents of the command File*/
	private Document commandFileDocument;
	/** variable to store the FileInfo Object*/
	private Vector m_files = new Vector();


	/**
	 * Element names are matched with equalsIgnoreCase, so "datasource" or "DATASOURCE" also count.
	 */
	private static String DATABASE_ELEMENT = "DataSource";
	private static String BASEDIRECTORY_ELEMENT = "BaseDirectory";
	private static String EXTERNALPARSER_ELEMENT = "ExternalParser";

	/**
	 * Arg children of ExternalParser are turned into "name=value" strings built from their first
	 * two attributes.
	 */
	private static String EXTERNALPARSER_ARG_ELEMENT = "Arg";

	/**
	 * For a File child, only the value of its first attribute is kept as the file name, whatever
	 * that attribute is called.
	 */
	private static String FILE_ELEMENT = "File";
	/**
	 * This is the constructor that takes in the commandfile name
	 */
	public XMLCommandFileParser(String fileName){
	  super(fileName);
	  // Parsing happens here rather than in readCmdFile, and a failure exits the JVM, so a
	  // constructed parser always holds a parsed document.
	  this.commandFileDocument = this.getDocument(fileName);
	}

     /**
	* This methods returns the FileInfo objects
	*/
	public Vector getFileInfo(){
	  // Returns the same vector that readCmdFile fills, which is empty until readCmdFile has run.
	  return m_files;
	}
	/**
	 * This method returns the Document object for a given file
	 * @param fileName
	 * @return Document
	 */

	private Document getDocument(String fileName){
	  Document doc = null;
	  try{
	   DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	   // external entities are not resolved
	   factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	   factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         DocumentBuilder builder = factory.newDocumentBuilder();
         doc = builder.parse(fileName);
	  }
	  catch(Exception e)
	  {
		System.out.println(e);
		printError(e.getMessage());
		// Ends the process instead of returning null, so readCmdFile never sees a missing
		// document.
		System.exit(1);
	  }

	  return doc;

	}
	/**
	 * This method reads the content of the commandFile and stores the
	 * value in suitable variables
	 */
	public void readCmdFile()
	throws FileNotFoundException, IOException {

	  // Only direct children of the root are examined; whitespace text nodes are in this list too
	  // but never match the element name.
	  NodeList topElementList = this.commandFileDocument.getDocumentElement().getChildNodes();

	  for(int i=0;i < topElementList.getLength(); i++){
		Node databaseNode = topElementList.item(i);
		if((databaseNode.getNodeName()).equalsIgnoreCase(this.DATABASE_ELEMENT))
		{
		   this.getFileInfo(databaseNode);
		   // The logged count is cumulative over every DataSource handled so far, not just this
		   // one.
		   Logger.log("no of files from cmd file "+m_files.size(), Logger.INFO);
		}
	  }

	}

	/**
	 * This method collects all information from under each nodeObject that
	 * was read from commandFile
	 * @param nodeObject One Database's information
	 */
	private void getFileInfo(Node nodeObject){
	  NamedNodeMap attributes=null;
	  NodeList children = null;
        String url = null;
	  String user = null;
	  String passwd = null;
	  String db = null;
	  String format = null;
	  String type = null;

	  // proxy turns true only when a proxyhost attribute is present; a proxyport alone leaves it
	  // false.
	  boolean proxy			=	false;
        String proxyHost	=	null;
        String proxyPort	=	null;

        // Arguments collected here are shared by every BaseDirectory that follows in the same
        // DataSource.
        Vector externalParserArg	=	new Vector();;
        boolean isExternalParser	=	false;
        boolean isWriteToDB			=	false;

        String externalParserCommanFile =	null;

          Node child;

	  try{

		attributes = nodeObject.getAttributes();
		for(int i=0; i<attributes.getLength(); i++){

		  Attr attr = (Attr) attributes.item(i);
		  if(((attr.getNodeName()).equalsIgnoreCase("name")) && (attr.getNodeValue() != null))
			db = attr.getNodeValue();

		  if(((attr.getNodeName()).equalsIgnoreCase("type")) && (attr.getNodeValue() != null))
		  type = attr.getNodeValue();

		  if(((attr.getNodeName()).equalsIgnoreCase("siteurl")) && (attr.getNodeValue() != null))
			url = attr.getNodeValue();

		  if(((attr.getNodeName()).equalsIgnoreCase("username")) && (attr.getNodeValue() != null))
			user = attr.getNodeValue();

		  if(((attr.getNodeName()).equalsIgnoreCase("password")) && (attr.getNodeValue() != null))
			passwd = attr.getNodeValue();

		  if(((attr.getNodeName()).equalsIgnoreCase("format")) && (attr.getNodeValue() != null))
			format = attr.getNodeValue();

			if(((attr.getNodeName()).equalsIgnoreCase("proxyhost")) && (attr.getNodeValue() != null))
			{
				proxy 		= true;
				proxyHost 	= attr.getNodeValue();
			}
			if(((attr.getNodeName()).equalsIgnoreCase("proxyport")) && (attr.getNodeValue() != null))
            {
				proxyPort 	= 	attr.getNodeValue();
			}

		}

 		children = nodeObject.getChildNodes();
        // Children are handled in document order, so ExternalParser settings reach only
        // BaseDirectory elements that come after it.
        for (int k=0; k<children.getLength();k++) {
	  	child = children.item(k);

		if(((child.getNodeName()).equalsIgnoreCase(EXTERNALPARSER_ELEMENT)))
        	{

			NodeList children1=child.getChildNodes();
			for (int j=0; j<children1.getLength();j++) {
			 Node child1 = children1.item(j);
			 if(((child1.getNodeName()).equalsIgnoreCase(EXTERNALPARSER_ARG_ELEMENT)))
			 {

				NamedNodeMap at=child1.getAttributes();
		    	    String arg=null;
		    	    // An Arg whose attribute map gives "mode" at index 0 and "fast" at index 1 is
		    	    // stored as "mode=fast".
		    	    Attr a=(Attr)at.item(0);
				if(a.getNodeValue() != null)
				     arg=a.getNodeValue()+"=";

				a=(Attr)at.item(1);
		    	    if(a.getNodeValue() != null)
				    externalParserArg.add(arg.concat(a.getNodeValue()).toString());

                            }
     		}
               NamedNodeMap at=child.getAttributes();
			for(int j=0;j<at.getLength();j++)
			{
				// The flag is set only when the ExternalParser element has at least one attribute;
				// Arg children alone leave it false.
				isExternalParser=true;
        		Attr a=(Attr)at.item(j);
        		if(((a.getNodeName()).equalsIgnoreCase("writeToDB")) && (a.getNodeValue() != null))
				{
					isWriteToDB=Utility.toBoolean(a.getNodeValue());
				}
				if(((a.getNodeName()).equalsIgnoreCase("commandfile")) && (a.getNodeValue() != null))
				{
					externalParserCommanFile=a.getNodeValue();
				}
    		}

	    	}

      	if(((child.getNodeName()).equalsIgnoreCase(BASEDIRECTORY_ELEMENT)))
      	{
     		   // A fresh FileInfo per BaseDirectory, filled with the DataSource-level values
     		   // gathered up to this point.
     		   FileInfo info = new FileInfo();
 		   info.addDatabaseType(db);
          	 info.setType(type);
          	 info.addSite(url);
 		   info.addUser(user);
 		   info.addPasswd(passwd);
 		   info.addInputFormat(format);
	    	   info.setProxy(proxy);
               info.setProxyHost(proxyHost);
               info.setProxyPort(proxyPort);

	    	   info.setIsExternalParser(isExternalParser);
	    	   info.setIsWriteToDB(isWriteToDB);
	    	   info.setExternalParserCommanFile(externalParserCommanFile);

	    	   // Every argument collected so far is copied in; two ExternalParser elements before
	    	   // this one contribute the arguments of both.
	    	   for(int p=0;p<externalParserArg.size();p++)
	    	   {
	   	 	   	 info.addExternalParserArg((String)externalParserArg.get(p));
	     		   }

		NamedNodeMap at=child.getAttributes();
			for(int j=0;j<at.getLength();j++)
			{
			   	Attr a=(Attr)at.item(j);
        		 	if(((a.getNodeName()).equalsIgnoreCase("dir")) && (a.getNodeValue() != null))
			   	{
			      	 info.addBaseDir(a.getNodeValue());

        		       }
        		       if(((a.getNodeName()).equalsIgnoreCase("islocal")) && (a.getNodeValue() != null))
			   	{
			      	 info.localFile = Utility.toBoolean(a.getNodeValue());

        		       }
	     		   }

	     		NodeList FileChildren=child.getChildNodes();
	     		for (int j=0; j<FileChildren.getLength();j++) {
       			Node file = FileChildren.item(j);
       			if(((file.getNodeName()).equalsIgnoreCase(FILE_ELEMENT)))
       			{
           			// Takes item(0) of the File element's attributes, so the element's first
           			// attribute supplies the name.
           			Attr a=(Attr)file.getAttributes().item(0);
              			if(a.getNodeValue() != null)
		        		     info.addFile(a.getNodeValue());
          	     	}
       		   	}
     		// Records that fail checkRecord are reported on standard output and dropped rather
     		// than stored.
     		if(true==info.checkRecord())
			{
               	m_files.addElement(info);
		        }
		        else
		        System.out.println("Error: In FIle Info "+info.getDatabaseType());
		}
  	  }

       }

	  catch(Exception e){
		System.out.println(e);
		printError(e.getMessage());
		// Any exception while reading a DataSource, including from FileInfo calls, ends the
		// process with status 1.
		System.exit(1);
      }
	}

	/**
	 * This method prints out all error messages
	 * @param aMessage The error message that is passed from the other methods
	 */

	public void printError(String aMessage){
	  // Errors are logged at WARNING level with an "Error: " prefix before the callers exit.
	  Logger.log("Error: " + aMessage, Logger.WARNING);
	}

  /**
 * Method for testing purpose
 */
public static void main(String[] args) {
	try {
		// Standalone check that parses a fixed command file and prints every field of each
		// resulting FileInfo.
		XMLCommandFileParser parser = new XMLCommandFileParser("D:/Eclipse/workspace/caFEServer/Config/CommandFile.xml");
		parser.readCmdFile();
		Vector v = parser.getFileInfo();
		for(int i=0;i<v.size();i++)
		{
			FileInfo info = (FileInfo)v.get(i);
			System.out.println("db: "+info.getDatabaseType()+"----"+i);
			System.out.println("url: "+info.getSite());

			System.out.println("user: "+info.getUser());

			System.out.println("pwd: "+info.getPasswd());
			System.out.println("proxyH: "+info.getProxyHost());

			System.out.println("prox=Yp: "+info.getProxyPort());

			System.out.println("form: "+info.getInputFormat());
			System.out.println("isExter: "+info.IsExternalParser());
			System.out.println("writedb: "+info.IsWriteToDB());
			System.out.println("Cmdfile: "+info.getExternalParserCommanFile());
			Vector a=info.getExternalParserArg();
			for(int z=0;z<a.size();z++)
			{
				 System.out.println("Args "+a.get(z));
			}
			Vector f=info.getFiles();
			System.out.println("File"+f);

			for(int m=0;m<f.size();m++)
			{
				System.out.println("File"+f.get(m));
			}

			}
		}
	catch(Exception e)
	{
		System.out.println(e);
		System.exit(1);
     	}

	}
}
