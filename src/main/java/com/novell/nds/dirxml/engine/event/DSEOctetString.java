/*
 * Holds a single byte-string attribute value and converts it between the event cache stream, XML
 * and encrypted form. After setInterpretAsXml(true), toXML first tries to render the bytes as XML
 * through DSEUtil.asXML and falls back to a Base64 "octet" element if that throws DOMException;
 * otherwise the Base64 form is used. Values read from the stream under "Private Key" or "CA
 * Private Key" may be transformed before storage, depending on whether the engine is offline.
 */
package com.novell.nds.dirxml.engine.event;

import com.novell.io.Base64OutputStream;
import com.novell.nds.dhutil.DHUtil;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.cache.CorruptCacheException;
import com.novell.nds.dirxml.engine.cache.DxEventInputStream;

import java.util.Arrays;

import novell.jclient.JCOctetstringValue;
import novell.jclient.JCValue;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * Octet String attribute value class.
 *
 */
public final class DSEOctetString
	extends JCOctetstringValue
	implements DSEAttributeValueXml
{
	protected boolean interpretAsXml = false;
	private static final String PRIVATE_KEY = "Private Key";
	private static final String CA_PRIVATE_KEY = "CA Private Key";

	protected DSEOctetString( String attributeName ) 
	{
		this.attributeName = attributeName;
		syntax = 9;
	}

	protected DSEOctetString( DxEventInputStream eis, String attributeName )
		throws	java.io.IOException
	{
		this.attributeName = attributeName;
		syntax = 9;

		byte data[] = eis.readOctets();

		// Only "Private Key" (any case) read while online goes through DSEUtil.s3. Any Throwable
		// from it is rethrown as CorruptCacheException carrying the original message.
		if ( attributeName.equalsIgnoreCase( PRIVATE_KEY ) &&
			 !DDSIndirect.isOffline() )
		{
			try
			{
				data = DSEUtil.s3( data );
			}
			catch ( Throwable t )
			{
				throw new CorruptCacheException( t.getMessage() );
			}
		}

		// Key data read while online has its leading byte groups reversed
		// when the native byte order is not LoHi.

		if ( !DDSIndirect.isOffline() && !DHUtil.getNativeLoHi() &&
			 ( attributeName.equalsIgnoreCase( PRIVATE_KEY ) ||
			   attributeName.equalsIgnoreCase( CA_PRIVATE_KEY ) ) )
		{
			reverseByteGroups( data );
		}

		setOctets( data );
	}

	public DSEOctetString( JCOctetstringValue value )
	{
		super( value.attributeName,
			   value.operation,
			   value.flags,
			   value.timestamp,
			   value.getOctets() );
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
		if ( interpretAsXml )
		{
			try
			{
				DSEUtil.asXML( getOctets(),
							   parentElement,
							   attributeName );
			}
			catch ( DOMException de )
			{
				// Probably parsing failed, just do it as non-XML.
				DSEUtil.createValueElement( parentElement,
											"octet",
											new String( Base64OutputStream.encode( getOctets() ) ) );
			}
		}
		else
		{
			DSEUtil.createValueElement( parentElement,
										"octet",
										new String( Base64OutputStream.encode( getOctets() ) ) );
		}
	}

	public boolean equals( Element element )
	{
		try
		{
			// Equal only when the element's validated octet bytes match exactly; a validation
			// failure counts as not equal.
			return( Arrays.equals( getOctets(), DSEUtil.validateOctet( element ) ) );
		}
		catch ( VRDException ve )
		{
			return( false );
		}
	}

	public void fromXML( Element element ) 
		throws DOMException,
			   VRDException 
	{
		setOctets( DSEUtil.validateOctet( element ) );
	}

	public void encrypt( byte[] key ) 
		throws VRDException 
	{
		byte[] octets = getOctets();

		setOctets( DSEUtil.encrypt( octets, key ) );
	}

	public void decrypt( byte[] key ) 
		throws VRDException 
	{
		byte[] octets = DSEUtil.decrypt( getOctets(), key );

		setOctets( octets );
	}

	/**
	 * Reverses the byte order inside each of the first two four-byte groups in place, so 01 02 03
	 * 04 05 06 07 08 becomes 04 03 02 01 08 07 06 05. Bytes past index 7 are untouched, and an
	 * array shorter than eight bytes throws ArrayIndexOutOfBoundsException.
	 */
	private void reverseByteGroups( byte data[] )
	{
		byte temp;

		temp = data[0];
		data[0] = data[3];
		data[3] = temp;

		temp = data[1];
		data[1] = data[2];
		data[2] = temp;

		temp = data[4];
		data[4] = data[7];
		data[7] = temp;

		temp = data[5];
		data[5] = data[6];
		data[6] = temp;
	}

	public int hashCode() 
	{
		int hash = 0;

		byte[] octets = getOctets();

		// A null octet array hashes to 0.
		if ( octets != null )
		{
			hash += DSEUtil.hashCode( octets );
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
	 * Non-JCValue objects give -1. Different syntaxes order by the difference of their syntax
	 * numbers, and same-syntax values compare their bytes through DSEUtil.compareTo.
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

		JCOctetstringValue otherValue = ( JCOctetstringValue ) o;
		
		return( DSEUtil.compareTo( getOctets(), otherValue.getOctets() ) );
	}
}
