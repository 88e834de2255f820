/*
 * Builds and reads small XDS documents through the DOM. constructXds creates a new document whose
 * nds root wraps one mode element, setStatus appends status elements to such an element, and the
 * two getters read the first text child of a node. The SL_ constants index statusLevels, so
 * callers pass one of them as the level.
 */
package com.novell.nds.dirxml.remote;

import com.novell.xml.dom.DocumentFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public abstract class XmlUtil
{
	/**
	 * Each value is an index into statusLevels: 0 maps to "success" and 4 to "retry".
	 */
	public static final int SL_SUCCESS = 0 ;
	public static final int SL_WARNING = 1 ;
	public static final int SL_ERROR   = 2 ;
	public static final int SL_FATAL   = 3 ;
	public static final int SL_RETRY   = 4 ;

    /**
     * Returns the inner element, not the nds root; callers reach the document through
     * getOwnerDocument().
     */
    public static Element constructXds( String mode )
    {
        Document doc = DocumentFactory.newDocument() ;
        Element nds  = doc.createElementNS( null, "nds" ) ;
        doc.appendChild( nds ) ;
        nds.setAttributeNS( null, "ndsversion",    "8.x" ) ;
        nds.setAttributeNS( null, "dtdversion", "4.0" ) ;
        Element root = doc.createElementNS( null, mode ) ;
        nds.appendChild( root ) ;
        return root ;
    }

    public static Element setStatus( Element root, String detail, int level )
    {
        return setStatus( root, detail, level, null ) ;
    }
    
    public static Element setStatus( Element root, String detail, int level, String eventId )
    {
        Document doc = root.getOwnerDocument() ;
        Element  status = doc.createElementNS( null, "status" ) ;
        root.appendChild( status ) ;
        // A level outside 0 to 4 throws ArrayIndexOutOfBoundsException here, after status has
        // already been appended to root.
        status.setAttributeNS( null, "level", statusLevels[ level ] ) ;
        if ( level != SL_SUCCESS )
        {
            status.setAttributeNS( null, "type", "remoteloader" ) ;
        }
        if (eventId != null)
        {
            status.setAttributeNS( null, "event-id", eventId);
        }                
        if ( detail != null )
        {
            Text text = doc.createTextNode( detail ) ;
            status.appendChild( text ) ;
        }
        return status ;
    }

    /**
     * Only the first direct text child is returned, and CDATA sections are skipped. The result is
     * null when parent is null or has no text child.
     */
    public static String getTextValue( Node parent )
    {
        if ( parent != null )
        {
            Node child = parent.getFirstChild() ;
            while ( child != null )
            {
                if ( child.getNodeType() == Node.TEXT_NODE )
                {
                    return child.getNodeValue() ;
                }
                child = child.getNextSibling() ;
            }
        }
        return null ;
    }

    public static char[] getNodeCharArrayValue( Node parent )
    {
        if ( parent != null )
        {
            Node child = parent.getFirstChild() ;
            while ( child != null )
            {
                if ( child.getNodeType() == Node.TEXT_NODE )
                {
                    return child.getNodeValue().toCharArray();
                }
                child = child.getNextSibling() ;
            }
        }
        return null ;
    }
    
    private static final String[] statusLevels =
    {
        "success", "warning", "error", "fatal", "retry"
    } ;
}
