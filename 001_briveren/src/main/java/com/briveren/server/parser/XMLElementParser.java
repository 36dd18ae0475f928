package com.briveren.server.parser;

import org.jdom.Element;

/** 
 *	This abstract class must be implemented by any class that wishes to parse a 
 *  xml element that contain's informaiton about their object. 
 */

public abstract class XMLElementParser 
{	
	/**
	 * Implementations read their own object's fields from the given element.
	 */
	public abstract void parseElement(Element element); 
}
