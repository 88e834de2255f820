/*
 * Holds an attribute value made of an ordered list of byte strings and converts it between the
 * event cache stream, XML and encrypted form. The list lives in the base class's octet-string
 * array, which may have null slots after the real entries. toXML, equals(Element), encrypt,
 * decrypt and hashCode stop at the first null slot, while compareTo counts every non-null slot. In
 * XML each entry is a "component" element named "octet" whose text is the Base64 form of its
 * bytes.
 */
package com.novell.nds.dirxml.engine.event;

import com.novell.io.Base64InputStream;
import com.novell.io.Base64OutputStream;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.cache.DxEventInputStream;
import com.novell.xsl.util.Util;

import novell.jclient.JCOctetlistValue;
import novell.jclient.JCValue;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * OctetList attribute value class.
 *
 */
public final class DSEOctetList
	extends JCOctetlistValue
	implements DSEAttributeValue
{
	protected DSEOctetList( String _attributeName ) 
	{
		attributeName = _attributeName;
		syntax = 13;
	}

	protected DSEOctetList( DxEventInputStream eis, String _attributeName )
		throws	java.io.IOException
	{
		attributeName = _attributeName;
		syntax = 13;

		// The stream gives an entry count followed by that many octet blocks. A zero count
		// installs an empty ten-slot array; otherwise each block is appended in stream order.
		int		count = eis.readUTF8Length();
		if ( count == 0 )
		{
			setOctetstrings( new byte[10][] );
		}
		else
		{
			while ( count-- > 0 )
			{
				addOctetstring( eis.readOctets() );
			}
		}
	}

	public DSEOctetList( JCOctetlistValue value )
	{
		super( value.attributeName,
			   value.operation,
			   value.flags,
			   value.timestamp,
			   value.getOctetstrings() );
	}

	public String getAttrName()
	{
		return attributeName;
	}

	public void toXML( Element parentElement )
		throws	DOMException
	{
		byte[][]	value = getOctetstrings();

		// Cut the count at the first null slot: once count is set to i the loop condition fails,
		// so for {a, b, null, null} count ends at 2 and only a and b are emitted.
		int			count = ( value == null ) ? 0 : value.length;

		for ( int i = 0; i < count; i++ )
		{
			if ( value[i] == null )
			{
				count = i;
			}
		}

		String[]	strNames = new String[ count ];
		String[]	strValues = new String[ count ];

		for ( int i = 0; i < count; i++ )
		{
			strNames[i] = "octet";
			strValues[i] = new String( Base64OutputStream.encode( value[i] ) );
		}

		DSEUtil.createAggregateValueElement( parentElement, strNames, strValues );
	}

	/**
	 * Matches only when the element has exactly as many "component" descendants as there are
	 * entries before the first null, and each one's text equals the Base64 form of the entry at
	 * the same index. A component with a name other than "octet" raises VRDException, which is
	 * caught below and turned into false.
	 */
	public boolean equals( Element _element )
	{
		try
		{
			NodeList	ndList = _element.getElementsByTagNameNS(
										null,
										"component" );

			byte[][]	value = getOctetstrings();

			int			count = ( value == null ) ? 0 : value.length;

			for ( int i = 0; i < count; i++ )
			{
				if ( value[i] == null )
				{
					count = i;
				}
			}

			if ( ndList.getLength() == count )
			{
				for ( int i = 0; i < count; i++ )
				{
					Element element = ( Element ) ndList.item( i );

					// A null item is skipped and counts as a match.
					if ( element != null )
					{
						final String strName = element.getAttributeNS( null, "name" );
						if ( strName != null && !strName.equals( "octet" ) )
						{
							throw new VRDException( Errors.E_UNEXPECTED_ATTR_VALUE,
													new Object[] { element.getNodeName(),
																   "name",
																   strName,
																   "string" } );

						}

						if ( !Util.getXSLStringValue( element ).equals(
													new String( Base64OutputStream.encode( value[i] ) ) ) )
						{
							return( false );
						}
					}
				}

				return( true );
			}
			else
			{
				return( false );
			}
		}
		catch ( VRDException ve )
		{
			return( false );
		}
	}

	public void fromXML( Element _element ) 
		throws DOMException,
			   VRDException 
	{
		NodeList	ndList = _element.getElementsByTagNameNS(
									null,
									"component" );

		// Replaces the list with an empty ten-slot array, then appends one decoded entry per
		// component in document order. A bad name or undecodable Base64 aborts with VRDException,
		// and the entries appended before that point stay.
		setOctetstrings( new byte[10][] );
		for ( int i = 0; i < ndList.getLength(); i++ )
		{
			Element element = ( Element ) ndList.item( i );
			final String strName = element.getAttributeNS( null, "name" );
			if ( strName != null && !strName.equals( "octet" ) )
			{
				throw new VRDException( Errors.E_UNEXPECTED_ATTR_VALUE,
										new Object[] { element.getNodeName(),
													   "name",
													   strName,
													   "string" } );

			}

			try
			{
				addOctetstring( Base64InputStream.decode( Util.getXSLStringValue( element ) ) );
			}
			catch ( java.io.IOException ioe )
			{
				throw new VRDException( ioe );
			}
		}
	}

	public void encrypt( byte[] key )
		throws	VRDException 
	{
		// The old array is fetched before the reset so its entries stay readable while their
		// encrypted copies are appended to the fresh array.
		byte[][]	value = getOctetstrings();

		int			count = ( value == null ) ? 0 : value.length;

		for ( int i = 0; i < count; i++ )
		{
			if ( value[i] == null )
			{
				count = i;
			}
		}

		setOctetstrings( new byte[10][] );
		for ( int i = 0; i < count; i++ )
		{
			addOctetstring( DSEUtil.encrypt( value[i], key ) );
		}
	}

	/**
	 * Mirrors encrypt: entries up to the first null are decrypted with the same key and re-added
	 * in their original order.
	 */
	public void decrypt( byte[] key )
		throws	VRDException 
	{
		byte[][]	value = getOctetstrings();

		int			count = ( value == null ) ? 0 : value.length;

		for ( int i = 0; i < count; i++ )
		{
			if ( value[i] == null )
			{
				count = i;
			}
		}

		setOctetstrings( new byte[10][] );
		for ( int i = 0; i < count; i++ )
		{
			addOctetstring( DSEUtil.decrypt( value[i], key ) );
		}
	}

	public int hashCode()
	{
		int			hash = 0;

		byte[][]	value = getOctetstrings();

		if ( value != null )
		{
			for ( int i = 0; i < value.length && value[i] != null; i++ )
			{
				// The hash is a plain sum over entries up to the first null, so the same entries
				// in a different order hash alike.
				hash += DSEUtil.hashCode( value[i] );
			}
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
	
	/**
	 * Values order first by the difference of their syntax numbers, then pairwise through
	 * DSEUtil.compareTo over the shorter count, and finally by how many non-null entries each side
	 * holds. For example, left {a, b} against right {a, b, c} with equal a and b returns 2 - 3 =
	 * -1.
	 */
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
		
		JCOctetlistValue otherValue = ( JCOctetlistValue ) o;
		
		byte[][] leftStrings = getOctetstrings();
		byte[][] rightStrings = otherValue.getOctetstrings();
		
		// A null left array equals only a null right array and otherwise sorts first.
		if ( leftStrings == null )
		{
			return( ( rightStrings == null ) ? 0 : -1 );
		}
		
		if ( rightStrings == null )
		{
			return( 1 );
		}
		
		int i;
		
		int leftValid = 0;
		int rightValid = 0;
		
		for ( i = 0; i < leftStrings.length; i++ )
		{
			if ( leftStrings[i] != null )
			{
				leftValid++;
			}
		}
		
		for ( i = 0; i < rightStrings.length; i++ )
		{
			if ( rightStrings[i] != null )
			{
				rightValid++;
			}
		}
		
		for ( i = 0; i < leftValid && i < rightValid; i++ )
		{
			if ( leftStrings[i] == null || rightStrings[i] == null )
			{
				continue;
			}
			
			delta = DSEUtil.compareTo( leftStrings[i], rightStrings[i] );
			
			if ( delta != 0 )
			{
				return( delta );
			}
		}
		
		return( leftValid - rightValid );
	}
}
