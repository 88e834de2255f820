package com.novell.nds.dirxml.engine.gcv;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Defines the properties of the header <code>GCValue</code> a value
 * object that can not be modified. The purpose of this item is to allow 
 * modification of the display name and display name reference only.
 */
public class GCHeader extends GCValue
{
	/** Create an item of this type.
	 *
	 * @throws GCVArgumentException The item could not be created.
	 */
	public GCHeader() throws GCVArgumentException
	{
		// The display name starts empty and is set afterwards through setDisplayName.
		super("", TYPE_HEADER);
	}

    /** Create an item from the xml format.
	 * Constructs a GCHeader by extracting the information from <code>definition</code>.
	 * 
	 * @param definition Node containing the XML definition for this object.
	 * @throws GCVException The definition is not valid.
	 * @see GCValue
     */
	GCHeader(Element definition) throws GCVException
	{
		super("", TYPE_HEADER);
		// getAttributeNS returns "" for a missing attribute, so a missing display name reaches
		// setDisplayName as "".
		setDisplayName(definition.getAttributeNS(null, "display-name"));

		String displayRef = definition.getAttributeNS(null, "display-name-ref");
		// A missing or empty reference is left unset, so toXml writes no display-name-ref
		// attribute.
		if (displayRef.length() > 0)
			setDisplayNameRef(displayRef);
	}

    /**
     * Accepts any value; a header has no value.
     *
	 * @param strValue Value to be parsed.
     */
    public void parseValue(String strValue) throws GCVException
    {
    }

    /**
     * Ignored; a header has no value.
     *
     * @param strValue The string value of this item.
	 * @see #getValue
    */
    public void setValue(String strValue) throws GCVException
    {
    }

    /**
     * Get the string value of this object instance.
     *
     * @return Always an empty string.
     * @see #setValue
    */
    public String getValue()
    {
		return "";
    }

    // Headers have no type specific XML.
    void addTypeXml(Element required) throws GCVException
    {
    }

    // Writes a header element that carries only the display name attributes.
    Element toXml(Node definitionNode) throws GCVException
    {
		// The display name is the only required state of a header; without it nothing is written.
		if (getDisplayName() == null || getDisplayName().length() == 0)
		{
			throw new GCVStateException(GCVException.ERR_MISSING_DISPLAY_NAME);
		}

		Document document = definitionNode.getOwnerDocument();
		// Writes its own header element rather than a value definition, so addTypeXml and the
		// value play no part here.
		Element definition = document.createElementNS(null, "header");
		definitionNode.appendChild(definition);
		definition.setAttributeNS(null, "display-name", getDisplayName());
		if (getDisplayNameRef() != null)
			definition.setAttributeNS(null, "display-name-ref", getDisplayNameRef());

		return definition;
	}
}
