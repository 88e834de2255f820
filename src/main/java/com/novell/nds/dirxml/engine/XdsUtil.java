package com.novell.nds.dirxml.engine;

import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.engine.event.DSEAttributeValue;
import com.novell.nds.dirxml.engine.event.DSEAttributeValueFactory;
import com.novell.nds.dirxml.util.XdsDN;
import com.novell.xml.dom.DOMUtil;
import com.novell.xml.dom.ElementImpl;
import com.novell.xml.dom.NodeImpl;
import com.novell.xml.util.ExpandedQName;
import com.novell.xsl.util.Util;

import java.util.ArrayList;
import java.util.Date;

import novell.jclient.JCTimestamp;
import novell.jclient.JCValue;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
* Provides util functions for xml nodes.
*/
abstract public class XdsUtil
{
    /**
     * This constant is the wildcard value for tag names. Any tag name specified
     * as 'TAG_WILDCARD' will match any element tag.
     */
    public static final String TAG_WILDCARD = "*";

    /**
     * Get the String value of the node as defined by XSLT
     * @param node The node to get the value of.
     */
    public static String getNodeText(Node node)
    {
        return (Util.getXSLStringValue(node));
    }

    /**
     * Get the text in the child node.
     * @param node The node whose child's text will be get.
     */
    public static String getChildText(Node node)
    {
      // Only direct text and CDATA children count, and text inside child elements is skipped. This
      // differs from getNodeText, whose XSLT string value includes all descendant text. A node
      // without children gives "".
      Node child = node.getFirstChild();
      if (child == null)
          return "";

      StringBuffer buf = new StringBuffer(256); // Optimize for 256 length strings
      do
      {
          switch (child.getNodeType())
          {
          case Node.TEXT_NODE:
          case Node.CDATA_SECTION_NODE:
              buf.append(child.getNodeValue());
              break;
          default:
              break; // skip
          }
          child = child.getNextSibling();
      } while (child != null);

      return buf.toString();
    }

    /**
     * Sets the text of this element.  Removes all other child nodes of this
     * element, so you should only use this with leaf elements.
     */
    public static void setNodeText(Node parentNode, String s)
    {
        // Remove all children of this node
        removeAllChildren(parentNode);

        // now append the text node
        if ((s != null) && (s.length() != 0))
        {
            // Reached only for non-empty text. A null or empty s leaves the node with no children
            // rather than an empty text node. A Document parent has no owner document, so text can
            // be set only on nodes that belong to one.
            Document document = parentNode.getOwnerDocument();
            parentNode.appendChild(document.createTextNode(s));
        }
    }

    /**
     * Retrieves the first child that is an Element node.
     */
    public static Element getFirstChildElement(Node node)
    {
        Node child = node.getFirstChild();
        while (child != null)
        {
            if (child instanceof Element)
            {
                return (Element)child;
            }
            child = child.getNextSibling();
        }
        return null;
    }


    /**
     * Retrieves the first child that is an Element node with the specified node name.
     * @param node The node to find the child of.
     * @param namespaceURI The namespace URI of the tag to match.
     * @param localName The local name of the tag to match. (LocalName of "*" will match any element name)
     */
    public static Element getFirstChildElementByTagNameNS(Node node, String namespaceURI, String localName)
    {
        Node child = node.getFirstChild();
        // "*" as the namespace matches any namespace, while null matches only elements without
        // one. localName must not be null because it is dereferenced here.
        boolean isLocalNameWildCard = localName.equals(TAG_WILDCARD);
        boolean isNamespaceWildCard = (namespaceURI != null) ? namespaceURI.equals(TAG_WILDCARD) : false;
        while (child != null)
        {
            if (   (child instanceof Element)
                && (isNamespaceWildCard || DOMUtil.stringsEqual(namespaceURI, child.getNamespaceURI()))
                && (isLocalNameWildCard || DOMUtil.stringsEqual(localName, child.getLocalName()))
               )
            {
                return (Element)child;
            }

            child = child.getNextSibling();
        }
        return null;
    }

    /**
     * Retrieves the first child that is an Element node with the specified node name.
     * @param node The node to find the child of.
     * @param namespaceURI The namespace URI of the tag to match.
     * @param localName The local name of the tag to match. (LocalName of "*" will match any element name)
     * @param attrNamespaceURI The namespace URI of the attribute to match.
     * @param attrLocalName The local name of the attribute to match.
     * @param attrValue The value of the matching attribute.
     */
    public static Element getFirstChildElementByTagNameWithAttrValueNS(Node node, String namespaceURI, String localName, String attrNamespaceURI, String attrLocalName, String attrValue)
    {
        Node child = node.getFirstChild();
        boolean isLocalNameWildCard = localName.equals(TAG_WILDCARD);
        boolean isNamespaceWildCard = (namespaceURI != null) ? namespaceURI.equals(TAG_WILDCARD) : false;
        while (child != null)
        {
            // getAttributeNS gives an empty string for a missing attribute. A null attrValue
            // therefore never matches, and an empty attrValue matches elements that lack the
            // attribute.
            if (   (child instanceof Element)
                   && (isNamespaceWildCard || DOMUtil.stringsEqual(namespaceURI, child.getNamespaceURI()))
                   && (isLocalNameWildCard || DOMUtil.stringsEqual(localName, child.getLocalName()))
                   && ((Element)child).getAttributeNS(attrNamespaceURI, attrLocalName).equals(attrValue)
               )
            {
                return (Element)child;
            }

            child = child.getNextSibling();
        }
        return null;
    }

