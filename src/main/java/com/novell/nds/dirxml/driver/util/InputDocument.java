package com.novell.nds.dirxml.driver.util;

import com.novell.xml.dom.DocumentFactory;
import com.novell.xsl.util.Util;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Builds and reads an nds/input XML document. Builder calls follow a current-element protocol: an
 * entry method sets entryElement, each Begin method opens a child and its End method clears it.
 * Calls made while the expected element is not open are ignored by some methods, while others use
 * the field directly and need it set.
 */
public class InputDocument extends CommonDocument
{
	private Element subscriberStateElement;
	private Element publisherStateElement;
	private Element driverStateElement;
	private Element entryElement;
	private Element addAttrElement;	
	private Element localAddAttrElement;
	private Element modifyAttrElement;
	private Element localModifyAttrElement;
	private Element removeValueElement;
	private Element addValueElement;
	private String sAttrSyntax;
	private Element valueElement;
	private Element structuredValueElement;
	
	/**
	* Returns the first Child element of the given <font>Element</font>. Non-Element nodes
	* will not be considered.
	*
	* @param: A <code>Element</code> object.
	*
	* @return: The first Child <code>Element</code> object in the given <code>Element</code>
	* Returns null, if not found.
	*/
	public static Element getFirstChildElement(Element element) {

		// element must be non-null. Text, comment and other non-element children are skipped, so
		// whitespace before the first child element does not matter.
		NodeList elements = element.getChildNodes();

		if (elements == null) {
			return null;
		}

		int noOfElements = elements.getLength();
		for (int i = 0; i < noOfElements; i++) {
			short nodeType = elements.item(i).getNodeType();
			if (nodeType == Node.ELEMENT_NODE) {
				return ((Element)elements.item(i));
			}
		}
		return null;
	}	
	
	/**
	 * Builds an nds root carrying ndsversion and dtdversion, with a single input child. The
	 * builder methods below append to that input through directionElement.
	 */
	public InputDocument() {
		doc = DocumentFactory.newDocument();
        // Create the nds and input document nodes
        ndsElement = doc.createElement("nds");
		doc.appendChild(ndsElement);
		ndsElement.setAttribute("ndsversion", "8.x");
		ndsElement.setAttribute("dtdversion","2.0");
        directionElement = doc.createElement("input");
        directionTag = "input";
        ndsElement.appendChild(directionElement);
	}

	/**
	 * This constructor only stores the document; the read methods query it by tag name.
	 */
	public InputDocument(Document doc) {
		this.doc = doc;
	}

	/**
	* Returns the src-dn of the first init-params element, or null if there is none.
	*/
	public String getDriverDN() {
 
		// Searches the whole document and uses the first init-params in document order.
		NodeList elements = doc.getElementsByTagName("init-params");
 		if (elements == null) {return null;}
 
		if(elements.getLength() < 1) {return null;}
		Element element = (Element) elements.item(0);
		if(element == null) {return null;}
 
		String dn = element.getAttribute("src-dn");
		// DOM getAttribute returns an empty string for a missing attribute, so a missing and an
		// empty src-dn both give null.
		if(dn.compareTo("") == 0){return null;}
 
		return dn; 
	}
 
	/**
	* Returns the part of the driver DN after the last backslash, or null.
	*/
	public String getDriverRDN() {
 
		String dn = getDriverDN();
		if(dn == null) {return null;}
 
		// Example: the DN \T\O\drv gives drv. A DN without any backslash gives null, not the whole
		// DN.
		int lastSlash = dn.lastIndexOf('\\');
		if(lastSlash == -1) {return null;}
 
		return dn.substring(lastSlash + 1, dn.length());
	}

	public DSEntry getDSEntryInfo() {

		// Uses the first input element anywhere in the document; the entry is built from its first
		// element child.
		NodeList elements = doc.getElementsByTagName("input");
		if(elements == null) {return null;}
		Element element = (Element) elements.item(0);
		if (element == null) {return null;}
		element = getFirstChildElement(element);
		if(element == null){ return null;}
 
		return new DSEntry(element);
 
	}

	/**
	 * Same lookup as getDSEntryInfo.
	 */
	public DSEntry getFirstDSEntry() {

		NodeList elements = doc.getElementsByTagName("input");
		if (elements == null) {return null;}
		Element element = (Element) elements.item(0);
		if(element == null){return null;}
		element = getFirstChildElement(element);
		if(element == null){return null;}
 
		return new DSEntry(element);
	}
	public Vector getDSEntries() {
 
		NodeList elements = doc.getElementsByTagName("input");
		if(elements == null) {return null;}
		Element element = (Element) elements.item(0);
		if(element == null) {return null;}
		elements = element.getChildNodes();
		if (elements == null) {return null;}

		   
		int noOfElements = elements.getLength();

		// The capacity counts all child nodes, text included, but only element children become
		// entries. An input with no element children gives an empty Vector.
		Vector vecDSEntries = new Vector(noOfElements);
		for(int i=0; i< noOfElements; i++) {
			short nodeType = elements.item(i).getNodeType();
			if (nodeType == Node.ELEMENT_NODE) {
				element = (Element) elements.item(i);
				vecDSEntries.addElement(new DSEntry(element));
			}
		}
		return vecDSEntries;
	}

	public AuthenticationInfo getAuthenticationInfo() {
		// Only the first authentication-info in the document is read.
		NodeList elements = doc.getElementsByTagName("authentication-info");
		if (elements == null) {return null;}
		if(elements.getLength() == 0) {return null;}
		Element element = (Element) elements.item(0);
		if(element == null) {return null;}
		elements = element.getChildNodes();
		if(elements == null) {return null;}

		int noOfEntries = elements.getLength();
		AuthenticationInfo ai = new AuthenticationInfo();
		for(int i = 0; i < noOfEntries; i++) {
			short nodeType = elements.item(i).getNodeType();
			if(nodeType == Node.ELEMENT_NODE) {
				element = (Element) elements.item(i);
				String sTagName = element.getTagName();
				// Tag names match case-insensitively. The first child must be a Text node or
				// absent. An empty element leaves the field unset, and a repeated tag overwrites
				// the earlier value.
				if(sTagName.equalsIgnoreCase("server")) {
					Text t = (Text)element.getFirstChild();
					if(t != null) {
						ai.setServerName(t.getData());
					}
				}
				else if(sTagName.equalsIgnoreCase("user")) {
					Text t = (Text)element.getFirstChild();
					if(t != null) {
						ai.setUserName(t.getData());
					}
				}
				else if(sTagName.equalsIgnoreCase("password")) {
					Text t = (Text)element.getFirstChild();
					if(t != null) {
						ai.setPassword(t.getData());
					}
				}
			}
		}
 
		return ai;
	}

