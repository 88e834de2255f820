package com.novell.nds.dirxml.engine.event;

/**
 * An attribute value whose content may be read and written as XML rather than as plain data.
 */
public interface DSEAttributeValueXml extends DSEAttributeValue {

	/**
	 * @param flag true to treat the value's content as an XML document
	 */
	public void setInterpretAsXml(boolean flag);
}
