/*
 * Presents a native parser as a SAX 1 Parser. parse() hands control to native code, which calls
 * back into the private event methods, and each of those passes the event to the registered
 * DocumentHandler or DTDHandler. The handlers must be set before parse(); without a document
 * handler no parse takes place. Element attributes arrive packed in one char array and are
 * unpacked into a single reused AttributeListImpl.
 */
package com.novell.nds.dirxml.engine;

import com.novell.xml.sax.DocumentCommentHandler;

import org.xml.sax.DTDHandler;
import org.xml.sax.DocumentHandler;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributeListImpl;

/**
* Implements the org.xml.sax.Parser interface on top of a native handle.
* The native side drives the parse and calls back into the private SAX
* event methods of this class.
*/
public class NativeToJavaSAX implements Parser
{
    /**
     * Wraps an existing native handle.
     */
    public NativeToJavaSAX(long lParam)
    {
        nativeSide = lParam;
    }

    /**
     * The locale, entity resolver and error handler setters accept their argument and ignore it.
     */
    public void setLocale(java.util.Locale locale) throws org.xml.sax.SAXException {}

    public void setEntityResolver(org.xml.sax.EntityResolver resolver) {}

    public void setDTDHandler(DTDHandler handler)
    {
        dtdHandler = handler;
    }

    public void setDocumentHandler(DocumentHandler handler)
    {
        documentHandler = handler;
    }

    public void setErrorHandler(org.xml.sax.ErrorHandler handler) {}


    public void parse(org.xml.sax.InputSource source)
        throws org.xml.sax.SAXException, java.io.IOException
    {
        // The InputSource is ignored; parsing always reads from the native handle.
        parse((String)null);
    }


    /**
     * The system id is ignored; events come from the native handle.
     */
    public void parse(String systemId)
        throws org.xml.sax.SAXException, java.io.IOException
    {
        // With no document handler, the native parse is never started, so no callback can reach a
        // null handler.
        if (documentHandler != null)
        {
            parse(nativeSide);
        }
    }

    private native void parse(long nativeSide) throws org.xml.sax.SAXException;

    private void startDocument()
        throws SAXException
    {
        documentHandler.startDocument();
    }

    private void endDocument()
        throws SAXException
    {
        documentHandler.endDocument();
    }

    /**
     * atts holds attCount triples of name, type and value, each ended by '\0'. For example,
     * "id\0CDATA\0x1\0" with attCount 1 gives name "id" from 0 to 2, type "CDATA" from 3 to 8 and
     * value "x1" from 9 to 11, and start ends at 12.
     */
    private void startElement(String name, char[] atts, int attCount)
        throws SAXException
    {
        try
        {
            int start = 0;
            for (int i = 0; i < attCount; i++)
            {
                int end = findNativeStringEnd(atts, start);
                String attName = new String(atts, start, end-start);

                start = end + 1;
                end = findNativeStringEnd(atts, start);
                String attType = new String(atts, start, end-start);

                start = end + 1;
                end = findNativeStringEnd(atts, start);
                String attValue = new String(atts, start, end-start);

                start = end + 1;
                attList.addAttribute(attName, attType, attValue);
            }
            documentHandler.startElement(name, attList);
        }
        finally
        {
            // The shared list is emptied even if the handler throws, so the next element starts
            // with no attributes; a handler that keeps the list will find it cleared.
            attList.clear();
        }
    }

    /**
     * Returns the index of the first '\0' at or after start, or ch.length if there is none, so the
     * last string may omit its terminator.
     */
    private int findNativeStringEnd(char[] ch, int start)
    {
        int i;
        for (i = start; i < ch.length; i++)
        {
            if (ch[i] == '\0')
            {
                break;
            }
        }
        return i;
    }

    private void endElement(String name)
        throws SAXException
    {
        documentHandler.endElement(name);
    }

    private void characters(char[] ch, int start, int length)
        throws SAXException
    {
        documentHandler.characters(ch, start, length);
    }

    private void ignorableWhitespace(char[] ch, int start, int length)
        throws SAXException
    {
        documentHandler.ignorableWhitespace(ch, start, length);
    }

    private void processingInstruction(String target, String data)
        throws SAXException
    {
        documentHandler.processingInstruction(target, data);
    }

    private void comment(String data)
        throws SAXException
    {
        // Comments are dropped unless the handler also implements DocumentCommentHandler.
        if (documentHandler instanceof DocumentCommentHandler)
        {
            ((DocumentCommentHandler)documentHandler).comment(data);
        }
    }

    private void notationDecl(String name, String publicId, String systemId)
        throws SAXException
    {
        // DTD events are dropped when no DTD handler is set.
        if (dtdHandler != null)
        {
            dtdHandler.notationDecl(name, publicId, systemId);
        }
    }

    private void unparsedEntityDecl(
        String name, String publicId, String systemId, String notationName)
        throws SAXException
    {
        if (dtdHandler != null)
        {
            dtdHandler.unparsedEntityDecl(name, publicId, systemId, notationName);
        }
    }

    // -------------------------------------------------------------------------
    // Private Objects
    // -------------------------------------------------------------------------

    private final long nativeSide;
    AttributeListImpl attList = new AttributeListImpl();
    private DocumentHandler documentHandler;
    private DTDHandler dtdHandler;
}