	/**
	 * Returns null when there is no allow-class element at all.
	 */
	public Vector getDriverFilter() {
		NodeList elements = doc.getElementsByTagName("allow-class");
		if(elements == null) {return null;}
		int noOfFilters = elements.getLength();
		if(noOfFilters == 0) {return null;}
		Vector vecDriverFilter = new Vector(noOfFilters);
		NodeList allowAttrs;

		for(int i = 0; i < noOfFilters; i++) {
			Element element = (Element) elements.item(i);
			String sClassName = element.getAttribute("class-name");
			// An allow-class without a class-name ends the scan: it and every later allow-class
			// are left out. The result can therefore be empty but not null.
			if((sClassName == null) || (sClassName.equals(""))) {
				break;
			}
			DriverFilter df = new DriverFilter(sClassName);
			allowAttrs = element.getChildNodes();
			if(allowAttrs == null) {
				break;
			}
			int noOfAllowAttrs = allowAttrs.getLength();
			for(int j = 0; j < noOfAllowAttrs; j++) {
				short nodeType = allowAttrs.item(j).getNodeType();
				// Every element child counts as an allowed attribute, whatever its tag. Children
				// with an empty attr-name are skipped.
				if(nodeType == Node.ELEMENT_NODE) {
					element = (Element)allowAttrs.item(j);
					String sAttrName = element.getAttribute("attr-name");
					if((sAttrName != null) && !(sAttrName.equals(""))) {
						df.addAllowAttr(sAttrName);
					}
				}
			}
			vecDriverFilter.addElement(df);
		}
		return vecDriverFilter;
	}

	/**
	 * Parses the same way as getDriverFilter, but keys the filters by class name.
	 */
	public Hashtable getFilterInHashtable() {
		NodeList elements = doc.getElementsByTagName("allow-class");
		if(elements == null) {return null;}
		int noOfFilters = elements.getLength();
		if(noOfFilters == 0) {return null;}
		Hashtable ht = new Hashtable(noOfFilters);
		NodeList allowAttrs;
		for(int i = 0; i < noOfFilters; i++) {
			Element element = (Element) elements.item(i);
			String sClassName = element.getAttribute("class-name");
			if((sClassName == null) || (sClassName.equals(""))) { 
				break;
			}
			DriverFilter df = new DriverFilter(sClassName);
			allowAttrs = element.getChildNodes();
			if(allowAttrs == null) {
				break;
			}
			int noOfAllowAttrs = allowAttrs.getLength();
			for(int j = 0; j < noOfAllowAttrs; j++) {
				short nodeType = allowAttrs.item(j).getNodeType();
				if(nodeType == Node.ELEMENT_NODE) {
					element = (Element)allowAttrs.item(j);
					String sAttrName = element.getAttribute("attr-name");
					if((sAttrName != null) && !(sAttrName.equals(""))) {
						df.addAllowAttr(sAttrName);
					}
				}
			}
			// A repeated class-name replaces the earlier filter for that class.
			ht.put(sClassName, df);
		}
		return ht;
	}


	public Hashtable getCustomParameters(String sParamTag)
	{
		NodeList elements = doc.getElementsByTagName(sParamTag);
		if( elements == null) {
			return null;
		}
		// Only the first element with the given tag is used
		int noOfElements = elements.getLength();
		if( noOfElements == 0) {
			return null;
		}

		Element element = (Element) elements.item(0);
		elements = element.getChildNodes();
		if( elements == null) {
			return null;
		}
		noOfElements = elements.getLength();
		// Returns null when the first matching element has no child nodes at all. Only element
		// children are stored, so an element holding just whitespace text gives an empty table
		// instead.
		if( noOfElements == 0) {
			return null;
		}

		Hashtable ht = new Hashtable( noOfElements);
		for(int i=0; i<noOfElements; i++)
		{
			short nodeType = elements.item(i).getNodeType();
			if (nodeType == Node.ELEMENT_NODE) {

				element = (Element) elements.item(i);
				Node t = element.getFirstChild();
				// Hashtable.put throws NullPointerException for a null value, so a child whose
				// value is null, or whose value lookup throws it, is skipped instead of failing
				// the whole read. A repeated child tag keeps only the last value.
				try {
					ht.put( element.getTagName(), Util.getXSLStringValue(element));
				}
				catch(NullPointerException npe) {
				}
			}
		}
		return ht;
	}
    
    public Hashtable getDriverOptionParameters()
    {
        return getCustomParameters( "driver-options");                  
    }
    
    public Hashtable getSubscriberOptionParameters()
    {
        return getCustomParameters( "subscriber-options");
    }
    
    public Hashtable getPublisherOptionParameters()
    {
        return getCustomParameters( "publisher-options");
    }
    
    public Hashtable getDriverStateParameters()
    {
        return getCustomParameters( "driver-state");
    }
    
    public Hashtable getSubscriberStateParameters()
    {
        return getCustomParameters( "subscriber-state");
    }
    
    public Hashtable getPublisherStateParameters()
    {
        return getCustomParameters( "publisher-state");
    }	
	
    /**
     * Each call appends a new init-params under input. Starting subscriber, publisher and driver
     * state therefore gives three separate init-params elements.
     */
    public void addSubscriberStateInfoBegin()
    {
    	Element initParamsElement = doc.createElement("init-params");
    	subscriberStateElement = doc.createElement("subscriber-state");
        
        initParamsElement.appendChild( subscriberStateElement);
        directionElement.appendChild(initParamsElement);
    }
    
    public void addSubscriberStateInfo(String sStateTag, String sState)
    {
    	if( subscriberStateElement == null)
    	{
        	// addSubscriberStateInfoBegin has not been called
    		return;
    	}
    	
        // sStateTag becomes the element name, so it must be a valid XML name or DOM createElement
        // throws.
        Element stateElement = doc.createElement(sStateTag);
        Text stateNode = doc.createTextNode(sState);
        stateElement.appendChild(stateNode);
        subscriberStateElement.appendChild(stateElement);     	
    }
    
