package com.novell.nds.dirxml.engine.gcv;

import com.novell.nds.dirxml.util.ConfigElement;
import com.novell.nds.dirxml.util.LocalizedMessageSource;
import com.novell.xml.dom.DOMWriter;
import com.novell.xml.dom.DocumentFactory;
import com.novell.xml.dom.NodeImpl;
import com.novell.xml.parser.XMLParser;
import com.novell.xml.parser.XMLParserFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Contains a hierarchy of GCValue objects. Each GCValue will either be a
 * definition, a grouping, or a header.
 */
public class GCDefinitions implements ConfigElement
{
	// Definition map type -- for quick lookups
	private Map defsMap;

	// List of grouping / definitions
	protected List defsList;

	// True if modified since object was constructed from XML
	private boolean modified;

	// Static Class Methods/Variables/Utility Methods
	final static private char TOKEN_DELIM = '~';

	// Allowed value types, indexed by type
	private static final boolean[] ALLOWED_DEF_TYPES =
	{
		true,
		true,
		true,
		true,
		true,
		true,
		false,
		false,
		true,
		true,
		true,
		true,
		false,
	};

	/**
	 * Defaults to the shared static table, so writing into its elements would change it for every
	 * instance. checkAllowedType reads this field, not the constant.
	 */
	boolean[] allowedDefTypes = ALLOWED_DEF_TYPES;

	// Markers wrapping a value name when text is replaced by value references
	private static final String REF_TOKEN_START = "&^%$#(";
	/**
	 * getReplacementString wraps a value name between REF_TOKEN_START and this marker, and
	 * applyTextNode splits the text again on the same pair.
	 */
	private static final String REF_TOKEN_END = ")";

	public static GCDefinitions construct(byte[] binaryMetadata, String baseURI)
		throws GCVException
	{
		return construct(binaryMetadata, new GCDefinitions(), baseURI);
	}

	protected static GCDefinitions construct(byte[] binaryMetadata, 
		GCDefinitions definitions, String baseURI)
		throws GCVException
	{
		XMLParser parser = XMLParserFactory.newParser();
		// A malformed base URI is ignored, and parsing goes on without a context URI.
		if(baseURI != null)
		{
			try
			{
				parser.setContextURI(baseURI);
			}
			catch(MalformedURLException mue){}
		}

		Document document = parser.parse(new ByteArrayInputStream(binaryMetadata));
		// Parse errors become exception 24 carrying the parser's message text, so no partial
		// definitions are built.
		if(parser.anyErrors())
			throw new GCVXmlParseException(GCVException.ERR_BAD_XML,
				new Object[]{parser.getErrorMsgString()});
		if(document instanceof NodeImpl)
			((NodeImpl)document).setBaseURI(baseURI);
		return construct(document, definitions);
	}

	public static GCDefinitions construct(Document document)
		throws GCVException
	{
		return construct(document, new GCDefinitions());
	}

	public static GCDefinitions construct(org.w3c.dom.Node parent)
		throws GCVException
	{
		return construct(parent, new GCDefinitions());
	}

	protected static GCDefinitions construct(org.w3c.dom.Node parent, 
		GCDefinitions definitions) throws GCVException
	{
		Document document = parent.getOwnerDocument();
		// getOwnerDocument returns null only for a Document, so parent must then be the Document
		// itself; any other node would fail the cast.
		if(document == null)
		{
			document = (Document)parent;
		}

		// Find configuration-values
		Element configValues = null;

		// Only the first direct child named configuration-values with no namespace is used; later
		// ones are ignored.
		for(org.w3c.dom.Node node = parent.getFirstChild();
			node != null && configValues == null;
			node = node.getNextSibling())
		{
			if(node.getNodeType() == Node.ELEMENT_NODE &&
				node.getNamespaceURI() == null &&
				node.getLocalName().equals("configuration-values"))
			{
				configValues = (Element)node;
			}
		}
		if(configValues == null)
			throw new GCVXmlParseException(GCVException.ERR_MISSING_DOCUMENT_ELEMENT, configValues);

		// Look for definitions element
		NodeList list = configValues.getElementsByTagNameNS(null, "definitions");
		if(list.getLength() == 0)
			throw new GCVXmlParseException(GCVException.ERR_MISSING_DEFINITIONS_ELEMENT, configValues);
		if(list.getLength() > 1)
			throw new GCVXmlParseException(GCVException.ERR_MULTIPLE_DEFINITIONS_ELEMENT, configValues);

		return construct0((org.w3c.dom.Element)list.item(0), definitions);
	}

