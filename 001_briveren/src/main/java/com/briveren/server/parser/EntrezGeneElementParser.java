package com.briveren.server.parser;

import org.jdom.Element;

/**
 * Turns one Entrezgene element into the rows of the Entrez tables.
 */
public class EntrezGeneElementParser extends XMLElementParser {

	private EntrezParser m_parser;

	public EntrezGeneElementParser(String dbType, EntrezParser parser) {
		m_parser = parser;
	}

	public void parseElement(Element element) {
		// TODO parse work
	}
}
