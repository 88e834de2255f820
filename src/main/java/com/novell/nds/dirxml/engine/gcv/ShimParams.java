package com.novell.nds.dirxml.engine.gcv;

import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The configuration values of a driver shim (the <code>configuration-values</code> inside
 * <code>driver-options</code>, <code>subscriber-options</code> or <code>publisher-options</code>),
 * turned into the plain parameter elements a shim reads at init.
 */
public class ShimParams extends GCDefinitions
{
    // indexed by type code; only dn-ref (12) is not allowed
    private static final boolean[] SHIM_PARAM_ALLOWED_DEF_TYPES =
        { true, true, true, true, true, true, true,
          true, true, true, true, true, false };

    /**
     * Construct a new <CODE>ShimParams</CODE> from the <code>configuration-values</code> child of
     * the given options element.
     */
    public static ShimParams constructShimParams(Element options)
          throws GCVException
    {
        return (ShimParams) construct(options, new ShimParams());
    }

    public ShimParams()
    {
        allowedDefTypes = SHIM_PARAM_ALLOWED_DEF_TYPES;
    }

    /**
     * Append one element per value to <code>target</code>, named after the value, holding its text
     * and carrying its <code>display-name</code> and <code>type</code>. A <code>gcv-ref</code> is
     * replaced by the value the resolver returns for its name.
     *
     * @throws NoSuchReferenceException if a reference cannot be resolved
     */
    public void toShimInitParams(Element target, ReferenceResolver refResolver)
          throws NoSuchReferenceException
    {
        Document document = target.getOwnerDocument();
        for (Iterator it = iterator(); it.hasNext();) {
            GCValue value = (GCValue) it.next();
            if (value.getType() == GCValue.TYPE_GCV_REF) {
                GCValue refValue = refResolver.getReferencedValue(value.getName());
                if (refValue == null) {
                    throw new NoSuchReferenceException(value.getName());
                }
                value = refValue;
            }
            Element param = document.createElementNS(null, value.getName());
            if (value.getDisplayName() != null) {
                param.setAttributeNS(null, "display-name", value.getDisplayName());
            }
            param.setAttributeNS(null, "type", value.getTypeString());
            param.appendChild(document.createTextNode(value.getValue()));
            target.appendChild(param);
        }
    }

    /**
     * Resolves a <code>gcv-ref</code> to the global configuration value it names.
     */
    public interface ReferenceResolver
    {
        /**
         * @return the value with the given name, or null if there is none
         */
        public GCValue getReferencedValue(String name);
    }

    /**
     * Thrown when a <code>gcv-ref</code> names no value.
     */
    public static class NoSuchReferenceException extends Exception
    {
        public NoSuchReferenceException(String name)
        {
            super(name);
        }
    }
}