    /**
     * After this, addSubscriberStateInfo calls are ignored until Begin is called again.
     */
    public void addSubscriberStateInfoEnd()
    {
        subscriberStateElement = null;
    }	
	
    public void addPublisherStateInfoBegin()
    {
    	Element initParamsElement = doc.createElement("init-params");
        publisherStateElement = doc.createElement("publisher-state");
        
        initParamsElement.appendChild( publisherStateElement);
        directionElement.appendChild(initParamsElement);
    }
    
    public void addPublisherStateInfo(String sStateTag, String sState)
    {
    	if( publisherStateElement == null)
    	{
        	// addPublisherStateInfoBegin has not been called
    		return;
    	}
    	
        Element stateElement = doc.createElement(sStateTag);
        Text stateNode = doc.createTextNode(sState);
        stateElement.appendChild(stateNode);
        publisherStateElement.appendChild(stateElement);     	
    }
    
    /**
     * After this, addPublisherStateInfo calls are ignored until Begin is called again.
     */
    public void addPublisherStateInfoEnd()
    {
        publisherStateElement = null;
    }		
	
    public void addDriverStateInfoBegin()
    {
    	Element initParamsElement = doc.createElement("init-params");
        driverStateElement = doc.createElement("driver-state");
        
        initParamsElement.appendChild( driverStateElement);
        directionElement.appendChild(initParamsElement);
    }
    
    public void addDriverStateInfo(String sStateTag, String sState)
    {
    	if( driverStateElement == null)
    	{
        	// addDriverStateInfoBegin has not been called
    		return;
    	}
    	
        Element stateElement = doc.createElement(sStateTag);
        Text stateNode = doc.createTextNode(sState);
        stateElement.appendChild(stateNode);
        driverStateElement.appendChild(stateElement);     	
    }
    
    /**
     * After this, addDriverStateInfo calls are ignored until Begin is called again.
     */
    public void addDriverStateInfoEnd()
    {
        driverStateElement = null;
    }
		
	/**
	* Adds information needed to create an Add entry in the DS. This method has to be
	* called before any other "add" tag related methods can be called. This method
	* starts the creation of "add" tree. For every "add" tree that needs to be added
	* in the document, this method needs to be called. 
	* <p> This method should be called only for Input document.
	*
	* @param: sClassType - Class name of the entry to be added in the DS
	* @param: sSrcDn - Source DN (FDN)
	*/
	public void addAddEntryInfo(String sClassType, String sSrcDn) {
		addAddEntryInfo(sClassType, sSrcDn, null);
	}

	public void addAddEntryInfo(String sClassType, String sSrcDn, String eventID) {
		entryElement = doc.createElement("add");

		if(eventID != null) {
			entryElement.setAttribute("event-id", eventID);
		}

		if (sSrcDn != null) {
			entryElement.setAttribute("src-dn", sSrcDn);
		}
		if (sClassType != null) {
			entryElement.setAttribute("class-name", sClassType);
		}
		directionElement.appendChild(entryElement);
	}

	/**
	* Adds an "add-attr" element with a single value element to the "add" tag. <p>
	* This information gets added only if an add operation is being performed.
	*
	* @param: sAttrName - Attribute being added to the DS obect
	* @param: sAttrSyntax - Syntax of the value being added
	* @param: sAssocRef - association reference of the value
	* @param: sValue - value of the attribute to be added.
	*/
	public void addAddAttrInfo(String sAttrName, String sAttrSyntax, String sAssocRef, String sValue) {

		// entryElement must already be set by an entry method. An add-attr is written only when
		// the current entry is an add (compared case-insensitively); otherwise the call is
		// ignored.
		String sTagName = entryElement.getTagName();

		if(!sTagName.equalsIgnoreCase("add")) {
			return;
		}

		// This one-shot add-attr is tracked in localAddAttrElement, apart from the Begin/End
		// add-attr in addAttrElement, so an open one is not disturbed.
		localAddAttrElement = doc.createElement("add-attr");
		if(sAttrName != null) {
			localAddAttrElement.setAttribute("attr-name", sAttrName);
		}
		valueElement = doc.createElement("value");

		// The value is attached before its attributes and text are set. DOM nodes are live, so the
		// written output is the same either way.
		localAddAttrElement.appendChild(valueElement);
		entryElement.appendChild(localAddAttrElement);


		if(sAssocRef != null) {
			valueElement.setAttribute("association-ref", sAssocRef);
		}

		if(sAttrSyntax != null) {
			valueElement.setAttribute("type", sAttrSyntax);
		}

		// A null value leaves an empty value element.
		if(sValue != null) {
			Text textNode = doc.createTextNode(sValue);
			valueElement.appendChild(textNode);
		}	

	}

	public void addAddAttrInfo(String sAttrName, String sValue) {
		String sTagName = entryElement.getTagName();

		if(!sTagName.equalsIgnoreCase("add")) {
			return;
		}

		localAddAttrElement = doc.createElement("add-attr");
		if(sAttrName != null) {
			localAddAttrElement.setAttribute("attr-name", sAttrName);
		}
		valueElement = doc.createElement("value");
		Text textNode = doc.createTextNode(sValue);
		valueElement.appendChild(textNode);
		localAddAttrElement.appendChild(valueElement);
		entryElement.appendChild(localAddAttrElement);
	}

	public void addAddAttrInfo(String sAttrName, String sAttrSyntax, String sValue) {
		String sTagName = entryElement.getTagName();

		if(!sTagName.equalsIgnoreCase("add")) {
			return;
		}

		localAddAttrElement = doc.createElement("add-attr");
		if(sAttrName != null) {
			localAddAttrElement.setAttribute("attr-name", sAttrName);
		}
		valueElement = doc.createElement("value");
		if(sAttrSyntax != null) {
			valueElement.setAttribute("type", sAttrSyntax);
		}
		Text textNode = doc.createTextNode(sValue);
		valueElement.appendChild(textNode);
		localAddAttrElement.appendChild(valueElement);
		entryElement.appendChild(localAddAttrElement);
	}


