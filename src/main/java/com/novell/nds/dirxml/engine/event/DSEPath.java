package com.novell.nds.dirxml.engine.event;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.Driver;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.Warnings;
import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.nds.dirxml.engine.cache.DxEventInputStream;
import com.novell.xml.dom.DOMUtil;
import com.novell.xml.parser.XMLParser;
import com.novell.xml.parser.XMLParserFactory;

import java.io.StringReader;

import novell.jclient.JCPathValue;
import novell.jclient.JCValue;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class DSEPath
	   extends JCPathValue implements DSEAttributeValueXml
{
	/**
	 * Component names validate3 accepts; iOrder[k] gives the index in strValues of the k-th name
	 * here, so nameSpace, volume and path are found whatever order they arrive in.
	 */
	private static final String[] strAllowed = {
														"nameSpace",
														"volume",
														"path" };

	public static final String PATH_XML = "path.xml";
	protected boolean interpretAsXml = false;

	protected DSEPath( String attributeName )
	{
		this.attributeName = attributeName;
		syntax = 15;
	}

	protected DSEPath( DxEventInputStream eis, String attributeName )
		throws	java.io.IOException
	{
		this.attributeName = attributeName;
		syntax = 15;

		// Fields are read in this fixed order: volume entry ID, volume DN, name space, path.
		long volumeEntryID = eis.readEntryID();
		String volumeDN = eis.readString();
		int nameSpaceType = eis.read_uint32();
		String pathValue = eis.readString();
		
		// Using volumeEntryID, resolve the volume name.
		try
		{
			// A name resolved locally from the entry ID is preferred; on DSErr the streamed name
			// is kept.
			volumeDN = DDSIndirect.getLocalEntryName( volumeEntryID, 16 );
		}
		catch ( DSErr dse )
		{
			// Keep the volume name read from the stream.
		}

		setNameSpace( nameSpaceType );
		// The volume DN is passed through Driver.changeDNForm here and in the copy constructor,
		// but fromXML stores it as given.
		setVolumeDN( Driver.changeDNForm( volumeDN ) );

		// A null or empty path leaves the path unset.
		if ( pathValue != null && pathValue.length() > 0 )
		{
			setVolumePath( pathValue );
		}
	}

	public DSEPath( JCPathValue value )
	{
		super( value.attributeName,
			   value.operation,
			   value.flags,
			   value.timestamp,
			   Driver.changeDNForm( value.getVolumeDN() ),
			   value.getVolumePath(),
			   value.getNameSpace() );
	}

	public void setInterpretAsXml( boolean flag )
	{
		interpretAsXml = flag;
	}

	public String getAttrName()
	{
		return attributeName;
	}

	public void toXML( Element parentElement )
		throws	DOMException
	{

		String[] strNames = new String[ 3 ];
        strNames[ 0 ] = "nameSpace";
        strNames[ 1 ] = "volume";
        strNames[ 2 ] = "path";

		String[] strValues = new String[ 3 ];
        strValues[ 0 ] = Integer.toString( getNameSpace() );
        strValues[ 1 ] = getVolumeDN();
		if ( interpretAsXml )
		{
			// The path is filled into the "path.xml" component below,
			// so blank it out here.
			strValues[ 2 ] = "";
		}
		else
		{
			strValues[ 2 ] = getVolumePath();
		}

		Element		value =	DSEUtil.createAggregateValueElement( parentElement, strNames, strValues );

		if ( interpretAsXml )
		{
			// The parser will take the path value and if it's valid
			// XML (for example, "<foo/>" result in a "Document" with a single
			// child, the "<foo>" node.  
			// 
			// All path values should be rooted at a "component" element, so we
			// expect the value of the "path" element to use the "component"
			// element as its root.
			//
			// We add namespace declarations and a "name" attribute of
			// "path.xml" to that component, and import whatever we parsed
			// into it.
			//

			// This is the "component" element we created for the path value.
			Element pathComponent = ( Element )value.getLastChild();

			// Parse our path value, turning it into available XML elements.
			XMLParser parser = XMLParserFactory.newParser();
			// On parse errors a warning is logged and the raw path text is set on the component;
			// whatever the parser returned is still imported below.
			StringReader reader = new StringReader( getVolumePath() );
			Document parsedDoc = parser.parse( reader );

			if ( parser.anyErrors() )
			{
				String errorMessages = parser.getErrorMsgString();

				StatusLog.logWarning( Warnings.W_PARSE_XML_ATTR,
									  attributeName, errorMessages );

				// Create our text node with the raw data
				XdsUtil.setNodeText( pathComponent, getVolumePath() );
			}

			// Create new node within the original document

			Document root = parentElement.getOwnerDocument();
			for ( Node child = parsedDoc.getFirstChild();
				  child != null;
				  child = child.getNextSibling() )
			{
				// Nodes from the parsed document must be imported into the target document before
				// they can be appended; the copy is deep.
				pathComponent.appendChild( root.importNode( child, true ));
			}

			// If XML namespaces are declared in this path, pull them up.
			DOMUtil.addNamespaceDecls( pathComponent );

			// Now we create the "name" attr of "path.xml".
			pathComponent.setAttributeNS( null,
					"name",
					PATH_XML );
		}
	}

	public boolean equals( Element element )
	{
		try
		{
			String[]	strValues = new String[ 3 ];
			int[]       iOrder = new int[ 3 ];

			DSEUtil.validate3( element, strAllowed, iOrder, strValues );

			// Any exception, such as a non-numeric name space or a missing component, yields
			// false.
			return(
					Integer.valueOf( strValues[iOrder[0]] ).intValue() ==
						getNameSpace()  && 
					strValues[iOrder[1]].equals( getVolumeDN() ) && 
					strValues[iOrder[2]].equals( getVolumePath() )
				);
		}
		catch ( Exception ve )
		{
			return ( false );
		}
	}

	public void fromXML( Element element ) 
		throws DOMException,
				VRDException 
	{
		try
		{
			String[]	strValues = new String[ 3 ];
			int[]		 iOrder = new int[ 3 ];
			DSEUtil.validate3( element, strAllowed, iOrder, strValues );

			// A non-numeric name space is rethrown as a VRDException.
			setNameSpace( Integer.valueOf( strValues[iOrder[0]] ) );
			setVolumeDN( strValues[iOrder[1]] );
			setVolumePath( strValues[iOrder[2]] );
		}
		catch ( NumberFormatException nfe )
		{
			throw new VRDException( nfe );
		}
	}
		
	public void encrypt( byte[] key )
		throws	VRDException 
	{
		setVolumeDN( DSEUtil.encrypt( getVolumeDN(), key ) );
		setVolumePath( DSEUtil.encrypt( getVolumePath(), key ) );
	}

	public void decrypt( byte[] key )
		throws	VRDException 
	{
		setVolumeDN( DSEUtil.decrypt( getVolumeDN(), key ) );
		setVolumePath( DSEUtil.decrypt( getVolumePath(), key ) );
	}

	public int hashCode()
	{
		int hash = 0;

		String vdn = getVolumeDN();
		if ( vdn != null )
		{
			// The volume DN is hashed uppercased, so DNs differing only in case hash alike; the
			// path keeps its case.
			hash += vdn.toUpperCase().hashCode();
		}

		String vpath = getVolumePath();
		if ( vpath != null )
		{
			hash += vpath.hashCode();
		}

		hash += getNameSpace();
		
		return( hash );
	}
	
	public int getSyntax()
	{
		return( syntax );
	}
	
	public boolean equals( DSEAttributeValue otherValue )
	{
		return( ( compareTo( otherValue ) == 0 ) );
	}
	
	public int compareTo( Object o )
	{
		if ( !( o instanceof JCValue ) )
		{
			return( -1 );
		}
		
		int delta = syntax - ( ( JCValue ) o ).syntax;
		if ( delta != 0 )
		{
			return( delta );
		}
		
		JCPathValue otherValue = ( JCPathValue ) o;
		
		// Ordered by volume DN, then path, then name space, all case-sensitive.
		delta = getVolumeDN().compareTo( otherValue.getVolumeDN() );
		if ( delta == 0 )
		{
			delta = getVolumePath().compareTo( otherValue.getVolumePath() );
		}
		if ( delta == 0 )
		{
			delta = getNameSpace() - otherValue.getNameSpace();
		}
		
		return( delta );
	}
}
