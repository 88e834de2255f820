package com.novell.nds.dirxml.driver;

import com.novell.xml.dom.DOMUtil;
import com.novell.xml.dom.DOMWriter;
import com.novell.xml.dom.DOMtoSAX;
import com.novell.xml.dom.DocumentFactory;
import com.novell.xml.dom.DocumentImpl;
import com.novell.xml.dom.ElementImpl;
import com.novell.xml.parser.XMLParser;
import com.novell.xml.parser.XMLParserFactory;
import com.novell.xml.sax.SAXtoDOM;
import com.novell.xml.util.XmlWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;

/** Transcoding wrapper for an XML document that may be held as a DOM
  * document, a string, a byte array or SAX data.
  * setDocument variations are provided to specify the initial document type.
  * The get...() methods convert the document on demand to the requested
  * form and keep the converted version for later requests.
  */
public class XmlDocument implements Externalizable
{
    /*****************************************************************************
     **
     **	PUBLIC VARIABLES
     **
     *****************************************************************************/

    //
    // Public constants for source type
    //
    public static final int NOT_SET = -1;
    /**
     * source records only the form handed to setDocument. The get methods add other forms without
     * changing it, and NOT_SET remains until the first setDocument.
     */
    public static final int DOM = 0;
    public static final int SAX = 1;
    public static final int SERIALIZED = 2;


    /*****************************************************************************
     **
     **	PROTECTED VARIABLES
     **
     *****************************************************************************/

    //
    // Protected variables
    //
    protected Document documentDOM = null; 				// DOM representation of input document
    protected String documentString = null; 			// String representation of input document
    protected byte[] documentBytes = null; 				// byte[] representation of input document
    /**
     * Applies to every later write. Changing it does not refresh an already cached string or byte
     * array.
     */
    protected boolean indent = false;

    // SAX representation of obtaining a filter-processable version of input document
    protected Parser saxParser = null;					// SAX parser
    protected InputSource inputSource = null;			// SAX InputSource

    // Source used to create document
    protected int source = NOT_SET;

    // Parser kept for parsing documents and reporting their errors
    protected XMLParser xmlDocParser = null;

    /*****************************************************************************
     **
     **	CONSTRUCTORS
     **
     *****************************************************************************/

    //
    // Constructors
    //
    public XmlDocument()
    {
        super();
    }

    public XmlDocument(Document document)
    {
        super();
        setDocument(document);
    }

    public XmlDocument(String document)
    {
        super();
        setDocument(document);
    }

    public XmlDocument(byte[] document)
    {
        super();
        setDocument(document);
    }

    public XmlDocument(Parser parser, InputSource inputSource)
    {
        super();
        setDocument(parser, inputSource);
    }

    public int getSource()
    {
        return source;
    }

    /*****************************************************************************
     **
     **	INITIALIZATION
     **
     *****************************************************************************/

    //
    // setDocument
    //

    // DOM
    public void setDocument(Document document)
    {
        // Each setDocument clears every other form, so no get method returns content from an
        // earlier document.
        source = DOM;
        documentDOM = document;
        documentString = null;	
        documentBytes = null;
        saxParser = null;				
        inputSource = null;			
    }

    // String
    public void setDocument(String document)
    {
        source = SERIALIZED;
        documentDOM = null;	
        documentString = document;
        documentBytes = null;
        saxParser = null;				
        inputSource = null;			
    }

    // Buffer
    public void setDocument(byte[] document)
    {
        // Strings and byte arrays both count as SERIALIZED. A null array, as readExternal restores
        // for an empty stream, leaves no content at all.
        source = SERIALIZED;
        documentDOM = null;	
        documentString = null;
        documentBytes = document;
        saxParser = null;				
        inputSource = null;			
    }

    // SAX
    public void setDocument(Parser parser, InputSource inputSource)
    {
        source = SAX;
        documentDOM = null;
        documentString = null;
        documentBytes = null;
        saxParser = parser;
        this.inputSource = inputSource;
    }

    //
    // readDocument
    //

    /** Will use the underlying implementation to parse the given
      * InputStream and setDocument based on it.
      * @param document The InputStream to parse.
      */
    public void readDocument (InputStream document)
    {
        // The parsed result becomes a DOM source and discards any earlier string, bytes or SAX
        // input.
        setDocument(getParser().parse(document));
    }

