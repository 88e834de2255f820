/*
 * Builds a DOM tree by driving a SAX parser and creating each node itself, so that variable
 * references in attribute values, text and processing instruction data are resolved against the
 * builder's properties as the tree is built. parse creates a fresh SAX parser per call, applies
 * the stored entity resolver, error handler and SAX properties, and hands the events to an inner
 * SAXToDOM handler that keeps a stack of open nodes on one result document. Comments and ignorable
 * whitespace can be dropped through the flags given at construction. The properties are read at
 * each resolution, so set them before parse.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.resolver.VariableReferenceResolver;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.DefaultHandler2;

public class ReferenceResolverDocumentBuilder extends DocumentBuilder
{
    private static final String XMLNS_PREFIX1 = "xmlns";
    private static final String XMLNS_PREFIX2 = "xmlns:";
    
    private final SAXParserFactory saxParserFactory;
    private final DocumentBuilderFactory documentBuilderFactory;
    private final Map<String,Object> attributes;
    private final DOMImplementation domImplementation;
    private final boolean ignoreComments;
    private final boolean ignoreIgnorableWhitespace;
    /**
     * Stored by setErrorHandler; while null, SAXToDOM falls back to DefaultHandler behaviour.
     */
    private ErrorHandler errorHandler = null;
    /**
     * Stored by setEntityResolver; while null, entity resolution falls back to DefaultHandler,
     * which returns null.
     */
    private EntityResolver entityResolver = null;
    /**
     * Variable values read by every reference resolution during parse; null until setProperties is
     * called.
     */
    private Properties properties = null;
    
    /**
     * The DOM factory copies namespace awareness, validation and XInclude awareness from the SAX
     * factory, so isNamespaceAware and isValidating report the SAX parser's settings; any DOM
     * feature the factory rejects makes construction throw ParserConfigurationException.
     */
    ReferenceResolverDocumentBuilder( final SAXParserFactory saxParserFactory, final boolean ignoreComments, final boolean ignoreIgnorableWhitespace,
        final Map<String,Boolean> domFactoryFeatures, final Map<String, Object> saxFactoryAttributes )
        throws ParserConfigurationException
    {
        this.saxParserFactory = saxParserFactory;
        this.attributes = saxFactoryAttributes;
        this.ignoreComments = ignoreComments;
        this.ignoreIgnorableWhitespace = ignoreIgnorableWhitespace;
        this.documentBuilderFactory = DocumentBuilderFactory.newInstance();
        this.documentBuilderFactory.setNamespaceAware( saxParserFactory.isNamespaceAware() );
        this.documentBuilderFactory.setValidating( saxParserFactory.isValidating() );
        this.documentBuilderFactory.setXIncludeAware( saxParserFactory.isXIncludeAware() );
        
        if (domFactoryFeatures != null) {
           for ( final Map.Entry<String, Boolean> featureEntry : domFactoryFeatures.entrySet() )
           {
               documentBuilderFactory.setFeature( featureEntry.getKey(), featureEntry.getValue() );
           }
        }
        
        // A builder is made here only to obtain its DOM implementation, which newDocument then
        // uses.
        this.domImplementation = documentBuilderFactory.newDocumentBuilder().getDOMImplementation();
    }
    
    public void setProperties( Properties properties )
    {
        this.properties = properties;
    }
    
    public Properties getProperties()
    {
        return this.properties;
    }
    
    public DOMImplementation getDOMImplementation()
    {
        return this.domImplementation;
    }
    
    public boolean isNamespaceAware()
    {
        return this.documentBuilderFactory.isNamespaceAware();
    }
    
    public boolean isValidating()
    {
        return this.documentBuilderFactory.isValidating();
    }
    
    public Document newDocument()
    {
        // A null name and URI give an empty document without a root element; SAXToDOM adds the
        // root when the first element starts.
        return this.domImplementation.createDocument( null, null, null );
    }
    
    public Document parse( InputSource is ) throws SAXException, IOException
    {
        final SAXParser parser;
        
        try
        {
            // A new parser per call keeps parse calls from sharing parser state; a configuration
            // failure surfaces as a SAXException.
            parser = this.saxParserFactory.newSAXParser();
        }
        catch ( ParserConfigurationException ex )
        {
            throw new SAXException( ex );
        }
        
        if( this.entityResolver != null )
            parser.getXMLReader().setEntityResolver( this.entityResolver );
        
        if( this.errorHandler != null )
            parser.getXMLReader().setErrorHandler( this.errorHandler );
        
        // Each entry becomes a SAX parser property; ones the parser does not recognise or support
        // are only warned about, and the parse goes on without them.
        if ( this.attributes != null )
        {
            for ( final Map.Entry<String, Object> attributeEntry : attributes.entrySet() )
            {
                try
                {
                    parser.setProperty( attributeEntry.getKey(), attributeEntry.getValue() );
                }
                catch ( SAXNotRecognizedException ex )
                {
                    XMLUtil.warnOnUnsupportedSecurityProperties( parser.getClass(), ex );
                }
                catch ( SAXNotSupportedException ex )
                {
                    XMLUtil.warnOnUnsupportedSecurityProperties( parser.getClass(), ex );
                }
            }
        }
        
        final SAXToDOM sax2dom = newContentHandler( newDocument() );
        // Registers the handler for lexical events; without this, comment would never be called
        // and no comment nodes would appear.
        parser.setProperty( "http://xml.org/sax/properties/lexical-handler", sax2dom );
        // Passing a DefaultHandler makes the parser also use sax2dom as its entity resolver and
        // error handler, replacing the ones set above. That is why SAXToDOM forwards those calls
        // to the stored resolver and handler.
        parser.parse( is, sax2dom );
        
        return sax2dom.getResultDocument();
    }
    
    public void setEntityResolver( EntityResolver er )
    {
        this.entityResolver = er;
    }
    
    public void setErrorHandler( ErrorHandler eh )
    {
        this.errorHandler = eh;
    }
    
    protected SAXToDOM newContentHandler( Document d )
    {
        return new SAXToDOM( d );
    }
    
    /**
     * Each parse gets its own instance from newContentHandler, built on the empty document from
     * newDocument.
     */
    protected class SAXToDOM extends DefaultHandler2
    {
        private final Document resultDocument;
        /**
         * Open nodes with the document at the bottom; the top is the parent of the next node
         * created.
         */
        private Stack<Node> currentNode = null;
        /**
         * The Text node still collecting character chunks; its references are resolved only when
         * the next start tag, end tag, comment or processing instruction arrives, so a reference
         * split across chunks is resolved whole.
         */
        private Text lastCharacters = null;
        
        public SAXToDOM( final Document d )
        {
            this.resultDocument = d;
        }
        
        public Document getResultDocument()
        {
            return this.resultDocument;
        }
        
        /**
         * With no error handler set, DefaultHandler ignores warnings and errors but throws on a
         * fatal error.
         */
        public void warning( SAXParseException ex ) throws SAXException
        {
            if( errorHandler != null )
                errorHandler.warning( ex );
            else
                super.warning( ex );
        }
        
        public void error( SAXParseException ex ) throws SAXException
        {
            if( errorHandler != null )
                errorHandler.error( ex );
            else
                super.error( ex );
        }
        
        public void fatalError( SAXParseException ex ) throws SAXException
        {
            if( errorHandler != null )
                errorHandler.fatalError( ex );
            else
                super.fatalError( ex );
        }
        
        public void startDocument() throws SAXException
        {
            this.currentNode = new Stack<Node>();
            this.currentNode.push( this.resultDocument );
        }
        
        public void endDocument() throws SAXException
        {
            // Pops the document itself, leaving the stack empty.
            this.currentNode.pop();
        }
        
        public void startElement( String uri, String localName, String qName, Attributes attributes ) throws SAXException
        {
            // Resolves the text before this start tag, since the new child ends that text run.
            fixupLastCharacters();
            
            final Element elt;
            
            // The qualified name is used whenever the parser supplies one, and the local name
            // otherwise.
            if( ReferenceResolverDocumentBuilder.this.isNamespaceAware() )
                elt = this.resultDocument.createElementNS( uri, qName != null ? qName : localName );
            else
                elt = this.resultDocument.createElement( qName != null ? qName : localName );
            
            for ( int i = 0; i < attributes.getLength(); i ++ )
            {
                final String _uri = attributes.getURI( i );
                final String _localName = attributes.getLocalName( i );
                final String _name = attributes.getQName( i );
                // Attribute values arrive whole, so they are resolved at once.
                final String _value = VariableReferenceResolver.resolveReferences( attributes.getValue( i ), getProperties() );
                
                // In namespace-aware mode, xmlns and xmlns:p attributes such as xmlns:a="urn:x"
                // are dropped; otherwise they stay as plain attributes.
                final String attrName = ( _name != null ? _name : _localName );
                
                // filter namespace definitions unless the ReferenceResolverDocumentBuilder was created without namespaceAware
                if( !((attrName.equals( XMLNS_PREFIX1 ) || attrName.startsWith( XMLNS_PREFIX2 ) ) && ReferenceResolverDocumentBuilder.this.isNamespaceAware()) )
                {
                    if( ReferenceResolverDocumentBuilder.this.isNamespaceAware() )
                        elt.setAttributeNS( _uri, _name != null ? _name : _localName, _value );
                    else
                        elt.setAttribute( _name != null ? _name : _localName, _value );
                }
            }
            
            // Attaches the element to its parent first, then pushes it so that the element's
            // children land under it.
            this.currentNode.peek().appendChild( elt );
            this.currentNode.push( elt );
        }
        
        public void endElement( String uri, String localName, String qName ) throws SAXException
        {
            // Text at the end of the element is resolved before the element is closed.
            fixupLastCharacters();
            currentNode.pop();
        }
        
        public void characters( char[] ch, int start, int length ) throws SAXException
        {
            final String characters = new String( ch, start, length );
            final Node currentNode = this.currentNode.peek();
            
            // Consecutive text chunks merge into one Text node; with comments ignored, the text on
            // both sides of a dropped comment also joins the same node.
            if( currentNode.getLastChild() != null && currentNode.getLastChild().getNodeType() == Node.TEXT_NODE )
            {
                lastCharacters = (Text) currentNode.getLastChild();
                lastCharacters.appendData( characters );
            }
            else
            {
                lastCharacters = (Text) currentNode.appendChild( resultDocument.createTextNode( characters ) );
            }
        }
        
        public void ignorableWhitespace( char[] ch, int start, int length ) throws SAXException
        {
            // Kept whitespace goes through characters, so it merges with neighbouring text and
            // takes part in resolution.
            if( !ignoreIgnorableWhitespace )
                characters( ch, start, length );
        }
        
        public void processingInstruction( String target, String data ) throws SAXException
        {
            fixupLastCharacters();
            // Processing instruction data is resolved at once, while the target is left as given.
            this.currentNode.peek().appendChild( resultDocument.createProcessingInstruction( target, VariableReferenceResolver.resolveReferences( data, ReferenceResolverDocumentBuilder.this.getProperties() ) ) );
        }
        
        public void comment( char[] ch, int start, int length ) throws SAXException
        {
            // Pending text is resolved even when the comment itself is dropped.
            fixupLastCharacters();
            if( !ignoreComments )
                this.currentNode.peek().appendChild( resultDocument.createComment( new String( ch, start, length ) ) );
        }
        
        public InputSource resolveEntity( String publicId, String systemId ) throws SAXException, IOException
        {
            // Forwards to the stored resolver, or else returns DefaultHandler's null, which lets
            // the parser open the entity itself.
            return entityResolver != null ? entityResolver.resolveEntity( publicId, systemId ) : super.resolveEntity( publicId, systemId );
        }
        
        private void fixupLastCharacters()
        {
            if( lastCharacters != null )
            {
                // Replaces the node's whole accumulated data with its resolved form, then clears
                // the pending marker so the node is not resolved again.
                String newData = VariableReferenceResolver.resolveReferences( lastCharacters.getData(), ReferenceResolverDocumentBuilder.this.getProperties() );
                lastCharacters.setData( newData );
                lastCharacters = null;
            }
        }
    }
}