	protected static GCDefinitions construct0(Element element,
		GCDefinitions definitions)
		throws GCVException
	{
		// Only direct child elements are read. Unknown element names are skipped, except
		// subordinates, which is rejected.
		for(org.w3c.dom.Node node = element.getFirstChild(); node != null;
			node = node.getNextSibling())
		{
			if(node.getNodeType() == Node.ELEMENT_NODE)
			{
				String tagName = ((Element)node).getTagName();
				if(tagName.equals("definition") || tagName.equals("header") ||
					tagName.equals("group") || tagName.equals("gcv-ref"))
				{
					GCValue value = GCValue.construct((Element)node, definitions);
					definitions.appendValue(value);
				}
				else
				{
					if(tagName.equals("subordinates"))
						throw new GCVXmlParseException(GCVException.ERR_SUBORDINATE_NOT_ALLOWED, node);
				}
			}
		}
		// appendValue sets modified, so it is cleared here; a freshly loaded set reports
		// unmodified until it is changed.
		definitions.modified = false;
		return definitions;
	}

	/**
	 * Create an empty definitions object
	 */
	public GCDefinitions()
	{
		defsMap = new HashMap();
		defsList = new LinkedList();
		// A new empty set counts as modified, unlike one filled by construct.
		this.modified = true;
	}

	/**
	 * Returns true if this object has been modified.
	 *
	 * @return true if the object has been modified.
	 * 
	 * @see #resetModified()
	 */
	public boolean hasBeenModified()
	{
		if(modified){
			return true;
		}
		// Children are checked through the deep iterator, so only the values it yields are
		// consulted; headers and the group objects themselves are not.
		for(Iterator i = iterator();i.hasNext();)
		{
			if(((GCValue)i.next()).hasBeenModified()){
				return true;
			}
		}
		return false;
	}

	/**
	 * Resets the state of the modified flag.
	 * 
	 * @see #hasBeenModified()
	 */
	public void resetModified()
	{
		modified = false;
		for(Iterator i = iterator();i.hasNext();)
		{
			((GCValue)i.next()).resetModified();
		}
	}

	/**
	 * Retrieve the XML document representing this definitions object.
	 * 
	 * @return Document representing this definitions object.
	 */
	public Document toXml()
		throws GCVException
	{
		Document document = DocumentFactory.newDocument();
		toXML(document);
		return document;
	}

	/**
	 * Create the XML elements needed to declare this definitions object
	 * and append them to the specified parent node.
	 * @param parent
	 */
	public Element toXML(org.w3c.dom.Node parent)
	{
		// This method declares no checked exceptions, so a GCVException from a value is rethrown
		// as IllegalStateException with the original as its cause.
		try
		{
			Document document = parent.getOwnerDocument();
			if(document == null)
				document = (Document)parent;

			// Output always nests definitions inside a new configuration-values element, which is
			// the layout construct looks for.
			org.w3c.dom.Element configValues = document.createElementNS(null, "configuration-values");
			parent.appendChild(configValues);

			org.w3c.dom.Element defs = document.createElementNS(null, "definitions");
			configValues.appendChild(defs);

			// Walks the top-level list in order, including headers and groups, so the document
			// keeps the insertion order.
			for(Iterator i = defsList.iterator();i.hasNext();)
			{
				((GCValue)i.next()).toXml(defs);
			}
			return configValues;
		}
		catch(GCVException gcve)
		{
			IllegalStateException ise = new IllegalStateException("Error construct XML for GCDefinition");
			ise.initCause(gcve);
			throw ise;
		}
	}

	/**
	 * Retrieves the serialized bytes representing this definitions object.
	 * 
	 * @return byte[] representing this definitions object.
	 */
	public byte[] toBytes()
		throws GCVException, IOException
	{
		Document document = toXml();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		DOMWriter domWriter = new DOMWriter(document, os, "UTF-8");
		domWriter.setWriteDeclaration(true);
		domWriter.setIndent(true);
		domWriter.write();
		os.close();
		return os.toByteArray();
	}