	/**
	* Begins the creation of "Add Attr" tree. This method should be called before adding 
	* any attribute value information to the DOM document. This information gets added
	* only if an add operation is being performed. This method needs to be followed by
	* <i>addAddAttrInfoEnd()</i>. The attribute syntax is reset.
	*
	* @param: sAttrName - Name of the attribute
	*
	* @see: InputDocument#addAddAttrValueInfo(String)
	* @see: InputDocument#addAddAttrInfoEnd()
	*/
	public void addAddAttrInfoBegin(String sAttrName) {
		String sTagName = entryElement.getTagName();

		if(!sTagName.equalsIgnoreCase("add")) {
			return;
		}

		addAttrElement = doc.createElement("add-attr");
		if(sAttrName != null) {
			addAttrElement.setAttribute("attr-name", sAttrName);
		}

		// With the syntax cleared, later values carry no type attribute, and the component
		// overload cannot be used.
		sAttrSyntax = null;
		entryElement.appendChild(addAttrElement);
	}

	public void addAddMoreAttrInfo(String sAttrName, String sAttrValue) {

		// Ignored unless an add-attr is open from addAddAttrInfoBegin and not yet ended.
		if(addAttrElement == null) {
			return;
		}

		if(sAttrName == null || sAttrValue == null) {
			return;
		}

		// Sets any extra XML attribute on the open add-attr; setting the same name twice keeps the
		// last value.
		addAttrElement.setAttribute(sAttrName, sAttrValue);
	}

	
	public void addAddAttrInfoBegin(String sAttrName, String sAttrSyntax) {
		String sTagName = entryElement.getTagName();

		if(!sTagName.equalsIgnoreCase("add")) {
			return;
		}

		// A new attribute must not reuse components from a previous structured value.
		structuredValueElement = null;
		addAttrElement = doc.createElement("add-attr");
		if(sAttrName != null) {
			addAttrElement.setAttribute("attr-name", sAttrName);
		}

		this.sAttrSyntax = sAttrSyntax;
		entryElement.appendChild(addAttrElement);
	}

	public void addAddAttrValueInfo(String sValue) {
		valueElement = doc.createElement("value");
		if(sAttrSyntax != null) {
			if(sAttrSyntax.equalsIgnoreCase("structured")) {
				return;
			}
			valueElement.setAttribute("type", sAttrSyntax);
		}
		Text textNode = doc.createTextNode(sValue);
		valueElement.appendChild(textNode);
		addAttrElement.appendChild(valueElement);
	}

	public void addAddAttrValueInfo(String sComponentName, String sComponentValue) {
		// Components are accepted only while the open add-attr was begun with syntax "structured".
		// sAttrSyntax must be non-null here, so the two-argument addAddAttrInfoBegin has to come
		// first.
		if(sComponentName == null || !sAttrSyntax.equalsIgnoreCase("structured")) {
			return;
		}

		// All components share one value element until addAddAttrInfoEnd clears
		// structuredValueElement. For example, three calls with names a, b and c give one value
		// holding three component children. Without the End call, the next attribute's components
		// land in this old value.
		if(structuredValueElement == null) {
			structuredValueElement = doc.createElement("value");
			structuredValueElement.setAttribute("type", sAttrSyntax);
			addAttrElement.appendChild(structuredValueElement);
		}
		Element componentElement = doc.createElement("component");
		componentElement.setAttribute("name", sComponentName);
		// A null component value still writes the component, with empty text.
		if(sComponentValue == null) {
			sComponentValue = new String();
		}
		Text componentNode = doc.createTextNode(sComponentValue);
		componentElement.appendChild(componentNode);
		structuredValueElement.appendChild(componentElement);
	}

	/**
	 * Clears both open elements so that later value and component calls cannot attach to this
	 * attribute.
	 */
	public void addAddAttrInfoEnd() {
		addAttrElement = null;
		structuredValueElement = null;
	}

		



	public void addModifyEntryInfo(String sClassType, String sSrcDn) {
		addModifyEntryInfo(sClassType, sSrcDn, null);
	}

	/**
	* Adds information needed for an "modify entry" in the DS. This method has to be
	* called before any attribute additions/modifications/removals can take place. 
	*
	* For every "modify" tree that needs to be added
	* in the document, this method needs to be called. 
	*
	* This method should be called only for Input document
	*
	* @param: sClassType - Class name of the entry to be modified in the DS
	* @param: sSrcDn - Source DN (FDN)
	* @param: eventId - Value of the event-id attribute
	*/
	public void addModifyEntryInfo(String sClassType, String sSrcDn, String eventId) {
		entryElement = doc.createElement("modify");

		if(eventId != null) {
			entryElement.setAttribute("event-id", eventId);
		}

		if (sSrcDn != null) {
			entryElement.setAttribute("src-dn", sSrcDn);
		}
		if (sClassType != null) {
			entryElement.setAttribute("class-name", sClassType);
		}
		directionElement.appendChild(entryElement);
	}

	public void addModifyEntryInfo(String sClassType, String sSrcDn, String eventId, String destEntryID) {
		entryElement = doc.createElement("modify");
		if(eventId != null) {
			entryElement.setAttribute("event-id", eventId);
		}

		if (sSrcDn != null) {
			entryElement.setAttribute("src-dn", sSrcDn);
		}
		if (sClassType != null) {
			entryElement.setAttribute("class-name", sClassType);
		}
		if(destEntryID != null) {
			entryElement.setAttribute("dest-entry-id", destEntryID);
		}
		directionElement.appendChild(entryElement);
	}	

	public void addModifyPasswordEntryInfo(String sClassType, String eventId) {
		entryElement = doc.createElement("modify-password");
		if(eventId != null) {
			entryElement.setAttribute("event-id", eventId);
		}

		if (sClassType != null) {
			entryElement.setAttribute("class-name", sClassType);
		}

		directionElement.appendChild(entryElement);
	}