    /**
     * Retrieves the first child that is an Element node with the specified node name and which has the specified attribute value.
     * Note: The case of the attribute value is ignored.
     * @param node The node to find the child of.
     * @param namespaceURI The namespace URI of the tag to match.
     * @param localName The local name of the tag to match. (LocalName of "*" will match any element name)
     * @param attrNamespaceURI The namespace URI of the attribute to match.
     * @param attrLocalName The local name of the attribute to match.
     * @param attrValue The value of the matching attribute.
     */
    public static Element getFirstChildElementByTagNameWithAttrValueIgnoreCaseNS(Node node, String namespaceURI, String localName, String attrNamespaceURI, String attrLocalName, String attrValue)
    {
        Node child = node.getFirstChild();
        boolean isLocalNameWildCard = localName.equals(TAG_WILDCARD);
        boolean isNamespaceWildCard = (namespaceURI != null) ? namespaceURI.equals(TAG_WILDCARD) : false;
        while (child != null)
        {
            // Same rule as the case-sensitive form: a null attrValue never matches, and an empty
            // one matches elements without the attribute.
            if (   (child instanceof Element)
                   && (isNamespaceWildCard || DOMUtil.stringsEqual(namespaceURI, child.getNamespaceURI()))
                   && (isLocalNameWildCard || DOMUtil.stringsEqual(localName, child.getLocalName()))
                   && ((Element)child).getAttributeNS(attrNamespaceURI, attrLocalName).equalsIgnoreCase(attrValue)
               )
            {
                return (Element)child;
            }

            child = child.getNextSibling();
        }
        return null;
    }

    /**
     * Direct child elements only, in document order; the result is an empty array, never null,
     * when there are none.
     */
    public static Element[] getChildElements(Node node)
    {
        Node child = node.getFirstChild();
        ArrayList childElementsArrayList = new ArrayList();
        while (child != null)
        {
            if (child instanceof Element)
            {
                childElementsArrayList.add(child);
            }

            child = child.getNextSibling();
        }
        return (elementArrayListToElementArray(childElementsArrayList));
    }

