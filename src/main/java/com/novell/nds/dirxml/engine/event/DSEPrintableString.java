/*
 * Holds one printable-string attribute value and converts it between the event cache stream, an
 * XML "string" value element and encrypted form. Matching against XML and hashing ignore case.
 * compareTo first orders by syntax number and then uses case-sensitive String.compareTo.
 */
package com.novell.nds.dirxml.engine.event;

import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.cache.DxEventInputStream;

import novell.jclient.JCPRstringValue;
import novell.jclient.JCValue;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * Printable String attribute value class.
 *
 */
public final class DSEPrintableString 
	extends JCPRstringValue
	implements DSEAttributeValue
{
	protected DSEPrintableString( String _attributeName ) 
	{
		attributeName = _attributeName;
		syntax = 4;
	}

	protected DSEPrintableString( DxEventInputStream eis, String _attributeName )
		throws	java.io.IOException
	{
		attributeName = _attributeName;
		syntax = 4;

		setString( eis.readString() );
	}

	public DSEPrintableString( JCPRstringValue value )
	{
		super( value.attributeName,
			   value.operation,
			   value.flags,
			   value.timestamp,
			   value.getString() );
	}

	public String getAttrName()
	{
		return attributeName;
	}

	public void toXML( Element parentElement )
		throws	DOMException
	{
		DSEUtil.createValueElement( parentElement,
									"string",
									getString() );
	}

	/**
	 * A validation failure from DSEUtil.validateString counts as not equal; otherwise the strings
	 * are compared ignoring case.
	 */
	public boolean equals( Element element )
	{
		try
		{
			return( DSEUtil.validateString( element ).equalsIgnoreCase( getString() ) );
		}
		catch ( VRDException ve )
		{
			return( false );
		}
	}

	public void fromXML( Element element )
		throws	DOMException,
				VRDException
	{
		setString( DSEUtil.validateString( element ) );
	}

	public void encrypt( byte[] key )
		throws	VRDException 
	{
		setString( DSEUtil.encrypt( getString(), key ) );
	}

	public void decrypt( byte[] key )
		throws	VRDException 
	{
		setString( DSEUtil.decrypt( getString(), key ) );
	}

	/**
	 * Upper-casing before hashing gives strings that are equal ignoring case the same hash; a null
	 * string hashes to 0.
	 */
	public int hashCode()
	{
		int hash = 0;

		String string = getString();
		if ( string != null )
		{
			hash += string.toUpperCase().hashCode();
		}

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
		
		JCPRstringValue otherValue = ( JCPRstringValue ) o;
		
		// A null string on either side makes String.compareTo throw NullPointerException.
		return( getString().compareTo( otherValue.getString() ) );
	}
}
