/*
 * Reads an XML schema script through SAX and collects three results: a map of table name to create
 * statement, a list of insert statements, and a map of data source name to its list of constraint
 * statements. The constructor makes this object the content, error and entity handler of one
 * XMLReader. parseFile resets the collections and drives the callbacks; characters buffers text by
 * the tag last opened or closed, and endElement moves the buffered text into the collections. The
 * getters return null until parseFile has been called.
 */
package com.briveren.server.parser;

import com.briveren.server.exception.FatalException;
import com.briveren.server.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

//********************************************************************************************************
 //  Parser for the Schema Creation Scripts
//*********************************************************************************************************
public class CreateSchemaParser implements ContentHandler, ErrorHandler,EntityResolver
{
	/**
	 * Set at both start and end of an element, so text between elements is credited to the tag
	 * last seen, even one already closed.
	 */
	private String m_currentTag = null;
	private StringBuffer m_currentTable = new StringBuffer();
	/**
	 * Shared by INSERTQUERY and COLUMNDATA text; emptied when a CREATEQUERY or INSERTQUERY element
	 * ends.
	 */
	private StringBuffer m_currentQuery = new StringBuffer();
	private StringBuffer m_currDataSource = new StringBuffer();
	private StringBuffer m_currConstraint = new StringBuffer();
	private static String m_cwd = System.getProperty("user.dir");
	private HashMap m_TableDefMap = null;
	private Vector m_InsertQueryVec = null;
	private HashMap m_hmDataSourceConstraints = null;
	/**
	 * Created at each DATASOURCE start and stored by reference at its end, so each data source
	 * keeps its own list.
	 */
	private Vector m_vecCurrConstraint = null;
	// List of Tags:
	private static final String CREATEQUERY = "CREATEQUERY";
	private static final String INSERTQUERY = "INSERTQUERY";
	private static final String TABLENAME = "TABLENAME";
	private static final String COLUMNDATA = "COLUMNDATA";
	private static final String CONSTRAINT_QUERY = "CONSTRAINT_QUERY";
	private static final String NAME = "NAME";
	private static final String DATASOURCE = "DATASOURCE";
	/**
	 * The reader of this instance, whose handlers are this instance.
	 */
	protected XMLReader m_xmlReader = null;
//*********************************************************************************************************
	public CreateSchemaParser() throws FatalException{
		try	{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setValidating(false);
			SAXParser sp = spf.newSAXParser();
			m_xmlReader = sp.getXMLReader();
			m_xmlReader.setContentHandler(this);
			m_xmlReader.setErrorHandler(this);
			m_xmlReader.setEntityResolver(this);
			m_xmlReader.setFeature("http://xml.org/sax/features/validation",false);
		}
		catch(Exception e)	{
			// Any setup failure becomes FatalException carrying only the cause's message.
			throw new FatalException("error in XML parsing : "+e.getMessage());
		}
	}
//********************************************************************************************************
	public HashMap getTableDefinitionMap(){
		return m_TableDefMap;
	}

//********************************************************************************************************
	public Vector getInsertQueryVector(){
		return m_InsertQueryVec;
	}

//********************************************************************************************************
	public HashMap getDataSourceConstraints(){
		return m_hmDataSourceConstraints;
	}

//********************************************************************************************************
	// StartPoint of parsing the input XML for creating DB Schema
	public void parseFile(String strFileName) throws FatalException {
		FileInputStream in = null;
		try	{
			// New collections on each parse, so results already fetched from an earlier parse are
			// not mixed with new ones.
			m_TableDefMap = new HashMap();
			m_InsertQueryVec = new Vector();
			m_hmDataSourceConstraints = new HashMap();
			in = new FileInputStream(strFileName);
			InputSource is = new InputSource(in);
			// The working directory serves as base for relative references, though resolveEntity
			// replaces every external entity anyway.
			is.setSystemId(m_cwd);
			Logger.log( " Trying to Parse Script File " + strFileName ,Logger.INFO);
			m_xmlReader.parse( is );
		}
		catch(Exception e){
			// A missing file or any SAX failure becomes FatalException; the stream is still closed
			// below and close errors are ignored.
			throw new FatalException("error in XML parsing : "+e.getMessage());
		}
		finally {
			if (in != null) try { in.close(); } catch(IOException e) {}
		}
	}
//********************************************************************************************************
public void  setDocumentLocator(Locator locator){}
public void  startDocument() throws SAXException{}
public void  startPrefixMapping(String Prefix,String uri) throws SAXException  {}
public void  endPrefixMapping(String Prefix) throws SAXException  {}
public void  endDocument() throws SAXException  {}
public void  processingInstruction(String target,String data) throws SAXException  {}
public void  skippedEntity(String s) throws SAXException  {}
public void  warning(SAXParseException  e) throws SAXException  {}
   //***************************************************
	// Methods for handling the open tags, Tag data &  closing  tags.
  //***************************************************
public void startElement(String uri,String localName,String qName,Attributes attributes) throws SAXException {
	m_currentTag = qName;
	if( "".equals(localName) )
		localName=qName;
	// Each DATASOURCE element begins a fresh constraint list.
	if( m_currentTag.equalsIgnoreCase("DATASOURCE") ){
		m_vecCurrConstraint	= new Vector();
	}
}
//***************************************************
public void characters(char[] ch,int start,int length) throws SAXException {
	String strData = new String(ch,start,length);
	// Text directly inside CREATEQUERY, whitespace between its children, is dropped. Text is
	// appended because SAX may split one run over several calls; e.g. in <TABLENAME>t1</TABLENAME>
	// "t1" goes to the table buffer, as does the newline after the close tag, which trim later
	// removes.
	if( ( 0 != strData.length() ) && (!m_currentTag.equalsIgnoreCase(CREATEQUERY))){
  	      if( m_currentTag.equalsIgnoreCase(INSERTQUERY) )
		      m_currentQuery.append( strData );
		  else if( m_currentTag.equalsIgnoreCase(TABLENAME) )
		      m_currentTable.append( strData );
		  else if( m_currentTag.equalsIgnoreCase(COLUMNDATA) )
		      m_currentQuery.append( strData );
		  else if( m_currentTag.equalsIgnoreCase(CONSTRAINT_QUERY) )
		      m_currConstraint.append( strData );
		  else if( m_currentTag.equalsIgnoreCase(NAME) )
			  m_currDataSource.append(strData);
	}
}
//***************************************************
public void endElement(String namespaceURI,String localName,String qName) throws SAXException {
	m_currentTag = qName;
	try	{
		if( m_currentTag.equalsIgnoreCase(CREATEQUERY) ) {
			// Maps the trimmed table name to the gathered COLUMNDATA text; a repeated table name
			// replaces the earlier statement.
			m_TableDefMap.put( m_currentTable.toString().trim(), m_currentQuery.toString().trim() );
			m_currentQuery.setLength(0);
			m_currentTable.setLength(0);
		} else if( m_currentTag.equalsIgnoreCase(INSERTQUERY) )	{
			m_InsertQueryVec.add( m_currentQuery.toString().trim() );
			m_currentQuery.setLength(0);
		}else if( m_currentTag.equalsIgnoreCase( CONSTRAINT_QUERY ) ) {
			// A CONSTRAINT_QUERY before any DATASOURCE finds the list null; the exception is
			// caught below and only logged.
			m_vecCurrConstraint.add( m_currConstraint.toString().trim() );
			m_currConstraint.setLength( 0 );
		}else if( m_currentTag.equalsIgnoreCase( DATASOURCE ) ) {
			// Only the name buffer is cleared; the list stays stored in the map and the next
			// DATASOURCE start replaces the field. A repeated name replaces the earlier list.
			m_hmDataSourceConstraints.put( m_currDataSource.toString().trim(), m_vecCurrConstraint );
			m_currDataSource.setLength( 0 );
		}
	}
	catch( Exception e ) {
		Logger.log("Error while parsing shcema creation scripts"+e.getMessage(), Logger.WARNING );
	}
}
//***************************************************
public void ignorableWhitespace(char[] ch,int start,int length) throws SAXException  {}

/**
 * Recoverable errors are logged only, so parsing continues.
 */
public void error(SAXParseException  e) throws SAXException {
	Logger.log( " Error in Parsing (Normal Error) " + e.getMessage(), Logger.WARNING );
}
/**
 * Logged only; the SAX parser may still stop with an exception, which parseFile turns into
 * FatalException.
 */
public void fatalError(SAXParseException  e) throws SAXException {
	Logger.log( " Error in Parsing (Fatal) " + e.getMessage(), Logger.WARNING );
}
/**
 * Every external entity, such as a DTD, is answered with a bare XML declaration, so nothing
 * outside is read.
 */
public InputSource resolveEntity(String XMLPublicId,String systemId){
	String strXMLDtd = "<?xml version='1.0' encoding='UTF-8'?>";
	InputStream inputStream = new ByteArrayInputStream(strXMLDtd.getBytes());
	return new InputSource(inputStream);
}
//****************************************************************************************************************

}// End of CreateSchemaParser
