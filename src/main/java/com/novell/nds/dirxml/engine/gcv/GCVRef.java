package com.novell.nds.dirxml.engine.gcv;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Represents a Global Config Value object that is a reference
 * to a value of indeterminate type.
 */
public class GCVRef extends GCValue
{
    /**
     * Constructor for <CODE>GCVRef</CODE>.
     *
     * @param name     the name for this Global Config Value
     *
     * @throws GCVArgumentException when <CODE>name</CODE> is <CODE>null</CODE>,
     *                          or when it is not the <CODE>Name</CODE> <CODE>nc-name</CODE>
     */
    public GCVRef(String name) throws GCVArgumentException
    {
        // Code 7 requires a legal XML name, but it does not require a display name.
        super(name, TYPE_GCV_REF);
    }

    /**
     * Constructor for <CODE>GCVRef</CODE> from XML definition stored in
     * internal format.
     *
     * @param definition an <CODE>Element</CODE> containing an internal format
     *                   XML definition for the <CODE>GCVRef</CODE>
     *
     * @throws GCVException when <CODE>definition</CODE> contains illegal values
     *                      or is in other ways incomplete or incorrect
     */
    /* package */ GCVRef(Element definition) throws GCVException
    {
        // A missing name attribute reads as "", which fails the name check with ERR_INVALID_NAME.
        // Display name, description and hide are not read for a reference.
        super(definition.getAttributeNS(null, "name"), TYPE_GCV_REF);
    }

    /**
     * A <CODE>GCVRef</CODE> can not take a value of any kind, so this
     * method does nothing.
     *
     * @param value the value string, ignored
     */
    public void parseValue(String value) throws GCVException
    {
        // nothing
    }

    /**
     * Return a string representation of the value of this
     * <code>GCVRef</code>.
     *
     * @return <CODE>""</CODE>
     */
    public String getValue()
    {
        // A reference has no value of its own, so the empty string is returned instead of null.
        return "";
    }

    /**
     * A <CODE>GCVRef</CODE> can not take a value of any kind, so this
     * method does nothing.
     *
     * @param value the value string, ignored
     */
    public void setValue(String value) throws GCVException
    {
        // nothing
    }

    /**
     * A <code>GCVRef</code> has no type, so no type XML is added.
     *
     * @param definition the <code>Node</code> on which a type specification
     *                   would be added
     */
    /* package */ void addTypeXml(Element definition) throws GCVException
    {
        // nothing
    }

    /**
     * Create a <code>gcv-ref</code> element to encode this
     * reference, add it to the given <code>Node</code>, and return
     * it.
     *
     * @param parent the <code>Node</code> on which to add the reference
     *
     * @return an <code>Element</code> that encodes the reference
     *         as it is currently represented, and that has been
     *         added to <code>parent</code>
     *
     * @throws GCVException if the definition is not currently in legal
     *                      internal form
     */
    /* package */ Element toXml(Node parent) throws GCVException
    {
        // The new element is created in the parent's owner document and attached before the name
        // is set.
        Document document = parent.getOwnerDocument();
        Element definition = document.createElementNS(null, "gcv-ref");
        parent.appendChild(definition);

        // Only the name is encoded. A reference carries no type, display name, description or hide
        // flag.
        definition.setAttributeNS(null, "name", getName());

        return definition;
    }
}