	/**
	* Adds a "modify-attr" element with a "remove-value" for the given value.
	* <p>
	* This method has to be called only if "modify" tree is initialised. 
	* If not, the method just returns from the invocation.
	*
	* @param: sAttrName - Name of the attribute.
	* @param: sValue - Value that needs to be removed
	*/
	public void addModifyAttrRemoveValueInfo(String sAttrName, String sValue) {
		// Same precondition as the add variants, except that only a modify entry accepts these
		// calls.
		String sTagName = entryElement.getTagName();

		if(!sTagName.equalsIgnoreCase("modify")) {
			return;
		}

		localModifyAttrElement = doc.createElement("modify-attr");
		if(sAttrName != null) {
			localModifyAttrElement.setAttribute("attr-name", sAttrName);
		}
		Element localRemoveValueElement = doc.createElement("remove-value");

		valueElement = doc.createElement("value");
		Text textNode = doc.createTextNode(sValue);
		valueElement.appendChild(textNode);

		localRemoveValueElement.appendChild(valueElement);

		localModifyAttrElement.appendChild(localRemoveValueElement);
		entryElement.appendChild(localModifyAttrElement);
	}



	/**
	* Adds a "modify-attr" element with a "remove-value" for the given value.
	* <p>
	* This method has to be called only if "modify" tree is initialised. 
	* If not, the method just returns from the invocation.
	*
	* @param attrName Identifies which attribute is being modified.
	* @param sAttrSyntax Type of the attribute value.
	* @param sAssocRef ASSOCIATION node reference value.
	* @param sValue Identifies the value to be removed.
	*/
	public void addModifyAttrRemoveValueInfo(String attrName, String sAttrSyntax, String sAssocRef, String sValue) {
		String sTagName = entryElement.getTagName();

		if(!sTagName.equalsIgnoreCase("modify")) {
			return;
		}

		localModifyAttrElement = doc.createElement("modify-attr");

		if(attrName != null) {
			localModifyAttrElement.setAttribute("attr-name", attrName);
		}
		Element localRemoveValueElement = doc.createElement("remove-value");


		valueElement = doc.createElement("value");
		localRemoveValueElement.appendChild(valueElement);
		localModifyAttrElement.appendChild(localRemoveValueElement);
		entryElement.appendChild(localModifyAttrElement);

		if(sAttrSyntax != null) {
			valueElement.setAttribute("type", sAttrSyntax);
		}

		if(sAssocRef != null) {
			valueElement.setAttribute("association-ref", sAssocRef);
		}

		if(sValue != null) {
			Text textNode = doc.createTextNode(sValue);
			valueElement.appendChild(textNode);
		}
	}

	public void addModifyAttrRemoveValueInfo(String attrName, String sAttrSyntax, String sValue) {
		String sTagName = entryElement.getTagName();

		if(!sTagName.equalsIgnoreCase("modify")) {
			return;
		}

		localModifyAttrElement = doc.createElement("modify-attr");
		if(attrName != null) {
			localModifyAttrElement.setAttribute("attr-name", attrName);
		}
		Element localRemoveValueElement = doc.createElement("remove-value");
		valueElement = doc.createElement("value");

		if(sAttrSyntax != null) {
			valueElement.setAttribute("type", sAttrSyntax);
		}

		Text textNode = doc.createTextNode(sValue);
		valueElement.appendChild(textNode);
		localRemoveValueElement.appendChild(valueElement);
		localModifyAttrElement.appendChild(localRemoveValueElement);

		entryElement.appendChild(localModifyAttrElement);
	}

	public void addModifyAttrAddValueInfo(String attrName, String sValue) {
		String sTagName = entryElement.getTagName();

		if(!sTagName.equalsIgnoreCase("modify")) {
			return;
		}

		localModifyAttrElement = doc.createElement("modify-attr");
		if(attrName != null) {
			localModifyAttrElement.setAttribute("attr-name", attrName);
		}
		Element localAddValueElement = doc.createElement("add-value");

		valueElement = doc.createElement("value");
		Text textNode = doc.createTextNode(sValue);
		valueElement.appendChild(textNode);
		localAddValueElement.appendChild(valueElement);
		localModifyAttrElement.appendChild(localAddValueElement);
		entryElement.appendChild(localModifyAttrElement);
	}

	/**
	* Adds a "modify-attr" element with an "add-value" for the given value.
	* <p>
	* This method has to be called only if "modify" tree is initialised. 
	* If not, the method just returns from the invocation.
	*
	* @param: sAttrName Identifies which attribute is being modified.
	* @param: sAttrSyntax Type of the attribute value.
	* @param: sAssocRef ASSOCIATION node reference value.
	* @param: sValue Identifies the value to be added.
	*/
	public void addModifyAttrAddValueInfo(String sAttrName, String sAttrSyntax, String sAssocRef, String sValue) {
		String sTagName = entryElement.getTagName();

		if(!sTagName.equalsIgnoreCase("modify")) {
			return;
		}

		localModifyAttrElement = doc.createElement("modify-attr");
		if(sAttrName != null) {
			localModifyAttrElement.setAttribute("attr-name", sAttrName);
		}
		Element localAddValueElement = doc.createElement("add-value");

		valueElement = doc.createElement("value");

		localAddValueElement.appendChild(valueElement);
		localModifyAttrElement.appendChild(localAddValueElement);

		entryElement.appendChild(localModifyAttrElement);

		if(sAttrSyntax != null) {
			valueElement.setAttribute("type", sAttrSyntax);
		}

		if(sAssocRef != null) {
			valueElement.setAttribute("association-ref", sAssocRef);
		}
		if(sValue != null) {
			Text textNode = doc.createTextNode(sValue);
			valueElement.appendChild(textNode);
		}
	}

	/**
	* Adds a "modify-attr" element with an "add-value" for the given value.
	* <p>
	* This method has to be called only if "modify" tree is initialised. 
	* If not, the method just returns from the invocation.
	*
	* @param: sAttrName Identifies which attribute is being modified.
	* @param: sAttrSyntax Type of the attribute value.
	* @param: sValue Identifies the value to be added.
	*/
	public void addModifyAttrAddValueInfo(String sAttrName, String sAttrSyntax, String sValue) {
		String sTagName = entryElement.getTagName();

		if(!sTagName.equalsIgnoreCase("modify")) {
			return;
		}

		localModifyAttrElement = doc.createElement("modify-attr");
		if(sAttrName != null) {
			localModifyAttrElement.setAttribute("attr-name", sAttrName);
		}
		Element localAddValueElement = doc.createElement("add-value");
		valueElement = doc.createElement("value");

		if(sAttrSyntax != null) {
			valueElement.setAttribute("type", sAttrSyntax);
		}
		Text textNode = doc.createTextNode(sValue);
		valueElement.appendChild(textNode);


		localAddValueElement.appendChild(valueElement);
		localModifyAttrElement.appendChild(localAddValueElement);
		entryElement.appendChild(localModifyAttrElement);

	}

