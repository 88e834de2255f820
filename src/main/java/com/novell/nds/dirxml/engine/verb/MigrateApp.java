/*
 * Checks documents for the DSVR_MIGRATE_APP sub verb before QueueDocVerb writes them to a
 * DirXML-Driver entry's cache. The top-level elements must all be un-namespaced query or query-ex.
 * These are the children of <input> when the document is wrapped in <nds>, or the root element
 * otherwise.
 */
package com.novell.nds.dirxml.engine.verb;

import com.novell.nds.dhutil.DSErr;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class MigrateApp
	extends QueueDocVerb
{
	static class Factory
		implements SubVerbHandlerFactory
	{
		public SubVerbHandler newHandler()
		{
			return new MigrateApp();
		}
	}

	private MigrateApp()
	{
		super("DSVR_MIGRATE_APP", "DirXML-AccessMigrate",
			4, 2005);
	}


	protected void validateDoc(Document doc)
		throws DSErr
	{
		// Find the <input> element, if the document is wrapped in <nds>.

        Element dirxmlEl = validateInputDoc(doc);

		// Only <query> or <query-ex> elements are allowed.

		for (Node node = (dirxmlEl == null) ?
							doc.getDocumentElement() : dirxmlEl.getFirstChild();
			 node != null;
			 node = node.getNextSibling())
		{
			// Text, comment and other non-element nodes between queries are skipped.
			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;

			if ((node.getNamespaceURI() == null) &&
				(node.getLocalName().equals("query") ||
				 node.getLocalName().equals("query-ex")))
				continue;

			// One disallowed element rejects the whole request, so nothing is written to the
			// cache.
			throw new DSErr(DSErr.ERR_INVALID_REQUEST);
		}
	}
}
