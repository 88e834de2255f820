package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 *  Specialization of javax.xml.parsers.DocumentBuilder which will resolve &lt;Inject&gt;
 *  elements by looking up the value of an attribute as a property. The element
 *  must be in the OSPCFG_NS_URI namespace and carry an unqualified attribute
 *  named "propertyName".<br/>
 *  <br/>
 *  If the target of the reference resolves to an Element, it will be inserted into the
 *  content unchanged, unless it is a "Holder" element in the same namespace, in which case
 *  its children will be inserted.  If it is a Document, then its root element will be used.
 *  If it is a DocumentFragment, then its element, text, CDATA, comment and processing
 *  instruction children will be inserted.  If the text value cannot be parsed into XML,
 *  the text value will be inserted.
 */
public class CfgDocumentBuilder extends ReferenceResolverDocumentBuilder
{
    /**
     * Local name of the element that is replaced. It only matches when the element is also in the
     * OSPCFG_NS_URI namespace.
     */
    public static final String TAG_INJECT = "Inject";

    private static final String TAG_HOLDER = "Holder";
    private static final String ATTR_PROPERTY_NAME = "propertyName";
    private static final String OSPCFG_NS_URI = "uri.osp.xml.config.05.2015";

    /**
     *  @throws ParserConfigurationException
     */
    public CfgDocumentBuilder(
        SAXParserFactory factory,
        boolean validating,
        boolean namespaceAware,
        Map<String, Boolean> features,
        Map<String, Object> properties)
    throws ParserConfigurationException
    {
        super(factory, validating, namespaceAware, features, properties);
    }

    /**
     *  Provides a custom implementation of the handler which replaces "Inject"
     *  elements with the nodes they reference.
     */
    @Override
    protected SAXToDOM newContentHandler(Document document)
    {
        return new CfgSAXToDOM(document);
    }

    /**
     * SAX-to-DOM handler that expands each Inject element into the nodes named by its propertyName
     * attribute. It replays those nodes as SAX events into the document being built.
     */
    protected class CfgSAXToDOM extends ReferenceResolverDocumentBuilder.SAXToDOM
    {
        private NodeFactory nodeFactory = null;

        public CfgSAXToDOM(Document document)
        {
            super(document);
        }

        /**
         *  Intercepts and handles "Inject" elements
         */
        @Override
        public void startElement(String namespaceUri, String localName, String qName, Attributes attrs) throws SAXException
        {
            // Only Inject elements in the OSPCFG_NS_URI namespace are intercepted. An Inject
            // element in any other namespace, or with no namespace, is built as an ordinary
            // element.
            if (namespaceUri != null && OSPCFG_NS_URI.equals(namespaceUri) &&
                TAG_INJECT.equals(localName))
            {
                int index = 0;

                //  Find that attribute which can be used to name this import.
                for (; index < attrs.getLength(); ++index)
                {
                    String uri = attrs.getURI(index);
                    String lcl = attrs.getLocalName(index);

                    if ((uri == null || uri.isEmpty()) && ATTR_PROPERTY_NAME.equals(lcl))
                        break;
                }

                // A missing propertyName attribute aborts the whole parse rather than dropping the
                // element.
                if (index >= attrs.getLength())
                    throw new SAXException("Missing required \"" + ATTR_PROPERTY_NAME + "\" on \"" + qName +
                        "\" element.");

                // The factory is created on the first Inject element and reused for the rest of
                // this handler's parse.
                if (nodeFactory == null)
                    nodeFactory = new NodeFactory(CfgDocumentBuilder.this.getProperties());

                // The Inject element itself is never started, so its replacement nodes become
                // children of its parent. Any content nested inside the Inject element still
                // reaches the parent, because only the start and end events are intercepted.
                for (Node node : nodeFactory.getReplacement(attrs.getValue(index)))
                    issueNode(node);

                return;
            }

            super.startElement(namespaceUri, localName, qName, attrs);
        }