	public void addModifyAttrInfoBegin(String sAttrName) {
		String sTagName = entryElement.getTagName();

		if(!sTagName.equalsIgnoreCase("modify")) {
			return;
		}

		modifyAttrElement = doc.createElement("modify-attr");
		if(sAttrName != null) {
			modifyAttrElement.setAttribute("attr-name", sAttrName);
		}

		// As in addAddAttrInfoBegin, values get no type until a two-argument begin sets one.
		sAttrSyntax = null;
		entryElement.appendChild(modifyAttrElement);
	}

	/**
	* Adds the begin tag of "modify-attr" itself.
	* <p>
	* This method has to be called only if "modify" tree is initialised. 
	* Once the "modify-attr" tree is initialised, only <i>attribute modification</i> 
	* needs to be done.
	*
	* @param sAttrName - Identifies which attribute is being modified.
	* @param sAttrSyntax - Type of the attribute value.
	*
	* @see InputDocument#addModifyAttrInfoEnd()
	* @see InputDocument#addModifyAttrRemoveValueInfoBegin()
	* @see InputDocument#addModifyAttrRemoveComponentValueInfo(String sComponentName, String sComponentValue)
	*/
	public void addModifyAttrInfoBegin(String sAttrName, String sAttrSyntax) {
		String sTagName = entryElement.getTagName();

		if(!sTagName.equalsIgnoreCase("modify")) {
			return;
		}

		modifyAttrElement = doc.createElement("modify-attr");
		if(sAttrName != null) {
			modifyAttrElement.setAttribute("attr-name", sAttrName);
		}
		this.sAttrSyntax = sAttrSyntax;
		entryElement.appendChild(modifyAttrElement);
	}

	/**
	 * Requires an open modify-attr from addModifyAttrInfoBegin. Children appear in call order, so
	 * a remove-all-values added before an add-value stays before it.
	 */
	public void addModifyAttrRemoveAllValuesInfo() {
		Element removeAllValuesElement = doc.createElement("remove-all-values");
		modifyAttrElement.appendChild(removeAllValuesElement);
	}


	/**
	* Adds the begin tag of "remove-value" and the sub-elements to the DOM document.
	* <p>
	* This method has to be called only if "modify-attr" tree is initialised.
	*/
	public void addModifyAttrRemoveValueInfoBegin() {
		removeValueElement = doc.createElement("remove-value");
		modifyAttrElement.appendChild(removeValueElement);
	}

	/**
	* Adds a "value" Tag into the DOM document. Also provides the attribute value
	* that needs to be removed.
	* <p>
	* This method has to be called after <i>addModifyAttrRemoveValueInfoBegin()</i> method
	* is called.
	*
	* @param sValue Identifies the value to be removed.
	*
	* @see InputDocument#addModifyAttrRemoveValueInfoBegin()
	* @see InputDocument#addModifyAttrRemoveComponentValueInfo(String sComponentName, String sComponentValue)
	* @see InputDocument#addModifyAttrRemoveValueInfoEnd()
	*/
	public void addModifyAttrRemoveValueInfo(String sValue){
		valueElement = doc.createElement("value");

		if(sAttrSyntax != null) {
			valueElement.setAttribute("type", sAttrSyntax);
		}

		Text textNode = doc.createTextNode(sValue);
		valueElement.appendChild(textNode);
		// Requires addModifyAttrRemoveValueInfoBegin. Each call adds one more value under the same
		// remove-value.
		removeValueElement.appendChild(valueElement);
	}

	public void addModifyAttrRemoveComponentValueInfo(String sComponentName, String sComponentValue) {
		if( (sComponentName == null) || (!sAttrSyntax.equalsIgnoreCase("structured"))) {
			return;
		}

		// structuredValueElement is shared with the add-attr and add-value builders. Call
		// addModifyAttrRemoveValueInfoEnd before starting another value block, or the new
		// components join the old value.
		if(structuredValueElement == null) {
			structuredValueElement = doc.createElement("value");
			structuredValueElement.setAttribute("type", sAttrSyntax);
			removeValueElement.appendChild(structuredValueElement);
		}

		Element componentElement = doc.createElement("component");
		componentElement.setAttribute("name", sComponentName);
		if(sComponentValue == null) {
			sComponentValue = new String();
		}
		Text componentNode = doc.createTextNode(sComponentValue);
		componentElement.appendChild(componentNode);

		structuredValueElement.appendChild(componentElement);

	}

	public void addModifyAttrRemoveValueInfoEnd() {
		removeValueElement = null;
		structuredValueElement = null;
	}

	public void addModifyAttrAddValueInfoBegin() {
		addValueElement = doc.createElement("add-value");
		modifyAttrElement.appendChild(addValueElement);
	}

	/**
	* Adds a "value" Tag into the DOM document. Also provides the attribute value
	* that needs to be added.
	* <p>
	* This method has to be called after <i>addModifyAttrAddValueInfoBegin()</i> method.
	*
	* @param: sValue Identifies the value to be added to the DOM document.
	*
	* @see: InputDocument#addModifyAttrAddValueInfoBegin()
	* @see: InputDocument#addModifyAttrAddValueInfoEnd()
	* @see: InputDocument#addModifyAttrAddComponentValueInfo(String sComponentName, String sComponentValue)
	*/
	public void addModifyAttrAddValueInfo(String sValue) {
		valueElement = doc.createElement("value");

		if(sAttrSyntax != null) { 
			valueElement.setAttribute("type", sAttrSyntax);
		}

		Text textNode = doc.createTextNode(sValue);
		valueElement.appendChild(textNode);
		// Requires addModifyAttrAddValueInfoBegin. Each call adds one more value under the same
		// add-value.
		addValueElement.appendChild(valueElement);
	}



