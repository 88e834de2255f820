package com.novell.nds.dirxml.engine;

import com.novell.xml.dom.DOMUtil;
import com.novell.xml.dom.DOMWriter;
import com.novell.xml.util.ExpandedQName;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A DOM Writer that allows certain elements (and their descendants) to be
 * suppressed.
 *
 */
public class Trace_DOMWriter extends DOMWriter {

	/**
	 * Constructor, allowing a writer.
	 */
	public Trace_DOMWriter(Node node, Writer writer) {
		super(node,writer);
	}

	/**
	 * Constructor, allowing output stream and encoding.
	 */
	public Trace_DOMWriter(Node node, OutputStream out, String encoding)
		throws UnsupportedEncodingException {
		super(node,out,encoding);
	}

	/**
	 * Set a map of element names to be suppressed in the output.
	 *
	 * @param elements Map of element names to ElementEntry objects.
	 */
	public void setSensitiveElements(Map elements) {
		elementMap = elements;
	}

	/**
	 * Write a stream from a Node of the DOM tree.
	 *
	 * @param node A node of the DOM tree.
	 * @throws IOException
	 */
	protected void writeTree(Node node) throws IOException {
		if (node == null) {
			return;
		}
		// While a sensitive element is being written, attributes still pass through so its start
		// tag stays intact. Every other node arriving here is replaced by the placeholder and not
		// written.
		if (suppressContent) {
			short type = node.getNodeType();
			if (type == Node.ATTRIBUTE_NODE) {
				super.writeTree(node);
			}
			else {
				writer.write("<!-- content suppressed -->");
			}
			return;
		} else if (isSensitive(node)) {
			// The flag is on only for the duration of the super call for the sensitive element
			// itself. Once it is on, nested nodes never reach isSensitive, so nested sensitive
			// elements need no extra handling.
			suppressContent = true;
			super.writeTree(node);
			suppressContent = false;
		} else {
			super.writeTree(node);
		}
		return;
	}

	protected boolean isSensitive(Node node) {
		if (node.getNodeType() == Node.ELEMENT_NODE) {
			// An is-sensitive attribute equal to exactly "true" (case-sensitive) marks any
			// element, with or without a map. DOM getAttribute returns an empty string when the
			// attribute is absent, so equals is never called on null.
			if (((Element) node).getAttribute("is-sensitive").equals("true")) {
				return true;
			} else if (elementMap != null) {
				ExpandedQName elementName = DOMUtil.getExpandedName(node);
				// The map must be keyed by ExpandedQName. A key of any other type never matches,
				// and the element is then written in full.
				ElementEntry entry = (ElementEntry) elementMap.get(elementName);
				if (entry != null && entry.matchElement((Element) node)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * An entry in the map of names of elements to be protected.
	 */
	public static class ElementEntry {
		/** Element name. */
		private ExpandedQName name;
		/** Map of attributes. */
		private Map attrMap = null;

		/** Constructor - create entry with name and optional attribute name and value.
		 *
		 * @param name Element name.
		 * @param attrs Attribute name and attribute value.
		 */
		public ElementEntry(ExpandedQName name, AttributeEntry[] attrs) {
			this.name = name;
			// A null or empty array leaves attrMap null, so the element name alone makes a match.
			if (attrs != null && attrs.length > 0) {
				attrMap = new HashMap();
				for (int i=0; i<attrs.length; i++) {
					// Repeated attribute names gather their values in one list; any one of those
					// values is enough to match.
					List attrVals = (List) attrMap.get(attrs[i].getName());
					if (attrVals != null) {
						attrVals.add(attrs[i].getValue());
					} else {
						attrVals = new ArrayList();
						attrVals.add(attrs[i].getValue());
						attrMap.put(attrs[i].getName(), attrVals);
					}
				}
			}
		}

		/** Get element name.
		 *
		 * @return Element name.
		 */
		public ExpandedQName getName() {
			return name;
		}

		/** Test whether the matching element name and attribute names match.
		 *
		 * @param element An element in question.
		 * @return true if the name and the attributes of element match name and attribute names
		 *				in the map, false otherwise.
		 */
		boolean matchElement(Element element) {
			if (!name.equals(DOMUtil.getExpandedName(element))) {
				return false;
			}
			if (attrMap == null) {
				return true;
			}
			NamedNodeMap attrs = element.getAttributes();
			int i = 0;
			Attr attr;
			// Stops when item returns null past the last index. One listed attribute with a
			// matching value is enough. "*" matches any value, other values ignore case, and names
			// are compared by node name, prefix included.
			while ((attr=(Attr)attrs.item(i++)) != null) {
				String attrValue = attr.getNodeValue();
				List attrVals = (List) attrMap.get(attr.getNodeName());
				if (attrVals != null) {
					Iterator it = attrVals.iterator();
					while (it.hasNext()) {
						String value = (String) it.next();
						if (value.equals("*") ||
							value.equalsIgnoreCase(attrValue)) {
							return true;
						}
					}
				}
			}
			return false;
		}
	}

	public static class AttributeEntry {
		/** Attribute name. */
		private String name;
		/** Attribute value. */
		private String value;

		/** Constructor - create with name and value.
		 *
		 * @param name Attribute name.
		 * @param value Attribute value.
		 */
		public AttributeEntry(String name, String value) {
			this.name = name;
			this.value = value;
		}

		/** Get attribute name.
		 *
		 * @return Attribute name.
		 */
		public String getName() {
			return name;
		}

		/** Get attribute value.
		 *
		 * @return Attribute value.
		 */
		public String getValue() {
			return value;
		}
	}

	/**
	 * Map of elements that will be treated as sensitive when
	 * someone tries to trace, and their contents should be stripped off.
	 */
	private Map elementMap = null;

	/**
	 * true to strip all content from writing.  When this is true only
	 * attributes are written; other nodes are replaced by a placeholder comment.
	 */
	private boolean suppressContent = false;
}