	/**
	 * Returns the GCValue with the given name. Note that this method only
	 * returns GCValues names that actually exist in this set of definitions.
	 * 
	 * @param name Name of the value to retrieve.
	 * @return GCValue with the given name.
	 * 
	 * @see #appendValue(com.novell.nds.dirxml.engine.gcv.GCValue)
	 */
	public GCValue getValue(String name)
	{
		return (GCValue)defsMap.get(name);
	}

	/**
	 * Append a new value.
	 * @param value The value to insert.
	 * @throws a GCVArgumentException
	 *
	 * @see #getValue(java.lang.String)
	 * @see #insertValue(com.novell.nds.dirxml.engine.gcv.GCValue,java.lang.String)
	 * @see #insertValue(com.novell.nds.dirxml.engine.gcv.GCValue,com.novell.nds.dirxml.engine.gcv.GCValue)
	 * @see #removeValue(java.lang.String)
	 * @see #removeValue(com.novell.nds.dirxml.engine.gcv.GCValue)
	 */
	public void appendValue(GCValue value)
		throws GCVArgumentException
	{
		insertValue(value, (GCValue)null);
	}

	/**
	 * Insert a new value.
	 * @param newValue The value to insert.
	 * @param insertionPoint Name of an existing top level value; the new value
	 * is inserted before it.
	 * @throws a GCVArgumentException if no such value exists.
	 * 
	 * @see #getValue(java.lang.String)
	 * @see #appendValue(com.novell.nds.dirxml.engine.gcv.GCValue)
	 * @see #insertValue(com.novell.nds.dirxml.engine.gcv.GCValue,com.novell.nds.dirxml.engine.gcv.GCValue)
	 * @see #removeValue(java.lang.String)
	 * @see #removeValue(com.novell.nds.dirxml.engine.gcv.GCValue)
	 */
	public void insertValue(GCValue newValue, String insertionPoint)
		throws GCVArgumentException
	{
		// addName can register a name without adding to the list, so a map hit alone does not
		// prove a top-level entry; the list check requires one.
		GCValue iValue = (GCValue)defsMap.get(insertionPoint);
		if(iValue == null || !defsList.contains(iValue))
			throw new GCVArgumentException(GCVException.ERR_INSERTION_POINT_NOT_FOUND);
		insertValue(newValue, iValue);
	}

	/**
	 * Insert a new value.
	 * @param newValue The value to insert.
	 * @param insertionPoint Value to insert the new value before. If
	 * insertionPoint is null, then the new value will be appended
	 * @throws a GCVArgumentException
	 * 
	 * @see #getValue(java.lang.String)
	 * @see #appendValue(com.novell.nds.dirxml.engine.gcv.GCValue)
	 * @see #insertValue(com.novell.nds.dirxml.engine.gcv.GCValue,java.lang.String)
	 * @see #removeValue(java.lang.String)
	 * @see #removeValue(com.novell.nds.dirxml.engine.gcv.GCValue)
	 */
	public void insertValue(GCValue newValue, GCValue insertionPoint)
		throws GCVArgumentException
	{
		// Duplicates are rejected before the list changes, so a failed insert leaves the list and
		// map as they were. Values with a null or empty name never enter the map, so they are
		// never rejected as duplicates.
		if(defsMap.containsKey(newValue.getName()))
			throw new GCVArgumentException(GCVException.ERR_DUPLICATE_VALUE_NAME, newValue);

		if(insertionPoint != null)
		{
			int index = defsList.indexOf(insertionPoint);
			if(index == -1)
				throw new GCVArgumentException(GCVException.ERR_INSERTION_POINT_NOT_FOUND);
			defsList.add(index, newValue);
		}
		else
		{
			defsList.add(newValue);
		}
		addName(newValue);
		modified = true;
	}

	/**
	 * Removes the value with the given name from the definitions.
	 * @param name Name to match against the value(s) being removed.
	 * @return Returns true if a value got removed.
	 *
	 * @see #getValue(java.lang.String)
	 * @see #appendValue(com.novell.nds.dirxml.engine.gcv.GCValue)
	 * @see #insertValue(com.novell.nds.dirxml.engine.gcv.GCValue,java.lang.String)
	 * @see #insertValue(com.novell.nds.dirxml.engine.gcv.GCValue,com.novell.nds.dirxml.engine.gcv.GCValue)
	 * @see #removeValue(com.novell.nds.dirxml.engine.gcv.GCValue)
	 */
	public boolean removeValue(String name)
	{
		GCValue value = (GCValue)defsMap.get(name);
		if(value == null || !defsList.remove(value))
			return false;

		removeName(value);
		modified = true;
		return true;
	}