    /** Will use the underlying implementation to parse the given
      * InputStream and setDocument based on it.
      * @param document The document to parse.
      * @param documentURI The context URI set on the parser before parsing.
      */

    public void readDocument (InputStream document,String documentURI)
    throws MalformedURLException
    {
        // The context URI is set on the parser kept by this object and is not reset here, so later
        // parses through getParser see it as well.
        getParser().setContextURI(documentURI);
        setDocument(getParser().parse(document));
    }

    /** Will use the underlying implementation to parse the given
      * Reader and setDocument based on it.
      */
    public void readDocument(Reader document)
    {
        setDocument(getParser().parse(document));
    }

    /** Will use the underlying implementation to parse the given
      * URL and setDocument based on it.
      */
    public void readDocument(URL document) throws IOException
    {
        // The URL is handed to the parser in its string form.
        setDocument(getParser().parse(document.toString()));
    }

    /** Will use the underlying implementation to parse the given
      * filename and setDocument based on it.
      */
    public void readDocument(String document) throws IOException
    {
        // Unlike setDocument(String), the argument is given to the parser rather than stored as
        // document text.
        setDocument(getParser().parse(document));
    }


    /*****************************************************************************
     **
     **	GET METHODS
     **
     *****************************************************************************/

    //
    // writeDocument
    //

    /** Will use the underlying implementation to output the given
      * Document to the given OutputStream.
      * @param document The OutputStream to store the document in.
      * @param encoding What string to put in the encoding attribute.
      * of the XML declaration.
      */
    public void writeDocument (OutputStream document, String encoding)
    throws IOException, UnsupportedEncodingException
    {
        XmlWriter	writer = getXmlWriter (document, encoding);
        // Writing always goes through the DOM form, so a string, byte or SAX source is converted
        // first.
        writer.setIndent (indent);
        writer.write();
        // Flushed but not closed; the caller keeps the stream.
        document.flush();
    }

    /** Will use the underlying implementation to output the given
      * Document to the given Writer.
      * @param document The Writer to store the document in.
      */
    public void writeDocument (Writer document)
    throws IOException
    {
        XmlWriter	writer = getXmlWriter (document);
        writer.setIndent (indent);
        writer.write();
        // Flushed but not closed; the caller keeps the writer.
        document.flush();
    }

    //
    // get...
    //

    /** getDocument returns the DOM Document. If one is not currently
      * available, this method tries to build it from the SAX source, the
      * string or the byte array.
      *
      * @return The Document ... may be null if problems occurred transcoding.
      */
    public Document getDocument()
    {
        if (documentDOM == null)
        {
            // Sources are tried in the order SAX, string, bytes.
            if (saxParser != null)
            {
                // Create new DOM
                documentDOM = DocumentFactory.newDocument();
                SAXtoDOM converter = new SAXtoDOM(documentDOM);

                // Both handlers on the given parser are replaced and not restored afterwards.
                saxParser.setDocumentHandler(converter);
                saxParser.setDTDHandler(converter);

                // Parse input source and construct DOM
                try
                {
                    // SAX errors are swallowed below and do not show in getParserErrorMsgs, which
                    // covers only the XMLParser.
                    saxParser.parse(inputSource);
                }
                catch (SAXException e)
                {
                    // Conversion failed; leave no DOM
                    documentDOM = null;
                }
                catch (IOException e)
                {
                    // Conversion failed; leave no DOM
                    documentDOM = null;
                }
            }
            // Parse the string/buffer into a DOM
            else if (documentString != null)
            {
                // String and byte sources use the object's XMLParser, whose errors
                // getParserErrorMsgs reports.
                documentDOM = getParser().parse (new StringReader (documentString));
            }
            else if (documentBytes != null)
            {
                documentDOM = getParser().parse (new ByteArrayInputStream (documentBytes));
            }
        }
        return documentDOM;
    }

