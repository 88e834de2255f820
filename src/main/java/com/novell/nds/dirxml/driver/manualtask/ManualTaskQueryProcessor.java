package com.novell.nds.dirxml.driver.manualtask;

import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.driver.XmlQueryProcessor;
import com.novell.xml.dom.DocumentFactory;
import com.novell.xsl.process.ResultTreeFragment;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Wraps an XmlQueryProcessor so that queries can be given as a DOM Document or as an XSLT result
 * tree fragment.
 */
public class ManualTaskQueryProcessor
{
    private XmlQueryProcessor       processor;

    /**
     * Constructor
     *
     * @param processor specifies the XmlQueryProcessor
     */
    public ManualTaskQueryProcessor(
        XmlQueryProcessor   processor)
    {
        this.processor = processor;
    }

    /**
     * Queries object in the eDirectory.
     * 
     * @param query the query object.
     * @return the result.
     */
    public Document query(
        Document    query)
    {
        return processor.query(new XmlDocument(query)).getDocument();
    }

    /**
     * Queries object in the eDirectory.
     * 
     * @param query the query object.
     * @return the result.
     */
    public Document query(
        ResultTreeFragment query)
    {
        // Build a document and copy in the query

        Document doc  = DocumentFactory.newDocument();
        // The fragment is copied into a fresh document, because its nodes belong to another
        // document.
        Node     node = ManualTaskUtil.cloneSubtree(doc, query.getRoot());

        // Scan through the document adding elements needed to make the query
        // a valid command.

        Node     parent = doc;

        for (Node kid = node.getFirstChild(); kid != null; kid = kid.getNextSibling())
        {
            if (!(kid instanceof Element))
                continue;

            // Only the first element child decides the wrapping. For example, a bare <query>
            // becomes nds/input/query, and an <input> gets only an nds parent.
            if (!kid.getNodeName().equals("nds"))
            {
                // make sure we have an input element

                Element element;

                element = doc.createElement("nds");
                element.setAttribute("ndsversion", ManualTaskConstants.NDS_VERSION);
                element.setAttribute("dtdversion", ManualTaskConstants.DTD_VERSION);

                parent.appendChild(element);
                parent = element;

                if (!kid.getNodeName().equals("input"))
                {
                    element = doc.createElement("input");
                    parent.appendChild(element);
                    parent = element;
                }
            }
            // Later siblings are never examined.
            break;
        }

        // Move nodes from "node" to "parent".  Since the act of moving
        // them removes them from their parents list, we only need to
        // repeatedly request the first child.

        for (Node moveNode;;)
        {
            moveNode = node.getFirstChild();
            if (moveNode == null)
                break;

            parent.appendChild(moveNode);
        }

        // The assembled document is sent through the Document overload.
        return query(doc);
    }

}