	/**
	 * Removes the value from the definitions.
	 * @param value value to remove.
	 * @return Returns true if a value got removed.
	 *
	 * @see #getValue(java.lang.String)
	 * @see #appendValue(com.novell.nds.dirxml.engine.gcv.GCValue)
	 * @see #insertValue(com.novell.nds.dirxml.engine.gcv.GCValue,java.lang.String)
	 * @see #insertValue(com.novell.nds.dirxml.engine.gcv.GCValue,com.novell.nds.dirxml.engine.gcv.GCValue)
	 * @see #removeValue(java.lang.String)
	 */

	public boolean removeValue(GCValue value)
	{
		// A value that is not a top-level entry (one inside a group) keeps its name registered.
		if(defsList.remove(value))
		{
			removeName(value);
			modified = true;
			return true;
		}
		return false;
	}

	/**
	 * Retrieve an iterator for this set of definitions. The iterator does a
	 * deep traversal: headers are skipped and GCParent values are replaced by
	 * their children.
	 * 
	 * @return Iterator object a traversal of the defintions.
	 */
	public Iterator iterator()
	{
		return new DeepGCVIterator();
	}

	/**
	 * Retrieve an iterator for this set of definitions. The iterator will have
	 * a shallow traversal of all top level objects (GCValue).
	 * 
	 * @return Iterator object a shallow traversal of the defintions.
	 */
	public Iterator shallowIterator()
	{
		return new ValueIterator();
	}