    /** As getDocument() above, but if the source document was a non-NS
      * DOM document (or from a buffer or string where the NS attribute
      * was not known), reconstitute the document to a stricter NS
      * document. After the NS reconstitution, the non-NS document may no longer be
      * referenced as documentDOM and the documentBytes and documentString members
      * may not be valid.
      *
      * @return The NS version of the underlying document.
      */
    public Document getDocumentNS()
    {
        if (documentDOM == null)
        {
            // With no DOM yet, the document is built by getDocument and returned without the
            // namespace check below.
            return getDocument();
        }
        else if (documentDOM.getImplementation().hasFeature("XML", "2.0"))
        {
            // A null local name on the root marks a DOM Level 1 node created without namespaces.
            // Only the root is checked, so a namespace-aware root leaves the document unchanged
            // whatever its descendants are.
            Element el = documentDOM.getDocumentElement();
            if (el != null && el.getLocalName() == null)
            {
                // ElementImpl is fixed in place. Any other implementation is replaced by a clone,
                // and references to the old DOM do not see later changes.
                if (el instanceof ElementImpl)
                {
                    ((ElementImpl)el).fetchNamespacesFromDecls(true);
                }
                else
                {
                    documentDOM = DOMUtil.cloneDocument(documentDOM);
                }
            }
        }
        else
        {
            // A DOM without the XML 2.0 feature is cloned again on every call.
            documentDOM = DOMUtil.cloneDocument(documentDOM);
        }

        return documentDOM;
    }

    /** As getDocumentNS(), for a document already held in the engine's own DOM
      * (see XdsUtil.ensureDOMImpl).
      */
    public DocumentImpl getDocumentEx()
    {
        return (DocumentImpl) getDocumentNS();
    }

    /** getDocumentString returns the document as a String. If one is not currently
      * available, this method tries to first transcode the document to a string.
      *
      * @return The String ... may be null if problems occurred transcoding.
      */
    public String getDocumentString()
    {
        if (documentString == null)
        {
            // On IOException the string stays null, or keeps the bytes-derived value if that step
            // already ran.
            try
            {
                // Check for alternate source first
                if (documentBytes != null)
                {
                    // The bytes are decoded as UTF-8, the form writeExternal stores, not the
                    // document's declared encoding. If a DOM also exists, the string is then
                    // rewritten from it below.
                    documentString = new String(documentBytes, "UTF-8");
                }
                else if (documentDOM == null)
                {
                    getDocument();			// converts source to DOM
                }

                // writeDocument to create the new String
                if (documentDOM != null)
                {
                    StringWriter stringWriter = new StringWriter();
                    writeDocument(stringWriter);
                    documentString = stringWriter.toString();
                }
            }
            catch (IOException ioe)
            {
            }
        }

        return documentString;
    }


    /** getDocumentBytes returns the document as a byte array. If one is not currently
      * available, this method tries to first transcode the document to a byte array.
      *
      * @param encoding The encoding with which to transform the document.
      * @return The byte array ... may be null if problems occurred transcoding.
      */
    public byte[] getDocumentBytes(String encoding)
    {
        // Cached bytes are returned whatever encoding is asked for later. Example: after
        // getDocumentBytes("UTF-16"), or with a byte source, getDocumentBytes("UTF-8") returns the
        // same array.
        if (documentBytes == null)
        {
            try
            {
                if (documentString != null)
                {
                    // An unsupported encoding throws UnsupportedEncodingException, caught below,
                    // which leaves the result null.
                    documentBytes = documentString.getBytes(encoding);
                }
                else if (documentDOM == null)
                {
                    getDocument();			// converts source to DOM
                }

                // When a DOM exists, its serialised form replaces bytes taken from the string
                // above, and the encoding also goes into the XML declaration.
                if (documentDOM != null)
                {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    writeDocument(bos, encoding);
                    documentBytes = bos.toByteArray();
                }
            }
            catch (IOException ioe)
            {
            }
        }

        return documentBytes;
    }

    /** getDocumentSAX returns a SAX Parser. If one is not currently
      * available, this method tries to obtain one by converting the DOM
      * document to a SAX Parser.
      *
      * @return The Parser ... may be null if problems occurred transcoding.
      */
    public Parser getDocumentSAX()
    {
        if (saxParser == null)
        {
            // Our default base representation is DOM
            getDocument();

            if (documentDOM != null)
            {
                // inputSource is not set on this path, so getDocumentInputSource then returns a
                // new, empty InputSource.
                saxParser = new DOMtoSAX(getDocument());
            }
        }
        return saxParser;
    }