	public void addModifyAttrAddComponentValueInfo(String sComponentName, String sComponentValue) {
		if((sComponentName == null) || !(sAttrSyntax.equalsIgnoreCase("structured"))) {
			return;
		}

		// Same sharing rule as the remove variant; the value is closed only by
		// addModifyAttrAddValueInfoEnd.
		if(structuredValueElement == null) {
			structuredValueElement  = doc.createElement("value"); 
			structuredValueElement.setAttribute("type", sAttrSyntax);
			addValueElement.appendChild(structuredValueElement);
		}

		Element componentElement = doc.createElement("component");
		componentElement.setAttribute("name", sComponentName);
		if(sComponentValue == null) {
			sComponentValue = new String();
		}
		Text componentNode = doc.createTextNode(sComponentValue);
		componentElement.appendChild(componentNode);
		structuredValueElement.appendChild(componentElement);

	}



	public void addModifyAttrAddValueInfoEnd() {
		addValueElement = null;
		structuredValueElement = null;
	}

	/**
	 * sAttrSyntax is left as it is; the next modify-attr or add-attr begin replaces it.
	 */
	public void addModifyAttrInfoEnd() {
		modifyAttrElement  = null;
	}

	/**
	 * Ignored unless a modify-attr is open.
	 */
	public void addModifyMoreAttrInfo(String sAttrName, String sAttrValue) {
		if(modifyAttrElement == null) {
			return;
		}
		if(sAttrName == null || sAttrValue == null) {
			return;
		}
		modifyAttrElement.setAttribute(sAttrName, sAttrValue);
	}
		

	/**
	 * Targets the most recently created value element from any builder, search-attr values
	 * included. Call it right after the value it belongs to.
	 */
	public void addAssociationRefInfo(String assocRef) {
		if((valueElement == null) || (assocRef == null)) {
			return;
		}
		valueElement.setAttribute("association-ref", assocRef);
	}

		

	public void addDeleteEntryInfo(String sSrcDn) {
		addDeleteEntryInfo(sSrcDn, null);
	}

	public void addDeleteEntryInfo(String sSrcDn, String eventId) {
		entryElement = doc.createElement("delete");
		if(eventId != null) {
			entryElement.setAttribute("event-id", eventId);
		}
		if (sSrcDn != null) {
			entryElement.setAttribute("src-dn", sSrcDn);
		}
		directionElement.appendChild(entryElement);
	}

	public void addDeleteEntryInfo(String sClassType, String sSrcDn, String eventId) {
		entryElement = doc.createElement("delete");
		if(eventId != null) {
			entryElement.setAttribute("event-id", eventId);
		}

		if(sSrcDn != null) {
			entryElement.setAttribute("src-dn", sSrcDn);
		}

		if(sClassType != null) {
			entryElement.setAttribute("class-name", sClassType);
		}
		directionElement.appendChild(entryElement);
	}
		
	public void addRenameEntryInfo(String sClassType, String sOldSrcDn, String sNewSrcDn, String sNewRdn, String sNewGUID) {
		addRenameEntryInfo(sClassType, sOldSrcDn, sNewSrcDn, sNewRdn, sNewGUID, null); 
	}

	public void addRenameEntryInfo(String sClassType, String sOldSrcDn, String sNewSrcDn, String sNewRdn, String sNewGUID, String eventId) {
		// The new DN goes into src-dn and the previous one into old-src-dn.
		entryElement = doc.createElement("rename");
		if(eventId != null) {
			entryElement.setAttribute("event-id", eventId);
		}

		if(sClassType != null) {
			entryElement.setAttribute("class-name", sClassType);
		}
	
		if(sOldSrcDn != null) {
			entryElement.setAttribute("old-src-dn", sOldSrcDn);
		}

		if(sNewSrcDn != null) {
			entryElement.setAttribute("src-dn", sNewSrcDn);
		}
		directionElement.appendChild(entryElement);
		if(sNewGUID != null) {
			Element modAssoc = doc.createElement("modify-association");
			if(eventId != null) {
				modAssoc.setAttribute("event-id", eventId);
			}

			Element assoc = doc.createElement("association");
			Text textNode = doc.createTextNode(sNewGUID);
			assoc.appendChild(textNode);
			modAssoc.appendChild(assoc);
			directionElement.appendChild(modAssoc);
		}
	}

	/**
	 * Appended to the current entry, not to input. A null GUID gives an empty association.
	 */
	public void addAssociationInfo(String sGUID) {
		Element assocElement = doc.createElement("association");
		if (sGUID != null) {
			Text textNode = doc.createTextNode(sGUID);
			assocElement.appendChild(textNode);
		}
		entryElement.appendChild(assocElement);
	}
    
    public void addAssociationInfo(String sAssocState, String sGUID) {
        Element assocElement = doc.createElement("association");
        if (sAssocState != null) {
            assocElement.setAttribute("state", sAssocState);
        }
        if (sGUID != null) {
            Text textNode = doc.createTextNode(sGUID);
            assocElement.appendChild(textNode);
        }
        entryElement.appendChild(assocElement);
    }

	/**
	 * sElementTag becomes the element name. The call is ignored when there is no current entry,
	 * name or value.
	 */
	public void addControlInfo(String sElementTag, String sAttrName, String sValueType, String sValue) {
		if (entryElement == null || sAttrName == null || sValue == null) {
			return;
		}
		
		Element ctrlElement = doc.createElement(sElementTag);
		
		ctrlElement.setAttribute("name", sAttrName);
		
		if (sValueType != null) {
			ctrlElement.setAttribute("type", sValueType);
		}
		
		Text textNode = doc.createTextNode(sValue);
		ctrlElement.appendChild(textNode);
		entryElement.appendChild(ctrlElement);
	}
	
    /**
     * The association elements go directly under input and leave entryElement unchanged, so later
     * entry-level calls still target the previous entry.
     */
    public void addAddAssociationInfo(String destDn, String assocKey, String destEntryID) {
        addAddAssociationInfo(destDn, assocKey, destEntryID, null);
    }
    public void addAddAssociationInfo(String destDn, String assocKey, String destEntryID, String eventId) {
        Element addAssocEle = doc.createElement("add-association");
        if ( destDn != null) {
            addAssocEle.setAttribute("dest-dn", destDn);
        }

        if ( eventId != null) {
            addAssocEle.setAttribute("event-id", eventId);
        }

		if ( destEntryID != null) {
			addAssocEle.setAttribute("dest-entry-id", destEntryID);
		}

		if ( assocKey != null) {
			Text guidNode = doc.createTextNode(assocKey);
			addAssocEle.appendChild(guidNode);
		}
		directionElement.appendChild(addAssocEle);
	}

