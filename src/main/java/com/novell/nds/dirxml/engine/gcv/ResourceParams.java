package com.novell.nds.dirxml.engine.gcv;

import com.novell.xml.dom.DocumentFactory;

import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class represents a list of <code>GCValues</code> used as
 * resource parameters.
 */
public class ResourceParams extends GCDefinitions
{
    // indexed by type code; gcv-ref (7), list (11) and dn-ref (12) are not allowed
    private static final boolean[] RESOURCE_PARAM_ALLOWED_DEF_TYPES =
        { true, true, true, true, true, true, true,
          false, true, true, true, false, false };

    /**
     * Construct a new <CODE>ResourceParams</CODE> from a <CODE>Element</CODE>
     * in internal XML form.
     *
     * @param definition the <CODE>Element</CODE> containing an XML representation
     *                   of a <CODE>ResourceParams</CODE>
     *
     * @return a <CODE>ResourceParams</CODE>
     *
     * @throws GCVException if there is any error parsing <CODE>Element</CODE> into
     *                      an internal XML form for GCVs
     */
    public static ResourceParams constructResourceParams(Element definition)
          throws GCVException
    {
        // The cast holds because the instance passed in is the one returned, already typed as
        // ResourceParams.
        return (ResourceParams) construct0(definition, new ResourceParams());
    }

    public ResourceParams()
    {
        // In addition to gcv-ref, list (11) and dn-ref (12) are refused here.
        allowedDefTypes = RESOURCE_PARAM_ALLOWED_DEF_TYPES;
    }

    /**
     * Add a <code>definitions</code> element holding all values
     * to the given <code>Node</code> and return it.
     */
    public Element toXml(Node parent) throws GCVException
    {
        Document document = (parent instanceof Document)
            ? (Document) parent : parent.getOwnerDocument();
        // Created in parent's document (parent itself if it is one) and attached before it is filled.
        Element definitions = document.createElementNS(null, "definitions");
        parent.appendChild(definitions);
        for (Iterator it = defsList.iterator(); it.hasNext();) {
            GCValue value = (GCValue) it.next();
            // Values are written in list order. The first failure aborts, leaving a partly filled
            // definitions element attached to parent.
            value.toXml(definitions);
        }
        return definitions;
    }

    /**
     * Return a new <code>Document</code> holding a <code>definitions</code>
     * element with all values.
     */
    public Document toXml() throws GCVException
    {
        Document resourceParamsDocument = DocumentFactory.newDocument();
        // The definitions element becomes the new document's child.
        toXml(resourceParamsDocument);
        return resourceParamsDocument;
    }

}