    /** getDocumentInputSource always returns an InputSource. If one is not currently in
      * use, a new one is instantiated.
      * @return The InputSource ... Should never return null (could be empty if 
      *         the wrapper was initialized with a DOM document for instance)
      */
    public InputSource getDocumentInputSource()
    {
        if (inputSource == null)
        {
            // A fresh InputSource has no byte stream, character stream or system id.
            inputSource = new InputSource();
        }
        return inputSource;
    }

    //
    // Helper get methods
    //

    /** getXmlWriter returns a writer which can be used to write this
      * document (using the underlying implementation) in any character encoding 
      * supported by the underlying implementation.
      * @param document The OutputStream to store the document in.
      * @param encoding What string to put in the encoding attribute.
      * of the XML declaration.
      */
    public XmlWriter getXmlWriter (OutputStream document, String encoding)
    throws UnsupportedEncodingException
    {
        // Writers always serialise the DOM form, which is built on demand by getDocument.
        return new DOMWriter(getDocument(), document, encoding);
    }

    /** Returns an XmlWriter object which can be used to write this
      * document (using the underlying implementation).
      * @param document The Writer to store the document in.
      */
    public XmlWriter getXmlWriter(Writer document)
    {
        return new DOMWriter(getDocument(), document);
    }

    /**
     * getParser returns the underlying parser implementation used
     * to parse documents. It may be required for components 
     * needing direct access to the parser interface.
     * @return The XMLParser instance.
     */
    public XMLParser getParser()
    {
        if (xmlDocParser == null)
        {
            // One parser per object, created on first use and reused by every readDocument and
            // getDocument parse.
            xmlDocParser = XMLParserFactory.newParser();
        }
        return xmlDocParser;
    }

    /**
     * getParserErrorMsgs returns any parsing error information that may
     * have occurred while parsing the document.
     * The Vector will be empty if no parser has been used yet.
     * @return The Vector of parser errors
     */
    public Vector getParserErrorMsgs()
    {
        // No parser yet means no parse has run, so an empty Vector is returned without creating
        // one.
        if (xmlDocParser == null)
            return new Vector();
        return xmlDocParser.getErrorMsgs();
    }

    /**
     * Returns any parsing error information that may
     * have occurred while parsing the document
     * and presents them as a single error string.
     * @return A String containing the syntax errors, if any.
     */
    public String getParserErrorMsgString()
    {
        if (xmlDocParser == null)
            return "";

        return xmlDocParser.getErrorMsgString();
    }

    /**
     * Set the indentation on the document. 
     * @param indent Flag about whether to indent the document.
     * 
     */
    public void setIndent(boolean indent)
    {
        this.indent = indent;
    }

    /**
     * Is the document being indented?
     * @return boolean.
     */
    public boolean getIndent(){
        return indent;
    }



    /*****************************************************************************
     **
     **	SERIALIZABLE
     **
     *****************************************************************************/

    /**
     * Serialize this object as the UTF-8 bytes of the document.
     */
    public void writeExternal(ObjectOutput out)
    throws IOException
    {
        // UTF-8 unless bytes were already cached in another encoding. The indent flag is not
        // written, so a restored object has indent false.
        byte[] whyUtf8DefaultEnc = getDocumentBytes("UTF-8");

        // Write an empty byte array if no document is set.
        if (whyUtf8DefaultEnc == null)
        {
            // An empty array stands for no document; readExternal maps it back to null.
            whyUtf8DefaultEnc = new byte[0];
        }

        out.writeObject(whyUtf8DefaultEnc);
    }

    /**
     * Restore a serialized object as a byte array document.
     */
    public void readExternal(ObjectInput in)
    throws IOException, ClassNotFoundException
    {
        byte[] bufByteArray = (byte[]) in.readObject();
        // An empty byte array means no document was set.
        if (bufByteArray.length == 0)
        {
            bufByteArray = null;
        }
        // A restored object is always a SERIALIZED byte source, whatever form was written.
        setDocument(bufByteArray);
    }

} // XmlDocument
