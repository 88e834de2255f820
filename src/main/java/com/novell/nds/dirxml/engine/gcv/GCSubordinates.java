package com.novell.nds.dirxml.engine.gcv;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A type 10 parent whose active value must fit the leader of the group that contains it.
 */
public class GCSubordinates extends GCParent
{
	private String activeValue = "";

	protected GCSubordinates(String activeValue, GCDefinitions owner)
	throws GCVArgumentException
	{
		super(10, owner);
		setActiveValue(activeValue);
	}

	/**
	 * Used to read a GCSubordinates from xml.
	 */
	protected GCSubordinates(Element definition, GCDefinitions owner)
	throws GCVException
	{
		// Children are read, and their own active values validated, before this object's active
		// value is set.
		super(10, definition, owner);

		// Set active value
		setActiveValue(definition.getAttributeNS(null, GCVDtd.ATTR_ACTIVE_VALUE));
		resetModified();
	}

	public void setActiveValue(String activeValue)
	throws GCVArgumentException
	{
		if (activeValue == null || activeValue.length() == 0)
			throw new GCVArgumentException(GCVException.ERR_MISSING_ACTIVE_VALUE);

		this.modified = this.modified || ! this.activeValue.equals(activeValue);
		this.activeValue = activeValue;
	}

	public String getActiveValue()
	{
		return activeValue;
	}

	/**
	 * The result depends on the current parent. It is always false until this value sits inside a
	 * group (type 9) that has a leader.
	 */
	protected boolean validateActiveValue() {
		// first check that the string value is valid
		// then make sure the group leader allows it also
		if (activeValue == null || activeValue.length() <= 0 ||
			parent == null || parent.getType() != TYPE_GROUP ) {
			return false;
		}

		GCValue leader = ((GCGroup)parent).getLeader();
		if (leader == null) 
			return false;

		// there are 3 leader types that are valid:
		// boolean, enum, and dn
		// the activeValue must conform to their respective rules
		if (leader.getType() == TYPE_BOOLEAN) {
			// activeValue must be true or false
			if (	GCVDtd.VAL_TRUE.equals(activeValue) ||
					GCVDtd.VAL_FALSE.equals(activeValue)	)
				return true;
		} else if (leader.getType() == TYPE_ENUM) {
			// activeValue must be an enum choice of the enum
			GCEnumValue enumValue = (GCEnumValue) leader;
			return (enumValue.getEnumChoice(activeValue) != null);
		} else if (leader.getType() == TYPE_GCV_REF) {
			// a dn leader allows any activeValue
			return true;
		}

		return false;
	}

	Element toXml(Node parent)
	throws GCVException
	{
		// These checks come before super.toXml so nothing is appended to the document when the
		// state is invalid.
		if (getActiveValue() == null || getActiveValue().length() == 0)
			throw new GCVStateException(GCVException.ERR_MISSING_ACTIVE_VALUE);
		if (! validateActiveValue())
			throw new GCVStateException(GCVException.ERR_INVALID_ACTIVE_VALUE);

		Element element = super.toXml(parent);
		element.setAttributeNS(null, GCVDtd.ATTR_ACTIVE_VALUE, getActiveValue());
		return element;
	}
}
