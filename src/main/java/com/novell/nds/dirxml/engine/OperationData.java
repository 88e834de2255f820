/*
 * Captures an operation element's event-id and its operation-data child, then writes them onto
 * another operation element. The constructor changes the source element in place: it merges any
 * extra operation-data children into the first one, removes the extras, and moves the kept one to
 * the end of the element's children. The kept element stays attached to the source element, and
 * getOpData returns it as is. setTo clears every operation-data child on the target, then appends
 * a clone made in the target's document.
 */
package com.novell.nds.dirxml.engine;

import com.novell.xml.dom.DOMUtil;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class OperationData
{
    protected String operationID;
    protected Element operationData;

    public OperationData(Element op)
    {
        if (op != null)
        {
            // copy the event-id attribute
            operationID = op.getAttributeNS(null, "event-id");
            // An empty event-id is stored as null, so setTo removes the attribute instead of
            // writing an empty one.
            if (operationID != null && operationID.length() == 0)
            {
                operationID = null;
            }

            Element [] elements = XdsUtil.getChildElementsByTagNameNS(
                op, null, "operation-data");
            if (elements.length != 0)
            {
                // save the first operation data
                operationData = elements[0];
                // move/merge subsequent operation data elements
                // into the first one
                for (int i=1; i<elements.length; i++)
                {
                    // remove op data from event
                    op.removeChild(elements[i]);

                    // move child content
                    Node child;

                    // Each appendChild moves the child out of elements[i], so getFirstChild
                    // returns the next one until the element is empty.
                    while ((child = elements[i].getFirstChild())
                        != null)
                    {
                        operationData.appendChild(child);
                    }

                    // move attributes
                    NamedNodeMap attrs = elements[i].getAttributes();
                    Attr attr;

                    for (int j=0; (attr = (Attr)attrs.item(j)) != null; j++)
                    {
                        // Attributes already on the kept element win; if two operation-data
                        // elements both carry attribute x, the first element's value stays.
                        if (!operationData.hasAttributeNS(attr.getNamespaceURI(),
                                                          attr.getLocalName()))
                        {
                            operationData.setAttributeNS(attr.getNamespaceURI(),
                                                          attr.getLocalName(),
                                                          attr.getNodeValue());
                        }
                    }
                }

                // be sure the element is the last child
                if (operationData.getNextSibling() != null)
                {
                    // Removing and re-appending moves the element to the end of op's children.
                    op.removeChild(operationData);
                    op.appendChild(operationData);
                }

            }
        }
        else
        {
            operationID = null;
            operationData = null;
        }
    }

    public String getOperationID()
    {
        return operationID;
    }

    public Element getOpData()
    {
        return operationData;
    }

    public void setTo(Element op)
    {
        // copy the event-id attribute
        if (operationID != null)
        {
            op.setAttributeNS(null, "event-id", operationID);
        }
        else
        {
            op.removeAttributeNS(null, "event-id");
        }

        // remove existing operation data elements
        Element oldOperationData;
        // The lookup repeats after each removal, so every operation-data child is removed, not
        // only the first.
        while ((oldOperationData =
            XdsUtil.getFirstChildElementByTagNameNS(op, null,
            "operation-data"))
            != null)
        {
            op.removeChild(oldOperationData);
        }

        // append operation data element
        if (operationData != null)
        {
            // Cloning leaves operationData in its own tree, so setTo can be called on several
            // targets.
            Node tmp =
                XdsUtil.cloneSubtree(op.getOwnerDocument(), operationData);
            op.appendChild(tmp);

            /* declare the namespaces used by the copied subtree */
            DOMUtil.addNamespaceDecls(tmp);
        }
    }
}