	/**
	 * Applies this set of definitions to a single string.
	 * 
	 * @param target single string to modify.
	 * @return Returns true if the string was modified.
	 */
	public boolean apply(String[] target)
		throws GCValueNotFoundException
	{
		int delimIndex;
		// Fewer than two delimiters cannot form a ~name~ pair or a ~~ escape, so the string is
		// left alone without a full scan. Only target[0] is read and replaced.
		if((delimIndex = target[0].indexOf(TOKEN_DELIM)) != -1)
		{
			// There is a delimeter
			if(target[0].indexOf(TOKEN_DELIM, delimIndex+1) == -1)
				// Just one, must be the start, so do nothing
				return false;
		}
		else
		{
			// no delimeters, so no change
			return false;
		}
		// Plain strings never use references; names are replaced by the value text.
		String modifiedData = getReplacementString(null, target[0], false);
		if(modifiedData != null)
		{
			target[0] = modifiedData;
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Applies a set of definitions to the supplied node, its following
	 * siblings and all their descendants (attributes, text nodes and
	 * processing instructions).
	 * 
	 * @param target first node to change.
	 * @return Returns true if a node was modified.
	 */
	public boolean apply(org.w3c.dom.Node target)
		throws GCValueNotFoundException
	{
		boolean modified = false;
		while(target != null)
		{
			// Captured first because applyTextNode may remove target from its parent, after which
			// it no longer leads to its siblings. Nodes inserted in its place go before it, so
			// they are not visited again.
			org.w3c.dom.Node next = target.getNextSibling();
			switch(target.getNodeType())
			{
				case org.w3c.dom.Node.ELEMENT_NODE:
					modified = applyElement((org.w3c.dom.Element)target) || modified;
					break;

				case org.w3c.dom.Node.TEXT_NODE:
					modified = applyTextNode((org.w3c.dom.Text)target) || modified;	
					break;

				case org.w3c.dom.Node.PROCESSING_INSTRUCTION_NODE:
					modified = applyProcessingInstruction((org.w3c.dom.ProcessingInstruction)target) || modified;
					break;

				default:
					break;

			}
			// Children are handled after the node itself; the recursive call also covers each
			// child's following siblings.
			if(target.hasChildNodes())
				modified = apply(target.getFirstChild()) || modified;
			target = next;
		}
		return modified;
	}

	/**
	 * Applies this set of definitions to every attribute in the Element.
	 * 
	 * @param element element to modify.
	 * @return Returns true if the element was modified.
	 */
	private boolean applyElement(org.w3c.dom.Element element)
		throws GCValueNotFoundException
	{
		boolean modified = false;
		NamedNodeMap attrs = element.getAttributes();
		int i = 0;
		Attr attr;
		// item returns null past the last index, which ends the loop; setting a value does not
		// change the attribute count.
		while((attr = (Attr)attrs.item(i++)) != null)
		{
			String data = attr.getValue();
			int delimIndex;
			if((delimIndex = data.indexOf(TOKEN_DELIM)) != -1)
			{
				// There is a delimeter
				if(data.indexOf(TOKEN_DELIM, delimIndex+1) == -1)
					// Just one, must be the start, so do nothing
					continue;
			}
			else
			{
				// no delimeters, so no change
				continue;
			}
			String modifiedData = getReplacementString(attr, data, false);
			if(modifiedData != null)
			{
				modified = true;
				attr.setValue(modifiedData);
			}
		}
		return modified;
	}

	/**
	 * Applies this set of definitions to a single TextNode.
	 * 
	 * @param text text node to modify.
	 * @return Returns true if the TextNode was modified.
	 */
	private boolean applyTextNode(org.w3c.dom.Text text)
		throws GCValueNotFoundException
	{
		String data = text.getData();
		int delimIndex;
		if((delimIndex = data.indexOf(TOKEN_DELIM)) != -1)
		{
			// There is a delimeter
			if(data.indexOf(TOKEN_DELIM, delimIndex+1) == -1)
				// Just one, must be the start, so do nothing
				return false;
		}
		else
		{
			// no delimeters, so no change
			return false;
		}
		// References are used only for text directly under an element, because only there can the
		// text be replaced by a fragment holding element content.
		boolean useRef = text.getParentNode() != null &&
			text.getParentNode().getNodeType() == org.w3c.dom.Node.ELEMENT_NODE;
		String modifiedData = getReplacementString(text, data, useRef);
		if(modifiedData != null)
		{
			int i;
			// Markers can appear only when useRef is set. For "a~x~b", the fragment becomes the
			// text "a", the XML value of x, then the text "b".
			if(useRef && (i = modifiedData.indexOf(REF_TOKEN_START)) != -1)
			{
				Document doc = text.getOwnerDocument();
				DocumentFragment frag = doc.createDocumentFragment();
				// Convert data into document fragment
				int last = 0;
				do
				{
					// Text between markers becomes text nodes; empty stretches are skipped.
					if(i > last)
						frag.appendChild(doc.createTextNode(modifiedData.substring(last, i)));
					i += REF_TOKEN_START.length();
					int nameEnd = modifiedData.indexOf(REF_TOKEN_END, i);
					if(nameEnd != -1)
					{
						String gcvName = modifiedData.substring(i, nameEnd);
						GCValue value = getValue(gcvName);
						// A name with no value contributes nothing to the fragment.
						if(value != null)
							frag.appendChild(value.getXMLValue(doc));
					}
					i = nameEnd+1;
					last = i;
					if(i < modifiedData.length())
						i = modifiedData.indexOf(REF_TOKEN_START, i);
					else
						i = -1;
				}
				while(i != -1);
				if(last < modifiedData.length())
					frag.appendChild(doc.createTextNode(modifiedData.substring(last)));

				// Replace text with document fragment
				org.w3c.dom.Node child = frag.getFirstChild();
				org.w3c.dom.Node parent = text.getParentNode();
				while(child != null)
				{
					org.w3c.dom.Node next = child.getNextSibling();
					// Fragment children go in before the text node in their original order; the
					// text node is then removed, and normalize merges adjacent text nodes left by
					// the split.
					parent.insertBefore(child, text);
					child = next;
				}
				parent.removeChild(text);
				parent.normalize();
			}
			else
			{
				text.setData(modifiedData);
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Applies this set of definitions to a single ProcessingInstruction.
	 * 
	 * @param pi pi node to modify.
	 * @return Returns true if the ProcessingInstruction was modified.
	 */
	private boolean applyProcessingInstruction(org.w3c.dom.ProcessingInstruction pi)
		throws GCValueNotFoundException
	{
		String data = pi.getData();
		int delimIndex;
		if((delimIndex = data.indexOf(TOKEN_DELIM)) != -1)
		{
			// There is a delimeter
			if(data.indexOf(TOKEN_DELIM, delimIndex+1) == -1)
				// Just one, must be the start, so do nothing
				return false;
		}
		else
		{
			// no delimeters, so no change
			return false;
		}
		String modifiedData = getReplacementString(pi, data, false);
		if(modifiedData != null)
		{
			pi.setData(modifiedData);
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Helper method to apply current definitions to a string.
	 * 
	 * @param node The parent node of the string being processed.
	 * @param data String to modify.
	 * @param useRef Denotes whether or not the return string should use values or references
	 * to the values.
	 * @return Returns the newly constructed string, and null if the string was
	 * not modified.
	 */
	private String getReplacementString(org.w3c.dom.Node node, String data, boolean useRef)
		throws GCValueNotFoundException
	{
		boolean modified = false;
		// estimate new string size ( 64 chars for new value )
		StringBuffer sb = new StringBuffer(data.length()+64);
		char[] chars = data.toCharArray();
		int startDelim = -1;
		int start = 0;	// index of first character not yet appended
		// Characters before start have been handled. startDelim holds the index of an open ~, or
		// -1 when no name is open.
		for(int i = 0;i < chars.length;)
		{
			while(i < chars.length && chars[i] != TOKEN_DELIM)
				i++;
			if(i >= chars.length)
			{
				// reached end of characters -- append anything up to here
				sb.append(chars, start, chars.length-start);
				continue;
			}
			// A ~~ pair is an escape only outside a name: "50~~" becomes "50~". Inside a name, the
			// first ~ closes it instead.
			if(i < chars.length-1 && startDelim == -1 && chars[i+1] == TOKEN_DELIM)
			{
				// got two together, so append a single delim starting after
				// the next delim
				sb.append(chars, start, i-start);
				sb.append(TOKEN_DELIM);
				i += 2;
				start = i;
				modified = true;
				continue;
			}
			if(startDelim == -1)
			{
				// this must be the starting token
				// if this is the last char, keep it as a literal
				if(i == chars.length-1)
				{
					sb.append(chars, start, i-start);
					sb.append(TOKEN_DELIM);
					i++;
					continue;
				}
				// append upto here
				sb.append(chars, start, i-start);
				startDelim = i;
				// start stays on the opening ~, so if no closing ~ follows, the end-of-data append
				// copies the ~ and the partial name unchanged.
				start = i;
				i++;
				continue;
			}
			else
			{
				// end token, found value name, look it up
				String valName = new String(chars, startDelim+1, i-startDelim-1);
				GCValue value = getValue(valName);
				if(value == null)
					throw new GCValueNotFoundException(valName, node);
				if(!useRef)
					sb.append(value.getValue());
				else
				{
					sb.append(REF_TOKEN_START);
					sb.append(value.getName());
					sb.append(REF_TOKEN_END);
				}
				i++;
				startDelim = -1;
				start = i;
				modified = true;
				continue;
			}
		}
		// A null return, not the original string, signals that nothing changed, for example when
		// the only ~ is never closed.
		return modified ? sb.toString() : null;
	}

	/**
	 * Merge any GCValue objects that are not defined in this set of
	 * definitions with this set.
	 * 
	 * @param other other defintions to merge with this set.
	 */
	public void merge(GCDefinitions other)
	{
		// other.iterator() is deep, so group children are appended one by one at top level and
		// headers are not merged. The same GCValue objects end up shared by both sets.
		for(Iterator i = other.iterator();i.hasNext();)
		{
			GCValue value = (GCValue)i.next();
			if(defsMap.containsKey(value.getName()) == false)
				try
				{
					appendValue(value);
				}
				catch(GCVException gcv)
				{
					// cannot happen
				}
		}
	}

	/**
	 * Localizes prompting strings.
	 * 
	 * @param messageSource Localized message source for prompt localization.
	 */
	public void localize(LocalizedMessageSource messageSource)
	{
		for(Iterator i = iterator();i.hasNext();)
			((GCValue)i.next()).localize(messageSource);
	}
	
	/**
	 * A negative type, or one past the end of the table, returns false instead of throwing.
	 */
	public boolean checkAllowedType(int type)
	{
		try{
			return allowedDefTypes[type];
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			return false;
		}
	}
	
	// ******************** Private Classes *******************************

	private class ValueIterator implements Iterator
	{
		private Iterator listIt;
		private String lastValue = null;

		ValueIterator()
		{
			listIt = defsList.iterator();
		}

		public boolean hasNext()
		{
			return listIt.hasNext();
		}

		public Object next()
			throws NoSuchElementException
		{
			GCValue value = (GCValue)listIt.next();
			lastValue = value.getName();
			return value;
		}

		public void remove()
			throws UnsupportedOperationException, IllegalStateException
		{
			// Removes from both list and map; the map entry is found by the name saved in next.
			listIt.remove();
			if(defsMap.remove(lastValue) != null)
				modified = true;
			lastValue = null;
		}
	}

	private class DeepGCVIterator implements Iterator
	{
		private Iterator listIt;
		private Iterator childIt = null;
		private GCValue peekAhead = null;
		private GCValue lastValue = null;

		DeepGCVIterator()
		{
			listIt = defsList.iterator();
		}

		/**
		 * May advance the list and hold the next top-level value in peekAhead, so next returns it
		 * without reading again.
		 */
		public boolean hasNext()
		{
			if((childIt != null && childIt.hasNext()) || peekAhead != null)
				return true;

			childIt = null;
			while(listIt.hasNext())
			{
				peekAhead = (GCValue)listIt.next();
				// Skip headers
				if(!(peekAhead instanceof GCHeader))
					break;
				peekAhead = null;
			}
			if(peekAhead != null)
			{
				// If this is a group, then create it's iterator
				if(peekAhead instanceof com.novell.nds.dirxml.engine.gcv.GCParent)
				{
					childIt = ((com.novell.nds.dirxml.engine.gcv.GCParent)peekAhead).iterator();
					peekAhead = null;
					if(childIt.hasNext())
						return true;
					return hasNext();
				}
				return true;
			}
			else
				return false;
		}

		public Object next()
			throws NoSuchElementException
		{
			// lastValue is set only for top-level values. For a value from a group it stays null,
			// so remove delegates to that group's iterator.
			lastValue = null;
			if(childIt != null && childIt.hasNext())
			{
				return childIt.next();
			}
			childIt = null;
			if(peekAhead != null)
			{
				lastValue = peekAhead;
				peekAhead = null;
				return lastValue;
			}
			GCValue value;
			while((value = (GCValue)listIt.next()) instanceof GCHeader);
			if(value instanceof com.novell.nds.dirxml.engine.gcv.GCParent)
			{
				childIt = ((com.novell.nds.dirxml.engine.gcv.GCParent)value).iterator();
				if(childIt.hasNext())
					return childIt.next();
				return next();
			}
			else
			{
				lastValue = value;
				return value;
			}
		}

		public void remove()
			throws UnsupportedOperationException, IllegalStateException
		{
			if(lastValue != null)
			{
				listIt.remove();
				if(defsMap.remove(lastValue.getName()) != null)
					modified = true;
				lastValue = null;
			}
			else
			{
				if(childIt == null)
					throw new IllegalStateException();
				childIt.remove();
				modified = true;
			}
		}

	}

	/**
	 * Adds the GCValue to the definitions map. Values with an empty name are not
	 * added, and if a GCValue already exist with the name, it throws an exception.
	 * 
	 * @param newValue GCValue to insert into the map.
	 * @throws a GCVArgumentException
	 */	
	void addName(GCValue newValue)
		throws GCVArgumentException
	{
		String name = newValue.getName();
		// Unnamed values are never mapped, so getValue and ~name~ references cannot reach them.
		if(name != null && name.length() > 0)
		{
			if(defsMap.containsKey(newValue.getName()))
				throw new GCVArgumentException(GCVException.ERR_DUPLICATE_VALUE_NAME, newValue);			
			defsMap.put(name, newValue);
			modified = true;
		}
	}
	
	/**
	 * Removes the GCValue from the definitions map if it exist.
	 * 
	 * @param oldValue GCValue to remove from the map, if found.
	 */	
	void removeName(GCValue oldValue)
	{
		String name = oldValue.getName();
		if(name != null && name.length() > 0)
		{
			if(defsMap.remove(name)!= null)
				modified = true;			
		}
	}



}
