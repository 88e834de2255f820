package com.novell.nds.dirxml.driver.xds.util;

import com.novell.nds.dirxml.driver.XmlCommandProcessor;
import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.driver.XmlQueryProcessor;

/**
 * This class enables the XML Command Processor to appear to implement a
 * synchronous version of the XML Query Processor interface. This is used by the
 * XDS.<BR>
 */
public class QueryProcessor {
	/** The engine's command processor. */
	private XmlCommandProcessor _command;

	/** The engine's query processor. */
	private XmlQueryProcessor _query;

	/** Creates a query processor with the provided query processors. */
	public QueryProcessor(XmlCommandProcessor command, XmlQueryProcessor query) {
		// command may be null, in which case query() behaves as with the one-argument constructor.
		XDSUtil.checkArg("query", query, 2);
		_command = command;
		_query = query;
	}

	/** Creates a query processor with the provided query processor. */
	public QueryProcessor(XmlQueryProcessor query) {
		XDSUtil.checkArg("query", query, 1);
		_query = query;
	}

	/**
	 * Issues the queryDoc just like a query processor, BUT routes it through
	 * the command processor's execute method when one is present.<BR>
	 */
	public XmlDocument query(XmlDocument queryDoc) {
		// With a command processor present, the query document goes through execute(), with _query
		// as the processor to use.
		return _command == null ? _query.query(queryDoc) : _command.execute(
				queryDoc, _query);
	}
}