        /**
         *  Intercepts and ignores "Inject" closing elements
         */
        @Override
        public void endElement(String namespaceUri, String localName, String qName) throws SAXException
        {
            // Must mirror startElement. The start of this element was swallowed, so passing its
            // end on would close the parent.
            if (namespaceUri != null && OSPCFG_NS_URI.equals(namespaceUri) &&
                TAG_INJECT.equals(localName))
                return;

            super.endElement(namespaceUri, localName, qName);
        }

        /**
         *  Issue the specified node to the internal DOM parser.<br/>
         *  <br/>
         *  This method is only usable from within this SAXToDOM implementation,
         *  therefore it is protected.
         *
         * @param node the DOM Node to issue as SAX events into the internal DOM parser.
         */
        protected void issueNode(Node node) throws SAXException
        {
            // Documents, fragments, attributes, doctypes and entity references are dropped without
            // error. getReplacement already unwraps documents and fragments before they get here.
            switch(node.getNodeType())
            {
            case Node.TEXT_NODE:
            case Node.CDATA_SECTION_NODE:
                issueText((Text)node);
                break;

            case Node.PROCESSING_INSTRUCTION_NODE:
                issueProcessingInstruction((ProcessingInstruction)node);
                break;

            case Node.COMMENT_NODE:
                issueComment((Comment)node);
                break;

            case Node.ELEMENT_NODE:
                issueElement((Element)node);
                break;

            case Node.NOTATION_NODE:
            case Node.ENTITY_NODE:
            case Node.ENTITY_REFERENCE_NODE:
            case Node.DOCUMENT_FRAGMENT_NODE:
            case Node.DOCUMENT_TYPE_NODE:
            case Node.ATTRIBUTE_NODE:
            case Node.DOCUMENT_NODE:
            default:
                //  Quietly fall through (nothing done)
            }
        }

        protected void issueElement(Element node) throws SAXException
        {
            AttributesImpl attributes = new AttributesImpl();
            {
                //  Collect attributes into AttributesImpl
                NamedNodeMap nodeMap = node.getAttributes();
                Attr attrib;

                // NamedNodeMap.item returns null past the last index, which ends the loop. The
                // attribute type is passed as null.
                for (int index=0; (attrib = (Attr)nodeMap.item(index)) != null; ++index)
                    attributes.addAttribute(
                        attrib.getNamespaceURI(),
                        attrib.getLocalName(),
                        attrib.getName(),
                        null,
                        attrib.getValue());
            }

            // This calls super directly, bypassing this class's startElement. An Inject element
            // inside injected content is therefore copied as a plain element and never expanded
            // again, so a property cannot expand itself recursively.
            super.startElement(node.getNamespaceURI(), node.getLocalName(), node.getTagName(), attributes);
            {
                Node childNode = node.getFirstChild();

                while (childNode != null)
                {
                    issueNode(childNode);
                    childNode = childNode.getNextSibling();
                }
            }
            super.endElement(node.getNamespaceURI(), node.getLocalName(), node.getTagName());
        }

        protected void issueText(Text node) throws SAXException
        {
            // CDATA sections also arrive here and are issued as plain character data.
            char[] text = node.getData().toCharArray();
            super.characters(text, 0, text.length);
        }

        protected void issueComment(Comment node) throws SAXException
        {
            char[] text = node.getData().toCharArray();
            super.comment(text, 0, text.length);
        }

        protected void issueProcessingInstruction(ProcessingInstruction node) throws SAXException
        {
            super.processingInstruction(node.getTarget(), node.getData());
        }
    }

    /**
     * Resolves a property name to the DOM nodes that replace an Inject element.
     */
    private static class NodeFactory
    {
        private DocumentBuilderFactory m_factory = null;

        private final Properties m_properties;

        NodeFactory(Properties properties)
        {
            // With null properties, every lookup falls through to the system properties.
            m_properties = properties == null ? new Properties() : properties;
        }