	public void addModifyAssociationInfo(String oldGUID, String newGUID) {
		addModifyAssociationInfo(oldGUID, newGUID, null);
	}

	public void addModifyAssociationInfo(String oldGUID, String newGUID, String eventId) {
		// Nothing is written unless both keys are given.
		if ( oldGUID == null || newGUID == null) {
			return;
		}
		Element modAssocEle = doc.createElement("modify-association");
		if ( eventId != null) {
			modAssocEle.setAttribute("event-id", eventId);
		}
		// Both children are plain association elements with no attributes. Only their order tells
		// the old key (first) from the new one (second).
		Element assocEleOld = doc.createElement("association");
		Text guidNodeOld = doc.createTextNode(oldGUID);	
		assocEleOld.appendChild(guidNodeOld);
		modAssocEle.appendChild(assocEleOld);

		Element assocEleNew = doc.createElement("association");
		Text guidNodeNew = doc.createTextNode(newGUID);	
		assocEleNew.appendChild(guidNodeNew);
		modAssocEle.appendChild(assocEleNew);

		directionElement.appendChild(modAssocEle);
	}

	public void addRemoveAssociationInfo(String assocKey, String eventId) {
		Element addAssocEle = doc.createElement("remove-association");

		if ( eventId != null) {
			addAssocEle.setAttribute("event-id", eventId);
		}

		if ( assocKey != null) {
			Text guidNode = doc.createTextNode(assocKey);
			addAssocEle.appendChild(guidNode);
		}
		directionElement.appendChild(addAssocEle);
	}

	public void addQueryEntryInfo(String className, String destDn, String destEntryID, String eventId, String scope) {
		entryElement = doc.createElement("query");

		if ( className != null) {
			entryElement.setAttribute("class-name", className);
		}

		if ( destDn != null) {
			entryElement.setAttribute("dest-dn", destDn);
		}

		if ( destEntryID != null) {
			entryElement.setAttribute("dest-entry-id", destEntryID);
		}

		if ( eventId != null) {
			entryElement.setAttribute("event-id", eventId);
		}

		if ( scope != null) {
			entryElement.setAttribute("scope", scope);
		}
		directionElement.appendChild(entryElement);
	}

	public void addSearchClassInfo(String sClassName) {
		// Only a query entry accepts this; for other entries the call is ignored.
		String sTagName = entryElement.getTagName();
		Element localSearchClassElement = doc.createElement("search-class");

		

		if(!sTagName.equalsIgnoreCase("query")) {
			return;
		}

		if(sClassName != null) {
			localSearchClassElement.setAttribute("class-name", sClassName);
		}
		entryElement.appendChild(localSearchClassElement);

	}

	public void addSearchAttrInfo(String sAttrName, String sValue) {
		String sTagName = entryElement.getTagName();
		Element localSearchAttrElement = doc.createElement("search-attr");

		

		if(!sTagName.equalsIgnoreCase("query")) {
			return;
		}

		if(sAttrName != null) {
			localSearchAttrElement.setAttribute("attr-name", sAttrName);
		}
		valueElement = doc.createElement("value");
		Text textNode = doc.createTextNode(sValue);
		valueElement.appendChild(textNode);
		localSearchAttrElement.appendChild(valueElement);
		entryElement.appendChild(localSearchAttrElement);
	}

	public void addReadAttrInfo(String sAttrName) {
		String sTagName = entryElement.getTagName();
		Element localReadAttrElement = doc.createElement("read-attr");

		

		if(!sTagName.equalsIgnoreCase("query")) {
			return;
		}

		// A null or empty name writes a read-attr with no attr-name.
		if(sAttrName != null && sAttrName.length()>0) {
			localReadAttrElement.setAttribute("attr-name", sAttrName);
		}
		entryElement.appendChild(localReadAttrElement);


	}

	public void addGetNamedPwdInfo(String namedPwdKey, String eventId) {
		// get-named-password becomes the current entry, and the key is its text content.
		entryElement = doc.createElement("get-named-password");

		if ( eventId != null) {
			entryElement.setAttribute("event-id", eventId);
		}
		if ( namedPwdKey != null) {
			Text valueNode = doc.createTextNode(namedPwdKey);
			entryElement.appendChild(valueNode);
		}
		directionElement.appendChild(entryElement);
	}

	/**
	 * Appended to the current entry, so call it after the entry method it belongs to, such as
	 * addModifyPasswordEntryInfo.
	 */
	public void addPasswordInfo(String password ) {
		Element assocElement = doc.createElement("password");

		if ( password != null) {
			Text textNode = doc.createTextNode(password);
			assocElement.appendChild(textNode);
		}
		entryElement.appendChild(assocElement);
	}

	public void addOldPasswordInfo(String password ) {
		Element assocElement = doc.createElement("old-password");

		if ( password != null) {
			Text textNode = doc.createTextNode(password);
			assocElement.appendChild(textNode);
		}
		entryElement.appendChild(assocElement);
	}


	/**
	 * Overwrites an existing attribute of the same name on the current entry.
	 */
	public void addAttributeToEntryElement ( String name, String value) {
		if(entryElement != null && name != null) {
			entryElement.setAttribute(name,value);
		}
	}


	public boolean isEmpty() {
		return CommonDocument.isEmpty(directionElement);
	}


	/**
	 * The getters return live nodes; changes made through them appear in the document.
	 */
	public Element getInputElement() {
		return directionElement;
	}

	public Element getModifyAttrElement() {
		return modifyAttrElement;
	}

	public Element getAddAttrElement() {
		return  addAttrElement;
	}

	public Element getLocalModifyAttrElement() {
		return localModifyAttrElement;
	}

	/**
	 * Returns the add-attr from the most recent one-shot addAddAttrInfo call. It stays set after
	 * calls to other builders.
	 */
	public Element getLocalAddAttrElement() {
		return localAddAttrElement;
	}

	public Element getEntryElement() {
		return entryElement;
	}
}
