package com.novell.nds.dirxml.engine;

import org.w3c.dom.Document;

/**
 * The engine's low-level query processor: answers an XDS query document with a result document.
 */
public interface XdsQueryProcessor
{
	public Document query(Document doc);
}
