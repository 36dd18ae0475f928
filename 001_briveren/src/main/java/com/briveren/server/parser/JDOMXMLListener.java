package com.briveren.server.parser;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.contrib.input.scanner.ElementListener;

/**
 * Receives each element the scanner matches and hands it to a type-specific element parser, then
 * empties it so matched content is not kept in memory.
 */
public class JDOMXMLListener implements ElementListener {

    private String m_dbType = null;
    private XMLElementParser m_elementParser = null;
    private Parser m_parserDataObject = null;

    /**
     * Constructor for the listener class
     * based on db type - keeps the parser data object used by the element parser
     * @param dbType
     */
    public JDOMXMLListener(String dbType, String fileName, Parser parse) {
        m_dbType = dbType;
        // Only ENTREZGENE is handled; for any other type the parser stays null and elementMatched
        // throws NullPointerException at parseElement.
        if(dbType.equalsIgnoreCase("ENTREZGENE")) {
           m_parserDataObject = (EntrezParser) parse;
        }
    }
    public void elementMatched(String path, Element element) throws JDOMException {

        // A fresh element parser is built for every matched element, all sharing the one parser
        // data object passed to the constructor.
        if (m_dbType.equalsIgnoreCase("ENTREZGENE"))
            m_elementParser = new EntrezGeneElementParser(m_dbType, (EntrezParser)m_parserDataObject);

        m_elementParser.parseElement(element);
        //Remove content from the elements once processed
        //otherwise the parser will take a lot of memory by putting all elements in memory tree
        element.removeContent();
        element = null;                
    }

}
