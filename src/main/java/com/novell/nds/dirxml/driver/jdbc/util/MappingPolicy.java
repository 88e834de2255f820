/*
 * Reduces multi-valued attributes in an XDS node to one value, either the first or the last. For
 * add and query nodes it deletes the other value elements in place. For a modify node it queries
 * the source entry for the affected attributes through the XdsQueryProcessor. It then replaces
 * each matching modify element with a shallow copy that holds a single add-value cloned from the
 * chosen queried value. FirstPerReplica and LastPerReplica differ only in which value is kept.
 */
package com.novell.nds.dirxml.driver.jdbc.util;

import com.novell.nds.dirxml.driver.XdsQueryProcessor;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.xml.dom.DocumentFactory;
import com.novell.xml.xpath.NodeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class MappingPolicy
{
	private static final String ESCAPE = "\\";
	/**
	 * Class objects are resolved by name on first use and cached here for later parameter checks.
	 */
	static Class nodeSetClass;
	static Class xdsQueryProcessorClass;

	public static void FirstPerReplica(NodeSet parent, NodeSet prv, XdsQueryProcessor xds)
	{
		PerReplicaValue(parent, prv, xds, true);
	}

	/**
	 * Builds a new document shaped as nds/input and returns the input element, so query elements
	 * can be appended under it.
	 */
	private static Element NewInputDocument()
	{
		Document doc;
		Element root;
		Element input;

		doc = DocumentFactory.newDocument();
		root = doc.createElement("nds");
		doc.appendChild(root);

		input = doc.createElement("input");
		root.appendChild(input);

		return input;
	}

	private static void PerReplicaValue(NodeSet parent, NodeSet prv, XdsQueryProcessor xds, boolean firstPerReplica) {

		Node node;
		Element nodeElem;
		NodeList nl;
		Element elem;
		int keep;
		int i;
		Element addAttr;
		Element queryElem;
		Element attrElem;
		Element addValue;
		Element input;
		String destEntryID, destEntryScope, attrName;
		Document doc;
		Element oldAddValue, valueElem, root;
		boolean didOne;

		JDBCLib.CheckParam(parent, "parent", nodeSetClass == null ?
			(nodeSetClass = loadClass("com.novell.xml.xpath.NodeSet")) : nodeSetClass);

		JDBCLib.CheckParam(prv, "prv", nodeSetClass == null ?
			(nodeSetClass = loadClass("com.novell.xml.xpath.NodeSet")) : nodeSetClass);

		if (parent.isEmpty())
			return;

		if (prv.isEmpty())
			return;

		nodeElem = (Element)parent.first();

		if ("add".equals(nodeElem.getTagName())) {
			for (node = prv.first(); node != null; node = prv.next()) {
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					addAttr = (Element)node;
					if ("add-attr".equals(addAttr.getTagName())) {
						nl = addAttr.getElementsByTagName("value");
						// getElementsByTagName returns a live list, so each removal shifts later
						// items down. The i-- step rereads the same index, and keep is lowered
						// when a removed item lay before it. For example, with three values and
						// the last one kept (keep 2), index 0 is removed twice, keep falls to 0,
						// and that surviving value is then skipped.
						keep = firstPerReplica ? 0 : nl.getLength() - 1;
						for (i = 0; i < nl.getLength(); i++) {
							addValue = (Element)nl.item(i);
							if ("value".equals(addValue.getTagName()) && i != keep) {
								addAttr.removeChild(addValue);
								if (i < keep) keep--;
								i--;
							}
						}
					}
				}
			}
			return;
		}

		if ("query".equals(nodeElem.getTagName())) {
			for (node = prv.first(); node != null; node = prv.next()) {
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					queryElem = (Element)node;
					if ("search-attr".equals(queryElem.getTagName())) {
						nl = queryElem.getElementsByTagName("value");
						keep = firstPerReplica ? 0 : nl.getLength() - 1;
						for (i = 0; i < nl.getLength(); i++) {
							valueElem = (Element)nl.item(i);
							if ("value".equals(valueElem.getTagName()) && i != keep) {
								queryElem.removeChild(valueElem);
								if (i < keep) keep--;
								i--;
							}
						}
					}
				}
			}
			return;
		}

		if ("modify".equals(nodeElem.getTagName())) {

			JDBCLib.CheckParam(xds, "processor", xdsQueryProcessorClass == null ?
				(xdsQueryProcessorClass = loadClass("com.novell.nds.dirxml.driver.XdsQueryProcessor")) : xdsQueryProcessorClass);

			// The query targets the node's src-entry-id with scope entry, so it reads back only
			// that one entry.
			destEntryID = nodeElem.getAttribute("src-entry-id");
			if ( JDBCLib.IsValue(destEntryID) == false )
			{
				throw new IllegalArgumentException( "Unable to query-back.  Missing entry id." );
			}

			input = NewInputDocument();

			doc = input.getOwnerDocument();
			queryElem = doc.createElement("query");
			input.appendChild(queryElem);
			destEntryScope = "entry";

			AddQueryInfo(queryElem, destEntryID, destEntryScope);

			didOne = false;

			for (node = prv.first(); node != null; node = prv.next()) {
				didOne = true;
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					attrElem = (Element)node;
					// An attribute whose only child node is remove-all-values is not read back.
					// One with remove-all-values plus other children, or without it, is added as a
					// read-attr. Whitespace text nodes also count toward the child total.
					nl = attrElem.getElementsByTagName("remove-all-values");
					if (nl.getLength() > 0) {
						if (attrElem.getChildNodes().getLength() != 1) {
							attrName = attrElem.getAttribute("attr-name");
							if (attrName == null)
								throw new IllegalArgumentException("Element '" +
									attrElem.getTagName() + "' missing attr-name attribute value.");

							AddReadAttr(queryElem, attrName);
						}
					}
					else {
						if (attrElem.getAttribute("attr-name") == null)
							throw new IllegalArgumentException("Element '" +
								attrElem.getTagName() + "' missing attr-name attribute value.");

						AddReadAttr(queryElem, attrElem.getAttribute("attr-name"));
					}
				}
			}

			// didOne is set for any node in prv, element or not, so the query runs whenever prv is
			// non-empty.
			if (didOne) {
				try {
					root = xds.query(doc).getDocumentElement();

					if (root == null)
						return;

					nl = root.getElementsByTagName("instance");
					doc = nodeElem.getOwnerDocument();

					// The result must hold exactly one instance, so zero instances also throw
					// here.
					if( nl.getLength() != 1 )
					{
						throw new RuntimeException( "Query returned multiple matches." );
					}

					for (int n = 0; n < nl.getLength(); n++) {
						root = (Element)nl.item(n);
						NodeList attrList = root.getElementsByTagName("attr");
						for (i = 0; i < attrList.getLength(); i++) {
							attrElem = (Element)attrList.item(i);

							valueElem = null;
							NodeList valueList = attrElem.getElementsByTagName("value");
							if (valueList.getLength() > 0) {
								elem = GetElementByAttrName(prv, attrElem.getAttribute("attr-name"));
								// A shallow clone keeps the element's name and attributes but
								// drops its children, so the old change operations are discarded
								// and only the new add-value remains.
								oldAddValue = (Element)elem.cloneNode(false);

								valueElem = firstPerReplica ? (Element)valueList.item(0) : (Element)valueList.item(valueList.getLength() - 1);

								addValue = doc.createElement("add-value");
								addValue.appendChild( JDBCLib.CloneSubtree(doc, valueElem));
								oldAddValue.appendChild(addValue);
								elem.getParentNode().replaceChild(oldAddValue, elem);
							}
						}
					}
				}
				catch( VRDException ex )
				{
					// VRDException is rethrown unchecked with only its message, so callers see a
					// RuntimeException.
					throw new RuntimeException( ex.getMessage() );
				}
			} // if (didOne) {
		} // if ("modify".equals(nodeElem.getTagName())) {

		return;
	} // end of PerReplicaValue method.

	private static void AddReadAttr(Element queryElem, String attrName) {
		Element bodyElem;
		Document doc;

		doc = queryElem.getOwnerDocument();
		bodyElem = doc.createElement("read-attr");
		if ((attrName != null) && (attrName.length() > 0)) bodyElem.setAttribute("attr-name", attrName);
		queryElem.appendChild(bodyElem);
	}

	private static void AddQueryInfo(Element queryElem, String destEntryID, String destEntryScope) {
		queryElem.setAttribute("dest-entry-id", destEntryID);
		queryElem.setAttribute("scope", destEntryScope);
	}

	/**
	 * Returns the first element in prv whose attr-name matches, or null if none does. It also
	 * moves the NodeSet's iteration position.
	 */
	private static Element GetElementByAttrName(NodeSet prv, String attrName) {
		Node node;
		Element valueElem;

		for (node = prv.first(); node != null; node = prv.next()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				valueElem = (Element)node;
				if (attrName.equals(valueElem.getAttribute("attr-name")))
					return valueElem;
			}
		}
		return null;
	}

	public static void LastPerReplica(NodeSet parent, NodeSet prv, XdsQueryProcessor xds)
	{
		PerReplicaValue(parent, prv, xds, false);
	}

	/**
	 * Loads the named class, rethrowing a missing class as NoClassDefFoundError.
	 */
	static Class loadClass( String name )
	{
		try { return Class.forName(name); }
		catch ( ClassNotFoundException ex ) { throw new NoClassDefFoundError( ex.getMessage() ); }
	}
}
