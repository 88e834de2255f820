package com.novell.nds.dirxml.engine;

import org.w3c.dom.Document;

/**
 * The engine's low-level command sink: runs an XDS command document and returns the result document.
 */
public interface XdsCommandProcessor
{
	public Document execute(Document doc);
}
