package com.novell.nds.dirxml.engine.verb;

import com.novell.nds.dhutil.DSErr;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class QueueEvent
	extends QueueDocVerb
{
	static class Factory
		implements SubVerbHandlerFactory
	{
		public SubVerbHandler newHandler()
		{
			return new QueueEvent();
		}
	}

	private QueueEvent()
	{
		super("DSVR_QUEUE_EVENT", "DirXML-AccessSubmitCommand",
			4, 2016);
	}


	/**
	 * This is the reverse of MigrateApp: any document is accepted unless it is an unqualified
	 * <query> or <query-ex>, or its <input> holds one.
	 */
	protected void validateDoc(Document doc)
		throws DSErr
	{
		// Find the <input> element, if the document is wrapped in <nds>.

		Element dirxmlEl = validateInputDoc(doc);
			
		// Make sure it doesn't have a <query> or <query-ex> child.

		if (dirxmlEl==null) {
			// See if its a <query> unwrapped
			dirxmlEl = doc.getDocumentElement();
			if (dirxmlEl.getNamespaceURI() == null &&
					(dirxmlEl.getLocalName().equals("query") ||
					 dirxmlEl.getLocalName().equals("query-ex")))
				throw new DSErr(DSErr.ERR_INVALID_REQUEST);
			return;
		}

		for (Node node = dirxmlEl.getFirstChild();
			 node != null;
			 node = node.getNextSibling())
		{
			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;

			// Namespaced elements and other names are skipped; only an unqualified query element
			// rejects the document.
			if ((node.getNamespaceURI() != null) ||
				(!node.getLocalName().equals("query")) &&
				(!node.getLocalName().equals("query-ex")))
				continue;

			throw new DSErr(DSErr.ERR_INVALID_REQUEST);
		}
	}
}