        public Collection<? extends Node> getReplacement(String value)
        {
            // Uses get rather than getProperty so that non-String values, such as DOM Nodes, are
            // found. Defaults of the Properties are not consulted.
            Object prop = m_properties.get(value);

            if (prop == null)
                prop = System.getProperties().get(value);

            // An unknown property makes the Inject element vanish without error.
            if (prop == null)
                return Collections.<Node>emptyList();
            else if (prop instanceof Node)
                return constructReplacement((Node)prop);

            // The factory is built once per NodeFactory with external entities disabled and
            // namespace awareness on. A new builder is still made for each lookup.
            if (m_factory == null)
            {
                m_factory = DocumentBuilderFactory.newInstance(ReferenceResolverDocumentBuilderFactory.class.getName(), null);

                try
                {
                    XMLUtil.disableExternalEntities(m_factory);
                }
                catch(ParserConfigurationException e)
                {
                    throw new IllegalStateException("Unexpected exception when configuring new DocumentBuilderFactory instance",
                        e);
                }
                m_factory.setNamespaceAware(true);
            }

            DocumentBuilder builder;
            {
                try
                {
                    builder = m_factory.newDocumentBuilder();
                }
                catch (ParserConfigurationException e)
                {
                    throw new IllegalStateException("Unexpected exception when creating new DocumentBuilder parser", e);
                }
            }

            try
            {
                // The value's string form is encoded as UTF-8 and parsed. For example, "<a
                // x='1'/>" yields element a, while "port 80" fails to parse.
                return constructReplacement(builder.parse(new ByteArrayInputStream(StringUtil.toUTF8Bytes(prop.toString()))));
            }
            catch (Throwable t)  //  default to treating contents as text
            {
            }

            // The text node belongs to a throwaway document. Only its data is used when it is
            // issued.
            return Collections.<Node>singletonList(builder.newDocument().createTextNode(prop.toString()));
        }

        /**
         *  Constructs a collection of nodes which best represents the node provided.
         *
         * @param node the node to being treated, must not be <code>null</code>.
         * @return A collection of nodes which replaces the node provided.
         */
        private Collection<? extends Node> constructReplacement(Node node)
        {
            switch(node.getNodeType())
            {
            case Node.ELEMENT_NODE:
                // A Holder element is unwrapped one level only. A Holder nested inside it is kept
                // as an element.
                if (node.getNamespaceURI() != null && OSPCFG_NS_URI.equals(node.getNamespaceURI()) &&
                    TAG_HOLDER.equals(node.getLocalName()))
                    return getChildren(node);

                return Collections.<Node>singletonList(node);

            case Node.TEXT_NODE:
            case Node.CDATA_SECTION_NODE:
            case Node.PROCESSING_INSTRUCTION_NODE:
            case Node.COMMENT_NODE:
                return Collections.<Node>singletonList(node);

            case Node.DOCUMENT_NODE:
                // A document with no root element contributes nothing.
                if (((Document)node).getDocumentElement() != null)
                    return constructReplacement(((Document)node).getDocumentElement());

                return Collections.<Node>emptyList();

            case Node.DOCUMENT_FRAGMENT_NODE:
                return getChildren(node);

            case Node.ATTRIBUTE_NODE:
            case Node.NOTATION_NODE:
            case Node.ENTITY_NODE:
            case Node.ENTITY_REFERENCE_NODE:
            case Node.DOCUMENT_TYPE_NODE:
            default:
                //  Quietly fall through (nothing done)
            }

            return Collections.<Node>emptyList();
        }

        private Collection<? extends Node> getChildren(Node node)
        {
            List<Node> children = new ArrayList<Node>();
            {
                Node child = node.getFirstChild();

                while (child != null)
                {
                    // Only element, text, CDATA, comment and processing-instruction children are
                    // kept. Entity references and other node types are dropped.
                    switch(child.getNodeType())
                    {
                    case Node.TEXT_NODE:
                    case Node.CDATA_SECTION_NODE:
                    case Node.PROCESSING_INSTRUCTION_NODE:
                    case Node.COMMENT_NODE:
                    case Node.ELEMENT_NODE:
                        children.add(child);
                    }

                    child = child.getNextSibling();
                }
            }

            return children;
        }
    }
}
