package com.novell.nds.dirxml.engine.gcv;

/**
 * A GCDnRefValue object holds a reference to a DN attribute by name and an
 * optional auxiliary class name.
 */
public class GCDnRefValue extends GCValue
{
	// Reference to a dn attribute defined
	String attrName = null;

	// Optional auxiliary class name
	String auxClassName = null;

	public GCDnRefValue(String name)
		throws com.novell.nds.dirxml.engine.gcv.GCVArgumentException
	{
		// Type 12 is the last index of ALLOWED_DEF_TYPES in GCDefinitions, where it is false, so
		// checkAllowedType rejects it.
		super(name, TYPE_DN_REF);
	}

	GCDnRefValue(String name, org.w3c.dom.Element definition)
		throws com.novell.nds.dirxml.engine.gcv.GCVException
	{
		super(name, TYPE_DN_REF);
		String attrValue;

		// getAttributeNS returns an empty string for an absent attribute, so absent and empty both
		// leave the field null.
		attrValue = definition.getAttributeNS(null, "attr-name");
		if(attrValue != null && attrValue.length() > 0)
			attrName = attrValue;

		attrValue = definition.getAttributeNS(null, "aux-class-name");
		if(attrValue != null && attrValue.length() > 0)
			auxClassName = attrValue;
		// Resetting after reading the attributes makes a freshly parsed value report unmodified.
		resetModified();
	}

	/**
	 * Retrieves the name of the referenced DN attribute.
	 *
	 * @return the name of the referenced DN attribute, if set.
	 */
	public String getAttrName()
	{
		return attrName;
	}

	/**
	 * Set the attribute name of the DN to reference. This value is required.
	 * @param attrName name of DN attribute.
	 */
	public void setAttrName(String attrName)
		throws com.novell.nds.dirxml.engine.gcv.GCVException
	{
		if(attrName == null || attrName.length() == 0)
			throw new GCVException(GCVException.ERR_VALUE_NULL, new Object[]{"attr-name"});
		this.attrName = attrName;
	}

	/**
	 * Retrieves the auxiliary class name.
	 *
	 * @return the auxiliary class name, or null if none is set.
	 */
	public String getAuxClassName()
	{
		return auxClassName;
	}

	/**
	 * Set the auxiliary class name; an empty name is stored as null.
	 * @param auxClassName auxiliary class name.
	 */
	public void setAuxClassName(String auxClassName)
	{
		this.auxClassName = auxClassName;
		// An empty name is stored as null, so addTypeXml omits aux-class-name.
		if(this.auxClassName != null)
			if(this.auxClassName.length() == 0)
				this.auxClassName = null;
	}

	/**
	 * Parse the String value representation. Ignored for this type.
	 * 
	 * @param valueText Value to set for this string
	 */
	public void parseValue(String valueText)
		throws com.novell.nds.dirxml.engine.gcv.GCVException
	{
		// Ignored for this type
	}

	/**
	 * Retrieve the String value of this value object.
	 * @return always an empty string for this type
	 * 
	 * @see GCValue#setValue(java.lang.String)
	 * @see GCValue#parseValue(java.lang.String)
	 */
	public String getValue()
	{
		// A ~name~ reference to this value therefore becomes empty text in
		// GCDefinitions.getReplacementString.
		return "";
	}

	/**
	 * Set this String value of this value object. Ignored for this type.
	 * @param valueText The new value (always a string)
	 * 
	 * @see GCValue#getValue()
	 * @see GCValue#parseValue(java.lang.String)
	 */
	public void setValue(String valueText)
		throws com.novell.nds.dirxml.engine.gcv.GCVException
	{
		// Ignored for this type
	}

	/**
	 * Add any element attributes as needed unique for this type of value.
	 * @param definition
	 */
	void addTypeXml(org.w3c.dom.Element definition)
		throws GCVException
	{
		// attr-name is required on output; serializing without it throws GCVStateException.
		if(getAttrName() == null)
			throw new GCVStateException(GCVException.ERR_VALUE_NULL);
		definition.setAttributeNS(null, "attr-name", getAttrName());
		if(getAuxClassName() != null)
			definition.setAttributeNS(null, "aux-class-name", getAuxClassName());
	}

}
