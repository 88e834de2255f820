/*
 * Holds a postal-address attribute value as an array of address lines, possibly followed by null
 * slots, and converts it between the event cache stream, XML and encrypted form. In XML each line
 * is a "component" element named "string", kept in array order. toXML, equals(Element), encrypt,
 * decrypt and hashCode stop at the first null slot, while compareTo counts every non-null slot.
 * Matching against XML and hashing ignore letter case, whereas compareTo uses case-sensitive
 * String.compareTo.
 */
package com.novell.nds.dirxml.engine.event;

import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.cache.DxEventInputStream;
import com.novell.xsl.util.Util;

import novell.jclient.JCPostaladdressValue;
import novell.jclient.JCValue;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class DSEPostalAddress
	extends JCPostaladdressValue
	implements DSEAttributeValue
{
	protected DSEPostalAddress( String _attributeName )
	{
		attributeName = _attributeName;
		syntax = 18;
	}

	protected DSEPostalAddress( DxEventInputStream eis, String _attributeName )
		throws java.io.IOException
	{
		attributeName = _attributeName;
		syntax = 18;

		// A zero count installs an empty six-slot array; otherwise each string read is appended in
		// stream order.
		int count = eis.readUTF8Length();
		if ( count == 0 )
		{
			setAddresses( new String[6] );
		}
		else
		{
			while ( count-- > 0 )
			{
				addAddress( eis.readString() );
			}
		}
	}

	public DSEPostalAddress( JCPostaladdressValue value )
	{
		super( value.attributeName,
			   value.operation,
			   value.flags,
			   value.timestamp,
			   value.getAddresses() );
	}

	public String getAttrName()
	{
		return attributeName;
	}

	public void toXML( Element parentElement )
		throws DOMException
	{
		String[] value = getAddresses();
		int postalAddressCount = value == null ? 0 : value.length;

		// Truncate at the first null: setting the count to i ends the loop, so {"1 Main St",
		// "Springfield", null} yields two lines.
		for ( int i = 0; i < postalAddressCount; ++i )
		{
			if ( value[i] == null )
			{
				postalAddressCount = i;
			}
		}
		
		String[] strValues = new String[ postalAddressCount ];
		String[] strNames = new String[ postalAddressCount ];

		for ( int i = 0; i < postalAddressCount; ++i )
		{
			strNames[i] = "string";
			strValues[i] = value[i];
		}

		DSEUtil.createAggregateValueElement( parentElement, strNames, strValues );
	}

	/**
	 * Matches when the number of "component" descendants equals the number of lines before the
	 * first null, and each component's text equals the line at the same index, ignoring case.
	 * Component names are not checked here.
	 */
	public boolean equals( Element element )
	{
		NodeList ndList = element.getElementsByTagNameNS( null, "component" );
		String[] value = getAddresses();
		int postalAddressCount = value == null ? 0 : value.length;
		
		for ( int i = 0; i < postalAddressCount; ++i )
		{
			// entries with null are not valid
			if ( value[i] == null )
			{
				postalAddressCount = i;
			}
		}
		
		if ( ndList.getLength() == postalAddressCount )
		{
			for ( int i = 0; i < postalAddressCount; ++i )
			{
				if ( !Util.getXSLStringValue( ndList.item( i ) ).equalsIgnoreCase( value[i] ) )
				{
					return false;
				}
			}

			return true;
		}

		return false;
	}

	public void fromXML( Element element )
		throws DOMException
	{
		NodeList ndList = element.getElementsByTagNameNS( null, "component" );
		// Clears to an empty six-slot array, then appends one line per component in document order
		// without checking its name.
		setAddresses( new String[6] );

		for ( int i = 0; i < ndList.getLength(); ++i )
		{
			addAddress( Util.getXSLStringValue( ndList.item( i ) ) );
		}
	}

	public void encrypt( byte[] key )
		throws	VRDException
	{
		String[] value = getAddresses();
		int postalAddressCount = value == null ? 0 : value.length;

		for ( int i = 0; i < postalAddressCount; ++i )
		{
			// entries with null are not valid
			if ( value[i] == null )
			{
				postalAddressCount = i;
			}
		}

		// Encrypted lines are collected into an array sized exactly to the line count and
		// installed only after all succeed. If DSEUtil.encrypt throws, the empty six-slot array
		// set on the next line remains.
		String[] eValues = new String[ postalAddressCount ];
		setAddresses( new String[6] );
		
		for ( int i = 0; i < postalAddressCount; ++i )
		{
			eValues[i] = DSEUtil.encrypt( value[i], key );
		}

		setAddresses( eValues );
	}

	/**
	 * Same steps as encrypt, with DSEUtil.decrypt applied to each line.
	 */
	public void decrypt( byte[] key )
		throws	VRDException
	{
		String[] value = getAddresses();
		int postalAddressCount = value == null ? 0 : value.length;
		
		for ( int i = 0; i < postalAddressCount; ++i )
		{
			// entries with null are not valid
			if ( value[i] == null )
			{
				postalAddressCount = i;
			}
		}
		
		String[] eValues = new String[ postalAddressCount ];
		setAddresses( new String[6] );
		
		for ( int i = 0; i < postalAddressCount; ++i )
		{
			eValues[i] = DSEUtil.decrypt( value[i], key );
		}

		setAddresses( eValues );
	}
	
	public int hashCode()
	{
		int hash = 0;
		String[] value = getAddresses();

		if ( value != null )
		{
			// Upper-casing each line before hashing gives lines that are equal ignoring case the
			// same hash; lines are summed up to the first null.
			for ( int i = 0; i < value.length && value[i] != null; ++i )
			{
				hash  += value[i].toUpperCase().hashCode();
			}
		}

		return ( hash );
	}
	
	public int getSyntax()
	{
		return syntax;
	}
	
	public boolean equals( DSEAttributeValue otherValue )
	{
		return ( compareTo( otherValue ) == 0 );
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
			return delta;
		}
		
		JCPostaladdressValue otherValue = ( JCPostaladdressValue ) o;
		
		String[] leftAddresses = getAddresses();
		String[] rightAddresses = otherValue.getAddresses();
		
		// A null left array returns 1 and a null right array returns -1, checked in that order.
		if ( leftAddresses == null )
		{
			return( 1 );
		}
		
		if ( rightAddresses == null )
		{
			return( -1 );
		}

		int leftValid = 0;
		int rightValid = 0;

		for ( int i = 0; i < leftAddresses.length; i++ )
		{
			if ( null != leftAddresses[i] )
			{
				leftValid++;
			}
		}
		for ( int i = 0; i < rightAddresses.length; i++ )
		{
			if ( null != rightAddresses[i] )
			{
				rightValid++;
			}
		}

		// Lines are compared pairwise over the shorter count. If they all match, the longer list
		// sorts later, so three lines against two equal ones gives 3 - 2 = 1.
		for ( int i = 0; i < leftValid && i < rightValid; i++ )
		{
			if ( leftAddresses[i] == null || rightAddresses[i] == null )
			{
				continue;
			}

			delta = leftAddresses[i].compareTo( rightAddresses[i] );

			if ( !( 0 == delta ) )
			{
				return( delta );
			}
		}

		return( leftValid - rightValid );
	}	
}
