/*
 * Holds an integer nId for an owning XMLBase, read from or written to the owner's element as the
 * unqualified "nId" attribute and checked against an inclusive range. The owner is only consulted
 * for its validation name and as the context pushed during validation. Equality and hashing depend
 * on the nId alone.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.interfaces.base.HasNId;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.HasValidation;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.AttrDefInteger;
import internal.atlaslite.jcce.validation.items.ValidationItem;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HasNIdImpl implements HasNId, HasBuildString, CanAppend, HasValidation
{
    /**
     * The default range 0 to 255 applies when no bounds are given, and the static validation
     * definition always uses it, whatever bounds an instance has.
     */
    private static final int DEFAULT_MIN = 0;
    private static final int DEFAULT_MAX = 255;

    private final XMLBase m_owner;
    private final int m_nId;
    private final int m_min;
    private final int m_max;

    public HasNIdImpl (XMLBase owner, int nid, int min, int max)
    {
        m_owner = owner;
        m_nId = nid;
        m_min = min;
        m_max = max;
    }

    public HasNIdImpl (XMLBase owner, int nid)
    {
        this (owner, nid, DEFAULT_MIN, DEFAULT_MAX);
    }

    /**
     * Copies the nId and bounds from the source but binds the copy to the new owner.
     */
    public HasNIdImpl (final XMLBase owner, HasNIdImpl that)
    {
        this (owner, that.getNId (), that.getMin (), that.getMax ());
    }

    public HasNIdImpl (Element source, XMLBase owner, int min, int max)
    {
        // A missing attribute reads as -1, which is below the default minimum of 0, so validate
        // reports it as missing or invalid.
        this (owner,
              XMLUtil.getIntegerAttributeNS (source, Namespace.NULL, "nId", -1),
              min,
              max);
    }

    public HasNIdImpl (Element source, XMLBase owner)
    {
        this (source, owner, DEFAULT_MIN, DEFAULT_MAX);
    }

    protected XMLBase getOwner ()
    {
        return m_owner;
    }

    protected int getMin ()
    {
        return m_min;
    }

    protected int getMax ()
    {
        return m_max;
    }

    @Override
    public int getNId ()
    {
        return m_nId;
    }

    @Override
    public Element append (Node parentNode)
    {
        if (parentNode != null && parentNode.getNodeType () == Node.ELEMENT_NODE)
        {
            // Writes the attribute onto the given element itself rather than creating a child; a
            // null or non-element parent makes this return null.
            XMLUtil.setAttributeNS ((Element) parentNode, Namespace.NULL, "nId", getNId (), -1);
            return (Element) parentNode;
        }
        return null;
    }

    @Override
    public StringBuilder buildString (StringBuilder result, int indent)
    {
        StringUtil.toString (result, "nId", Integer.valueOf (getNId ()), indent);
        return result;
    }

    @Override
    public String getValidationName ()
    {
        return getOwner ().getValidationName ();
    }

    /**
     * Declares nId as required for schema-style validation, separate from the range check in
     * validate.
     */
    private static final AttrDefInteger ATTR_DEF_NID =
                    new AttrDefInteger (
                                       "nId",
                                       Namespace.NULL,
                                       Required.REQUIRED,
                                       DEFAULT_MIN,
                                       DEFAULT_MAX);

    private final static Collection<? extends ValidationItem> VALIDATION_DEFINITIONS =
                    CollectionUtil.finalCollection (
                                    ATTR_DEF_NID
                    );

    @Override
    public Collection<ValidationItem> getValidationItems (Collection<ValidationItem> into)
    {
        // A null target gets a fresh list so callers can collect definitions without supplying
        // one.
        if (null == into)
        {
            into = new ArrayList<> ();
        }
        into.addAll (VALIDATION_DEFINITIONS);
        return into;
    }

    @Override
    public void validate (final ValidationMessages messages)
    {
        try (ValidationMessages messages2 = messages.pushContext (getOwner ()))
        {
            // Both bounds are inclusive: with 0 to 255, nId 255 passes while -1 or 256 adds an
            // error.
            if(getNId () < getMin () || getNId () > getMax ())
                messages2.addError ("Missing or invalid nId value." +
                        " Allowable range is " + getMin () +
                        " to " + getMax () + '.');
        }
    }

    @Override
    public int hashCode ()
    {
        // Only the nId feeds the hash, matching equals, which ignores owner and bounds.
        return HashCodeUtil.hash(0, getNId ());
    }

    @Override
    public boolean equals (Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        // Any HasNId with the same nId compares equal, even another implementation; that
        // implementation's equals may not return the same answer.
        if (obj instanceof HasNId)
        {
            return getNId () == ((HasNId)obj).getNId ();
        }

        return false;
    }

    @Override
    public String toString ()
    {
        return buildString (new StringBuilder (16), 0).toString ();
    }

}