    /**
     * Retrieves the first child element with the given expanded name, or null.
     */
    public static ElementImpl getFirstChildElementByTagNameEx(ElementImpl node, ExpandedQName name)
    {
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child instanceof ElementImpl && ((ElementImpl)child).getExpandedName().equals(name))
            {
                return (ElementImpl)child;
            }
        }
        return null;
    }

    /**
     * Retrieves all child elements with the given expanded name.
     */
    public static ElementImpl[] getChildElementsByTagNameEx(ElementImpl node, ExpandedQName name)
    {
        ArrayList list = new ArrayList();
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child instanceof ElementImpl && ((ElementImpl)child).getExpandedName().equals(name))
            {
                list.add(child);
            }
        }
        return (ElementImpl[]) list.toArray(new ElementImpl[list.size()]);
    }

    /**
     * Retrieves all child elements.
     */
    public static ElementImpl[] getChildElementsEx(ElementImpl node)
    {
        ArrayList list = new ArrayList();
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child instanceof ElementImpl)
            {
                list.add(child);
            }
        }
        return (ElementImpl[]) list.toArray(new ElementImpl[list.size()]);
    }

    /**
     * Retrieves all children that are Element nodes with the specified node name.
     * @param node The node to find the child of.
     * @param namespaceURI The namespace URI of the tag to match.
     * @param localName The local name of the tag to match. (LocalName of "*" will match any element name)
     * @return Returns an array of the child elements
     */
    public static Element[] getChildElementsByTagNameNS(Node node, String namespaceURI, String localName)
    {
        ArrayList childElementsArrayList = new ArrayList();
        boolean isLocalNameWildCard = localName.equals(TAG_WILDCARD);
        boolean isNamespaceWildCard = (namespaceURI != null) ? namespaceURI.equals(TAG_WILDCARD) : false;
        Node child = node.getFirstChild();
        while (child != null)
        {
            if (   (child instanceof Element)
                && (isNamespaceWildCard || DOMUtil.stringsEqual(namespaceURI, child.getNamespaceURI()))
                && (isLocalNameWildCard || DOMUtil.stringsEqual(localName, child.getLocalName()))
               )
            {
                childElementsArrayList.add(child);
            }

            child = child.getNextSibling();
        }
        return (elementArrayListToElementArray(childElementsArrayList));
    }

    public static Element[] getChildElementsByTagNameWithAttrNS(Node node, String namespaceURI, String localName, String attrNamespaceURI, String attrLocalName)
    {
        ArrayList childElementsArrayList = new ArrayList();
        boolean isLocalNameWildCard = localName.equals(TAG_WILDCARD);
        boolean isNamespaceWildCard = (namespaceURI != null) ? namespaceURI.equals(TAG_WILDCARD) : false;
        Node child = node.getFirstChild();
        while (child != null)
        {
            // An attribute that is present but empty counts as missing, since both read back as an
            // empty string.
            if (   (child instanceof Element)
                && (isNamespaceWildCard || DOMUtil.stringsEqual(namespaceURI, child.getNamespaceURI()))
                && (isLocalNameWildCard || DOMUtil.stringsEqual(localName, child.getLocalName()))
                && ((Element) child).getAttributeNS(attrNamespaceURI, attrLocalName).length() != 0
               )
            {
                childElementsArrayList.add(child);
            }

            child = child.getNextSibling();
        }
        return (elementArrayListToElementArray(childElementsArrayList));
    }

    public static Element[] getChildElementsByTagNameWithAttrValueNS(Node node, String namespaceURI, String localName, String attrNamespaceURI, String attrLocalName, String attrValue)
    {
        ArrayList childElementsArrayList = new ArrayList();
        boolean isLocalNameWildCard = localName.equals(TAG_WILDCARD);
        boolean isNamespaceWildCard = (namespaceURI != null) ? namespaceURI.equals(TAG_WILDCARD) : false;
        Node child = node.getFirstChild();
        while (child != null)
        {
            if (   (child instanceof Element)
                && (isNamespaceWildCard || DOMUtil.stringsEqual(namespaceURI, child.getNamespaceURI()))
                && (isLocalNameWildCard || DOMUtil.stringsEqual(localName, child.getLocalName()))
                && ((Element) child).getAttributeNS(attrNamespaceURI, attrLocalName).equals(attrValue)
               )
            {
                childElementsArrayList.add(child);
            }

            child = child.getNextSibling();
        }
        return (elementArrayListToElementArray(childElementsArrayList));
    }

    public static Element[] getChildElementsByTagNameWithAttrValueIgnoreCaseNS(Node node, String namespaceURI, String localName, String attrNamespaceURI, String attrLocalName, String attrValue)
    {
        ArrayList childElementsArrayList = new ArrayList();
        boolean isLocalNameWildCard = localName.equals(TAG_WILDCARD);
        boolean isNamespaceWildCard = (namespaceURI != null) ? namespaceURI.equals(TAG_WILDCARD) : false;
        Node child = node.getFirstChild();
        while (child != null)
        {
            if (   (child instanceof Element)
                && (isNamespaceWildCard || DOMUtil.stringsEqual(namespaceURI, child.getNamespaceURI()))
                && (isLocalNameWildCard || DOMUtil.stringsEqual(localName, child.getLocalName()))
                && ((Element) child).getAttributeNS(attrNamespaceURI, attrLocalName).equalsIgnoreCase(attrValue)
               )
            {
                childElementsArrayList.add(child);
            }

            child = child.getNextSibling();
        }
        return (elementArrayListToElementArray(childElementsArrayList));
    }

    public static NodeList getElementsByTagNameNS(Node node, String namespaceURI, String localName)
    {
        // Documents and elements delegate to DOM, which searches descendants only, never the node
        // itself, and returns a live list as the DOM standard defines.
        if (node instanceof Document)
        {
            return ((Document)node).getElementsByTagNameNS(namespaceURI, localName);
        }
        else if (node instanceof Element)
        {
            return ((Element)node).getElementsByTagNameNS(namespaceURI, localName);
        }
        else
        {
            // Other node types, such as a DocumentFragment, are walked here. Each child element is
            // tested and then its descendants are appended, which keeps document order. This list
            // is a snapshot and does not follow later changes to the tree.
            ArrayList elementsArrayList = new ArrayList();

            Node child = node.getFirstChild();

            boolean isLocalNameWildCard = localName.equals(TAG_WILDCARD);
            boolean isNamespaceWildCard = (namespaceURI != null) ? namespaceURI.equals(TAG_WILDCARD) : false;
            while (child != null)
            {
                if (child instanceof Element)
                {
                    // See if we can use the node itself
                    if (   (isNamespaceWildCard || DOMUtil.stringsEqual(namespaceURI, child.getNamespaceURI()))
                        && (isLocalNameWildCard || DOMUtil.stringsEqual(localName, child.getLocalName()))
                       )
                    {
                        elementsArrayList.add(child);
                    }

                    // Recurse down the tree
                    NodeList nodeList = ((Element)child).getElementsByTagNameNS(namespaceURI, localName);
                    for (int index = 0; index < nodeList.getLength(); index++)
                    {
                        elementsArrayList.add(nodeList.item(index));
                    }
                }

                // Go to the next node
                child = child.getNextSibling();
            }

            return (new ArrayListNodeList(elementsArrayList));
        }
    }

    public static Element[] getElementsByTagNameWithAttrNS(Node node, String namespaceURI, String localName, String attrNamespaceURI, String attrLocalName)
    {
        NodeList nodes = getElementsByTagNameNS(node, namespaceURI, localName);
        ArrayList elementsArrayList = new ArrayList();
        for (int index = 0; index < nodes.getLength(); index++)
        {
            // As with child elements, a present but empty attribute excludes the descendant.
            if (((Element)nodes.item(index)).getAttributeNS(attrNamespaceURI, attrLocalName).length() != 0)
            {
                elementsArrayList.add(nodes.item(index));
            }
        }
        return (elementArrayListToElementArray(elementsArrayList));
    }

    public static Element[] getElementsByTagNameWithAttrValueNS(Node node, String namespaceURI, String localName, String attrNamespaceURI, String attrLocalName, String attrValue)
    {
        NodeList nodes = getElementsByTagNameNS(node, namespaceURI, localName);
        ArrayList elementsArrayList = new ArrayList();
        for (int index = 0; index < nodes.getLength(); index++)
        {
            if (((Element)nodes.item(index)).getAttributeNS(attrNamespaceURI, attrLocalName).equals(attrValue))
            {
                elementsArrayList.add(nodes.item(index));
            }
        }
        return (elementArrayListToElementArray(elementsArrayList));
    }

    /**
     * Only direct children are removed; matching elements deeper down, under non-matching
     * children, stay in place.
     */
    public static void removeChildElementsByTagNameNS(Node node, String namespaceURI, String localName)
    {
        boolean isLocalNameWildCard = localName.equals(TAG_WILDCARD);
        boolean isNamespaceWildCard = (namespaceURI != null) ? namespaceURI.equals(TAG_WILDCARD) : false;
        Node child = node.getFirstChild();
        while (child != null)
        {
            // The sibling is read before any removal because a removed node no longer reports its
            // old next sibling, which would end the walk after the first match.
            Node nextSibling = child.getNextSibling();

            // See if we can use the node itself
            if (   (child instanceof Element)
                && (isNamespaceWildCard || DOMUtil.stringsEqual(namespaceURI, child.getNamespaceURI()))
                && (isLocalNameWildCard || DOMUtil.stringsEqual(localName, child.getLocalName()))
               )
            {
                node.removeChild(child);
            }

            // Go to the next node
            child = nextSibling;
        }
    }


    public static Element getFirstElementByTagNameNS(Node node, String namespaceURI, String localName)
    {
        NodeList nodes = getElementsByTagNameNS(node, namespaceURI, localName);
        // Null when nothing matches, since item(0) of an empty list returns null.
        return (Element)nodes.item(0);
    }

    public static Element getFirstElementByTagNameWithAttrValueNS(Node node, String namespaceURI, String localName, String attrNamespaceURI, String attrLocalName, String attrValue)
    {
        NodeList nodes = getElementsByTagNameNS(node, namespaceURI, localName);
        int index = 0;
        Element nextElement;
        // The loop ends when item returns null past the end of the list. Both DOM lists and
        // ArrayListNodeList return null for an out-of-range index instead of throwing.
        while ((nextElement = (Element)nodes.item(index)) != null)
        {
            if (nextElement.getAttributeNS(attrNamespaceURI, attrLocalName).equals(attrValue))
            {
                return ((Element)nodes.item(index));
            }
            index++;
        }
        return (null);
    }

    /**
     * Clones the source subtree into the target document and returns the
     * cloned tree.  The returned tree has no linkage with the original tree
     * and may be modified without impacting upon the original tree.
     *
     * @param targetDoc A target document for the clone
     *
     * @param sourceRoot The root of the subtree to clone
     *
     * @return The root of the cloned tree
     */
    public static Node cloneSubtree(Document targetDoc, Node sourceRoot)
    {
        try
        {
            // Use DOM Level 2 import if supported
            if (targetDoc.getImplementation().hasFeature("Core", "2.0"))
            {
                return (targetDoc.importNode(sourceRoot, true));
            }

            Node clonedRoot = null;

            switch(sourceRoot.getNodeType())
            {
                case Node.DOCUMENT_FRAGMENT_NODE:
                {
                    clonedRoot = targetDoc.createDocumentFragment();
                    NodeList childNodes = sourceRoot.getChildNodes();
                    for (int i=0; i<childNodes.getLength(); i++)
                    {
                        Node childNode = childNodes.item(i);
                        clonedRoot.appendChild(cloneSubtree(targetDoc, childNode));
                    }
                    break;
                }
                case Node.CDATA_SECTION_NODE:
                {
                    clonedRoot = targetDoc.createCDATASection(((CDATASection)sourceRoot).getData());
                    break;
                }
                case Node.COMMENT_NODE:
                {
                    clonedRoot = targetDoc.createComment(sourceRoot.getNodeValue());
                    break;
                }
                case Node.ELEMENT_NODE:
                {
                    Element srcElem = (Element)sourceRoot;

                    // Create the element
                    Element element = targetDoc.createElement(srcElem.getNodeName());
                    clonedRoot = element;

                    // Copy attributes
                    NamedNodeMap attributes = srcElem.getAttributes();
                    for (int i=0; i<attributes.getLength(); i++)
                    {
                        Attr attribute = (Attr)attributes.item(i);
                        element.setAttributeNS(null, attribute.getName(), attribute.getValue());
                    }

                    // Copy children
                    NodeList childNodes = srcElem.getChildNodes();
                    for (int i=0; i<childNodes.getLength(); i++)
                    {
                        Node childNode = childNodes.item(i);
                        element.appendChild(cloneSubtree(targetDoc, childNode));
                    }
                    break;
                }
                case Node.ATTRIBUTE_NODE:
                {
                    Attr clonedAttr = targetDoc.createAttribute(((Attr)sourceRoot).getName());
                    clonedAttr.setValue(((Attr)sourceRoot).getValue());
                    clonedRoot = clonedAttr;
                    break;
                }
                case Node.ENTITY_REFERENCE_NODE:
                {
                    clonedRoot = targetDoc.createEntityReference(sourceRoot.getNodeName());
                    break;
                }
                case Node.PROCESSING_INSTRUCTION_NODE:
                {
                    clonedRoot = targetDoc.createProcessingInstruction(sourceRoot.getNodeName(), sourceRoot.getNodeValue());
                    break;
                }
                case Node.TEXT_NODE:
                {
                    clonedRoot = targetDoc.createTextNode(((Text) sourceRoot).getData());
                    break;
                }
                // Document, document type, entity and notation nodes give null here. Any
                // DOMException, including one from importNode, also gives null rather than a
                // partial tree.
                case Node.DOCUMENT_TYPE_NODE:
                case Node.ENTITY_NODE:
                case Node.NOTATION_NODE:
                case Node.DOCUMENT_NODE:
                default:
                {
                    // The rest of the node types are not cloned
                    break;
                }
            }

            return (clonedRoot);
        }
        catch (DOMException e)
        {
            return (null);
        }
    }

    /**
     * Graft a copy of the source subtree as the last child of the parent in
     * the target document.  If the parent is in the document then it may
     * be easier to just use the DOM method
     * <code>parent.appendChild(cloneSubtree(...))</code>.
     *
     * @param parent The parent that will have the cloned contents appended as
     *    a child.  The parent may be the document node.
     *
     * @param sourceRoot The root of the subtree to clone
     */
    public static void graftSubtree(Node parent, Node sourceRoot)
    {
        Document targetDoc;
        // A Document has no owner document, so it serves as its own target.
        if (parent instanceof Document)
        {
            targetDoc = (Document)parent;
        }
        else
        {
            targetDoc = parent.getOwnerDocument();
        }

        parent.appendChild(cloneSubtree(targetDoc, sourceRoot));
        // After appendChild the copy is always the last child, so this adds declarations to
        // exactly the subtree just grafted.
        DOMUtil.addNamespaceDecls(parent.getLastChild());
    }

    /**
     * Clones the source document and returns the cloned copy.  The cloned copy
     * has no linkage with the original and may be modified without impacting
     * upon the original document.
     *
     * @param srcDoc A document to clone
     *
     * @return The cloned document
     */
    public static Document cloneDocument(Document srcDoc)
    {
        return(DOMUtil.cloneDocument(srcDoc));
    }


    /**
     * Rename the given element.  A copy of the element with the new name
     * is created, the children are moved to it and the existing element
     * is replaced by it.
     *
     * @param elem The element to rename
     * @param newNSURI The new namespace URI
     * @param newQName The new qualified name.
     */
    public static Element renameElementNS(
        Element elem,
        String newNSURI,
        String newQName)
    {
        // Create the renamed element
        Element newElem =
            elem.getOwnerDocument().createElementNS(newNSURI, newQName);

        // Copy attributes
        NamedNodeMap attributes = elem.getAttributes();
        // Attributes keep their namespace URI and qualified name, prefix included. The old element
        // keeps its own attributes as well.
        for (int i=0; i<attributes.getLength(); i++)
        {
            Attr attribute = (Attr)attributes.item(i);
            newElem.setAttributeNS(
                attribute.getNamespaceURI(),
                attribute.getName(),
                attribute.getValue());
        }

        // Transfer children
        while (elem.hasChildNodes())
        {
            // Removing from the front on each pass moves the children in their original order and
            // leaves the old element empty.
            newElem.appendChild(elem.removeChild(elem.getFirstChild()));
        }

        // Replace the existing element with the new one
        Node parent = elem.getParentNode();
        // A detached element is not inserted anywhere; the caller has to place the returned
        // element itself.
        if (parent != null)
        {
            parent.replaceChild(newElem, elem);
        }

        return (newElem);
    }

    /**
     * Removes all of the children of the specified node.
     * @param node The node to remove children from.
     */
    public static void removeAllChildren(Node node)
    {
        Node child;
        // Always taking the current first child avoids stepping through a child list while it
        // shrinks.
        while ((child = node.getFirstChild()) != null)
        {
            node.removeChild(child);
        }
    }

    /**
     * Retrieves the first ancestor with the specified node name.
     * @param node The node to find the ancestor of.
     * @param namespaceURI The namespace URI of the tag to match.
     * @param localName The local name of the tag to match. (LocalName of "*" will match any element name)
     */
    public static Element getFirstAncestorElementByTagNameNS(Node node, String namespaceURI, String localName)
    {
        Node ancestor = node.getParentNode();
        boolean isLocalNameWildCard = localName.equals(TAG_WILDCARD);
        boolean isNamespaceWildCard = (namespaceURI != null) ? namespaceURI.equals(TAG_WILDCARD) : false;
        while (ancestor != null)
        {
            if (   (ancestor instanceof Element)
                   && (isNamespaceWildCard || DOMUtil.stringsEqual(namespaceURI, ancestor.getNamespaceURI()))
                   && (isLocalNameWildCard || DOMUtil.stringsEqual(localName, ancestor.getLocalName()))
               )
            {
                return (Element)ancestor;
            }
            ancestor = ancestor.getParentNode();
        }
        return null;
    }

    /**
     * Retrieves the first ancestor with the specified node name and the specified attribute.
     * @param node The node to find the ancestor of.
     * @param namespaceURI The namespace URI of the tag to match.
     * @param localName The local name of the tag to match. (LocalName of "*" will match any element name)
     * @param attrNamespaceURI The namespace URI of the attribute to match.
     * @param attrLocalName The local name of the attribute to match.
     */
    public static Element getFirstAncestorElementByTagNameWithAttrNS(Node node, String namespaceURI, String localName, String attrNamespaceURI, String attrLocalName)
    {
        Node ancestor = node.getParentNode();
        boolean isLocalNameWildCard = localName.equals(TAG_WILDCARD);
        boolean isNamespaceWildCard = (namespaceURI != null) ? namespaceURI.equals(TAG_WILDCARD) : false;
        while (ancestor != null)
        {
            if (   (ancestor instanceof Element)
                   && (isNamespaceWildCard || DOMUtil.stringsEqual(namespaceURI, ancestor.getNamespaceURI()))
                   && (isLocalNameWildCard || DOMUtil.stringsEqual(localName, ancestor.getLocalName()))
                   && ((Element) ancestor).getAttributeNS(attrNamespaceURI, attrLocalName).length() != 0
               )
            {
                return (Element)ancestor;
            }
            ancestor = ancestor.getParentNode();
        }
        return null;
    }


    /**
     * Returns an array of Nodes which matches the NodeList.
     */
    public static Node[] nodeListToNodeArray(NodeList nodeList)
    {
        // The array is a snapshot, so a live DOM list changing afterwards does not affect it.
        Node [] nodes = new Node [nodeList.getLength()];
        for (int index = 0; index < nodes.length; index++)
        {
            nodes[index] = nodeList.item(index);
        }
        return (nodes);
    }

    /**
     * Returns an array of elements which matches the ArrayList.
     */
    public static Element[] elementArrayListToElementArray(ArrayList arrayList)
    {
        // The array is presized, so toArray fills it in place. A non-Element entry raises an
        // ArrayStoreException.
        Element [] nodes = new Element [arrayList.size()];
        arrayList.toArray(nodes);
        return (nodes);
    }

    /**
     * Return the association value or an empty string if the node doesn't have
     * an association value.
     */
    public static String getAssociationValue(Element event)
    {
        Element assoc = getFirstChildElementByTagNameNS(event, null, "association");
        // Only the first direct "association" child without a namespace is read; a missing one
        // gives "".
        return (assoc == null) ? "" : getChildText(assoc);
    }

    /**
     * Return the association state or "not-associated" if the node doesn't have
     * an association.
     */
    public static String getAssociationState(Element event)
    {
        Element assoc = getFirstChildElementByTagNameNS(event, null, "association");
        // An association present without a state attribute gives "", not "not-associated".
        return ((assoc == null) ? "not-associated" : assoc.getAttributeNS(null, "state"));
    }

    /**
     * Take the attribute value element and determine whether it is the same value as this object. (set).<br>
     * Returns false if the value is in error.
     */
    public static boolean compareValues(String attrName, Element value1, Element value2)
    {
        try
        {
            // Only value1 is parsed; a VRDException from it returns false, the same result as
            // unequal values.
            com.novell.nds.dirxml.engine.event.DSEAttributeValue dseValue = DSEAttributeValueFactory.createValue(value1);
            if(dseValue.equals(value2) == true)
            return true;
            else
            return false;
        }
        catch (VRDException e)
        {
            return false;
        }
    }

    public static Element getFirstMatchingChildValue(Node node, String attrName, Element valueElement)
    {
        try
        {
            // A VRDException while building the value becomes null, so null means either no match
            // or a value element that could not be parsed.
            DSEAttributeValue value = DSEAttributeValueFactory.createValue(attrName, valueElement);
            return getFirstMatchingChildValue(node, value);
        }
        catch (VRDException e)
        {
            return null;
        }
    }

    public static Element getFirstMatchingChildValue(Node node, Element valueElement)
    {
        try
        {
            DSEAttributeValue value = DSEAttributeValueFactory.createValue(valueElement);
            return getFirstMatchingChildValue(node, value);
        }
        catch (VRDException e)
        {
            return null;
        }
    }

    public static Element getFirstMatchingChildValue(Node node, DSEAttributeValue value)
    {
        Node child = node.getFirstChild();
        while (child != null)
        {
            // Only direct children are examined, matched by node name "value", so a prefixed value
            // element is not found. getFirstMatchingValue searches all descendants instead.
            if ((child instanceof Element) && child.getNodeName().equals("value") && value.equals((Element)child))
            {
                return ((Element)child);
            }
            child = child.getNextSibling();
        }
        return null;
    }

    public static Element getFirstMatchingValue(Node node, String attrName, Element valueElement)
    {
        try
        {
            DSEAttributeValue value = DSEAttributeValueFactory.createValue(attrName, valueElement);
            return getFirstMatchingValue(node, value);
        }
        catch (VRDException e)
        {
            return null;
        }
    }

    public static Element getFirstMatchingValue(Node node, Element valueElement)
    {
        try
        {
            DSEAttributeValue value = DSEAttributeValueFactory.createValue(valueElement);
            return getFirstMatchingValue(node, value);
        }
        catch (VRDException e)
        {
            return null;
        }
    }

    public static Element getFirstMatchingValue(Node node, DSEAttributeValue value)
    {
        // Every "value" descendant is considered and is tied to its nearest ancestor carrying a
        // non-empty attr-name. Values with no such ancestor, or under a different attribute name,
        // are skipped. Names compare without regard to case.
        NodeList nodes = XdsUtil.getElementsByTagNameNS(node, null, "value");
        int index = 0;
        Element nextElement;
        // The value must be a JCValue to supply its attribute name; any other implementation fails
        // with a ClassCastException here.
        String name = ((JCValue)value).attributeName;
        while ((nextElement = (Element)nodes.item(index)) != null)
        {
            Element attrElement;
            if ((attrElement = XdsUtil.getFirstAncestorElementByTagNameWithAttrNS(nextElement, null, "*", null, "attr-name")) != null)
            {
                if (attrElement.getAttributeNS(null, "attr-name").equalsIgnoreCase(name))
                {
                    if (value.equals(nextElement) == true)
                    {
                        return nextElement;
                    }
                }
            }
            index++;
        }
        return null;
    }

    public static Element getFirstValue(Node node, String attrName)
    {
        NodeList nodes = XdsUtil.getElementsByTagNameNS(node, null, "value");
        int index = 0;
        Element nextElement;
        while ((nextElement = (Element)nodes.item(index)) != null)
        {
            Element attrElement;
            if ((attrElement = XdsUtil.getFirstAncestorElementByTagNameWithAttrNS(nextElement, null, "*", null, "attr-name")) != null)
            {
                if (attrElement.getAttributeNS(null, "attr-name").equalsIgnoreCase(attrName))
                {
                    return nextElement;
                }
            }
            index++;
        }
        return null;
    }

    /**
     * Read-only NodeList over the list built by getElementsByTagNameNS; it holds that list rather
     * than copying it.
     */
    static private class ArrayListNodeList implements NodeList
    {
        private ArrayList arrayList;

        ArrayListNodeList(ArrayList arrayList)
        {
            this.arrayList = arrayList;
        }

        public Node item(int index)
        {
            // Out-of-range indexes, negative ones included, give null as a NodeList must; the
            // search loops in this class stop on that null.
            try
            {
                return ((Node)arrayList.get(index));
            }
            catch (IndexOutOfBoundsException e)
            {
                return (null);
            }
        }

        public int getLength()
        {
            return (arrayList.size());
        }
    }

    /**
     * Returns an Entry for an entry specified using the specified DN and Entry ID attribute names.
     * @param element The element to get the entry from.
     * @param dnAttrName The attribute name of the DN.
     * @param entryIDAttrName The name of the EntryID attribute.
     */
    private static Entry getEntry(Element element, String dnAttrName, String entryIDAttrName) throws VRDException
    {
        // Get the dn
        String dn = null;
        dn = element.getAttributeNS(null, dnAttrName);
        if (dn.length() == 0)
        {
            dn = null;
        }

        // Get the entry ID
        long entryID = -1L;
        // -1 marks "no entry ID", the same marker setEntry uses. An attribute that literally holds
        // "-1" therefore reads the same as an absent one.
        String entryIDString = element.getAttributeNS(null, entryIDAttrName);
        if (entryIDString.length() > 0)
        {
            try
            {
                entryID = Long.parseLong(entryIDString);
            }
            catch (NumberFormatException e)
            {
                // A present but non-numeric ID is an error rather than being ignored, whereas the
                // DN is taken as it stands.
                throw new VRDException(Errors.E_INVALID_ENTRY_ID, entryIDString);
            }
        }

        // If neither the dn or the entry ID are specified then return null
        if ((dn == null) && (entryID == -1L))
        {
            // Callers get null, not an empty Entry, when neither attribute carries a value.
            return(null);
        }

        return new Entry(dn, entryID);
    }

    public static Entry getSrcEntry(Element element) throws VRDException
    {
        return (getEntry(element, "src-dn", "src-entry-id"));
    }

    public static Entry getDestEntry(Element element) throws VRDException
    {
        return (getEntry(element, "dest-dn", "dest-entry-id"));
    }

    /**
     * Set an entry specified using the specified DN and Entry ID attribute names.
     * @param element The element to set the entry in.
     * @param entry The entry to set.
     * @param dnAttrName The attribute name of the DN.
     * @param entryIDAttrName The name of the EntryID attribute.
     */
    private static void setEntry(Element element, Entry entry, String dnAttrName, String entryIDAttrName)
    {
        // Set the DN
        String dn = entry.getDN();
        // This mirrors getEntry: a null or empty DN and an ID of -1 remove the attribute instead
        // of writing it, so reading the element back gives the same entry.
        if ((dn == null) || (dn.length() == 0))
        {
            element.removeAttributeNS(null, dnAttrName);
        }
        else
        {
            element.setAttributeNS(null, dnAttrName, dn);
        }

        // Set the entry ID
        long entryID = entry.getEntryID();
        if (entryID != -1L)
        {
            element.setAttributeNS(null, entryIDAttrName, String.valueOf(entryID));
        }
        else
        {
            element.removeAttributeNS(null, entryIDAttrName);
        }
    }

    public static void setSrcEntry(Element element, Entry entry)
    {
        setEntry(element, entry, "src-dn", "src-entry-id");
    }

    public static void setDestEntry(Element element, Entry entry)
    {
        setEntry(element, entry, "dest-dn", "dest-entry-id");
    }

    public static Date getTimestamp(Element element)
    {
        Date timeStamp = null;
        String timeStampString = element.getAttributeNS(null, "timestamp");
        // Get the substring up until the '#' character.
        int index = timeStampString.indexOf('#');
        if (index != -1)
        {
            timeStampString = timeStampString.substring(0, index);
        }

        if (timeStampString.length() > 0)
        {
            try
            {
                // The attribute holds whole seconds before an optional '#', so the value is scaled
                // to milliseconds for Date. For example, "90#3" gives 90 seconds, which is new
                // Date(90000). An empty or non-numeric prefix leaves the result null.
                timeStamp = new Date(Long.parseLong(timeStampString)*1000);
            }
            catch (NumberFormatException e)
            {
                // TODO: need to handle case of bad timestamp?
            }
        }

        return timeStamp;
    }


    public static int getTimestampEventCount(Element element)
    {
        String eventCountString = element.getAttributeNS(null, "timestamp");

        // Get the substring after the '#' character.
        int index = eventCountString.indexOf('#');
        // The event count is whatever follows the first '#', so "90#3" gives 3. No '#', a trailing
        // '#' as in "90#", or a non-numeric tail all fall through to 0.
        if (index != -1 && (index != (eventCountString.length()-1)))
        {
            eventCountString = eventCountString.substring(index + 1);
            if (eventCountString.length() > 0)
            {
                try
                {
                    return Integer.parseInt(eventCountString);
                }
                catch (NumberFormatException e)
                {
                    // TODO: need to handle case of bad event count?
                }
            }
        }
        return 0;
    }

    public static JCTimestamp getJCTimestamp(Element element)
    {
        // The result is null when the timestamp attribute is missing, unparsable or zero seconds,
        // as in "0#5". The event count is read only once a usable timestamp exists.
        Date timeStamp = getTimestamp(element);
        JCTimestamp nwTimestamp = null;
        if (timeStamp != null)
        {
            if (timeStamp.getTime() != 0) // Ignore timestamp of 0
            {
                nwTimestamp = new JCTimestamp(timeStamp, 0, getTimestampEventCount(element));
            }
        }

        return nwTimestamp;
    }

    /**
     * Copies the specified attribute from 'src' to 'dest'.
     */
    public static boolean copyAttributeNS(Element src, String attrNamespaceURI, String attrLocalName, Element dest)
    {
        String value = src.getAttributeNS(attrNamespaceURI, attrLocalName);
        if (value != null && value.length() > 0)
        {
            // The destination reuses the source's qualified name, prefix included, under the same
            // namespace URI. When the source attribute is missing or empty, dest is left untouched
            // and false is returned.
            Attr attr = src.getAttributeNodeNS(attrNamespaceURI, attrLocalName);
            dest.setAttributeNS(attrNamespaceURI, attr.getNodeName(), value);
            return true;
        }

        return false;
    }

    /**
     * Copies the specified src attribute to the specified dest attribute.
     */
    public static boolean copyAttributeNS(Element src, String srcAttrNamespaceURI, String srcAttrLocalName, Element dest, String destAttrNamespaceURI, String destAttrQName)
    {
        String value = src.getAttributeNS(srcAttrNamespaceURI, srcAttrLocalName);
        if (value != null && value.length() > 0)
        {
            // A missing or empty source value leaves dest unchanged and returns false.
            dest.setAttributeNS(destAttrNamespaceURI, destAttrQName, value);
            return true;
        }

        return false;
    }

    public static String[] getDNForms(String qslashDN)
    {
        String [] result = new String[2];
        // Get DN with the tree
        XdsDN newFormDN = new XdsDN(qslashDN, NdsConstants.QSLASH_DELIMS_ARRAY);
        // result[0] is the slash form with the tree name and result[1] the qslash form without it.
        // removeTreeName changes newFormDN in place, so the form with the tree must be taken
        // first.
        result[0] = newFormDN.getDN(NdsConstants.SLASH_DELIMS_ARRAY);

        // Get DN with NO tree
        newFormDN.removeTreeName();
        result[1] = newFormDN.getDN(NdsConstants.QSLASH_DELIMS_ARRAY);
        return (result);
    }

    /**
     * Makes sure that the document in the passed in XmlDocument is a NodeImpl
     * document.  If not it swaps in one that is, cloning as needed.
     *
     * @param src a XmlDocument object to process
     */
    public static void ensureDOMImpl(XmlDocument src)
    {
        if (src != null)
        {
            Document srcDoc = src.getDocumentNS();
            // Only a document that is not a NodeImpl is cloned and swapped in. A null holder or
            // null document is left as it is.
            if ((srcDoc != null) && !(srcDoc instanceof NodeImpl))
            {
                src.setDocument(XdsUtil.cloneDocument(srcDoc));
            }
        }
    }
}
