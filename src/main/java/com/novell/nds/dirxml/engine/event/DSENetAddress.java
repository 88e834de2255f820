package com.novell.nds.dirxml.engine.event;

import com.novell.io.Base64InputStream;
import com.novell.io.Base64OutputStream;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.cache.DxEventInputStream;

import java.io.IOException;

import novell.jclient.JCNetaddressValue;
import novell.jclient.JCNetworkAddress;
import novell.jclient.JCValue;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * DSENetAddress is used to represent Net Address values.
 * The address bytes are written to XML Base64-encoded.
 */
public final class DSENetAddress
	extends JCNetaddressValue
	implements DSEAttributeValue
{

	// AttrName values
	private static final String strAllowed[] =
	{
		"netAddrType",
		"netAddr",
	};

	/**
	 * Creates a value object.
	 */
	protected DSENetAddress(String _attributeName)
	{
		attributeName = _attributeName;
		// compareTo orders by this syntax number before the type and the address bytes.
		syntax = 12;
	}

	/**
	 * Creates a value object from a DxEventInputStream.
	 */
	protected DSENetAddress(
		DxEventInputStream eis,
		String _attributeName )
		throws IOException
	{
		attributeName = _attributeName;
		syntax = 12;
		// The type comes before the address octets in the stream. Reordering these reads would
		// misparse the record.
		int type = eis.read_uint32();
		byte[] address = eis.readOctets();
		JCNetworkAddress netAddr = new JCNetworkAddress( type, address );
		setAddress( netAddr );
	} // DSENetAddress()

	/**
	 * Returns a new value object created from a JCNetaddressValue.
	 */
	public DSENetAddress( JCNetaddressValue value )
	{
		super (
			value.attributeName,
			value.operation,
			value.flags,
			value.timestamp,
			value.getAddress()
			);
	} // DSENetAddress()

	/**
	 * Returns the name of the attribute with which this value is associated.
	 * @return the attribute name.
	 */
	public String getAttrName()
	{
		return attributeName;
	}

	/**
	 * Appends XML elements describing this value to <code>parentElement</code>.
	 */
	public void toXML( Element parentElement )
		throws DOMException
	{
		String strNames[] = { "netAddrType", "netAddr" };

		JCNetworkAddress netaddr = getAddress();
		// The type is written as decimal text and the address bytes are written Base64-encoded.
		String strValues[] = { Integer.toString ( netaddr.getType() ),
			new String ( Base64OutputStream.encode ( netaddr.getAddress() ) ) };

		DSEUtil.createAggregateValueElement( parentElement, strNames, strValues );
	}

	/**
	 * Validates <code>element</code> and tests it for value equality to this
	 * DirXML value.
	 */
	public boolean equals(Element element)
	{
		JCNetworkAddress netaddr = getAddress();
		try
		{
			String strValues[] = new String[2];
			int iOrder[] = new int[2];
			// Slot 0 is read as the type and slot 1 as the address. The address is compared in its
			// encoded form, and any exception gives false.
			DSEUtil.validate2( element, strAllowed, iOrder, strValues );
			return
				(
				(Integer.valueOf ( strValues[iOrder[0]] ).intValue () == netaddr.getType()) &&
				strValues[iOrder[1]].equals
				( new String ( Base64OutputStream.encode ( netaddr.getAddress() ) ) )
				);
		}
		catch ( Exception ve )
		{
			return false;
		}
	}

	/**
	 * Validates <code>element</code> and initializes this DirXML value object
	 * from it.
	 */
	public void fromXML( Element element )
		throws DOMException, VRDException
	{
		try
		{
			String strValues[] = new String[2];
			int iOrder[] = new int[2];
			DSEUtil.validate2( element, strAllowed, iOrder, strValues );
			// A decode IOException and a non-numeric type both become a VRDException, so callers
			// see one exception type.
			try
			{
				setAddress ( new JCNetworkAddress ( Integer.valueOf ( strValues[iOrder[0]] ).intValue (),
					Base64InputStream.decode (  strValues[iOrder[1]] ) ) );
			}
			catch ( IOException ioe )
			{
				throw new VRDException( ioe );
			}
		}
		catch ( NumberFormatException nfe )
		{
			throw new VRDException( nfe );
		}
	}

	public void encrypt( byte[] key ) throws VRDException
	{
		JCNetworkAddress netaddr = getAddress();
		// Only the address bytes are encrypted. The type is kept, and a new JCNetworkAddress holds
		// the result.
		byte[] bData = DSEUtil.encrypt( netaddr.getAddress(), key );
		setAddress( new JCNetworkAddress ( netaddr.getType(), bData ) );
	}

	public void decrypt( byte[] key ) throws VRDException
	{
		JCNetworkAddress netaddr = getAddress();
		byte[] bData = DSEUtil.decrypt( netaddr.getAddress(), key );
		setAddress( new JCNetworkAddress ( netaddr.getType(), bData ) );
	}

	/**
	 * Computes a hash code for this value.
	 */
	public int hashCode()
	{
		int hash = 0;
		JCNetworkAddress netaddr = getAddress();
		// A null address or null bytes add nothing. When an address is present, its type is always
		// added.
		if ( null != netaddr )
		{
			byte[] bData = netaddr.getAddress();
			if ( null != bData )
				hash += DSEUtil.hashCode( bData );
			hash += netaddr.getType();
		}
		return hash;
	} // hashCode()

	/**
	 * Get the class type.
	 */
	public int getSyntax()
	{
		return syntax;
	}

	/**
	 * Tests for equality of the contents of another DirXML value to the
	 * DirXML value object.  A DirXML value is considered equal if it represents
	 * precisely the same attribute value.
	 * <p>
	 * This functionality is provided by the <code>equals</code> method rather
	 * than by overriding the <code>Object.equals</code> method.
	 */
	public boolean equals( DSEAttributeValue otherValue )
	{
		return ( compareTo ( otherValue ) == 0 );
	}

	/**
	 * Compares another object to <code>this</code> and returns an integer
	 * indicating whether this object is less than, equal to, or greater than
	 * <code>o</code>.  This works by comparing string value, byte value, etc.
	 * (as appropriate) for values of the same type.  However, values of
	 * different types cannot be reliably compared, so sometimes the comparison
	 * order is arbitrary.
	 *
	 * @param   o   the other object.
	 * @return	<pre>
	 *	negative	if this object is less than <code>o</code>
	 *	0			if this object is equal to <code>o</code>
	 *	positive	if this object is greater than <code>o</code>
	 *	</pre>
	 */
	public int compareTo(
		Object o )
	{
		if ( !(o instanceof JCValue) )
			return ( -1 );
		int delta = syntax - (( JCValue )o).syntax;
		if ( delta != 0 )
			return ( delta );
		JCNetworkAddress thisValue = getAddress();
		JCNetworkAddress otherValue = (( JCNetaddressValue )o).getAddress();
		// This side is checked first, so a null address here returns -1 whatever the other address
		// holds.
		if ( null == thisValue )
			return ( -1 );
		if ( null == otherValue )
			return ( 1 );
		// The type decides the order, and the address bytes only break ties.
		delta = thisValue.getType() - otherValue.getType();
		if ( delta == 0 )
			delta = DSEUtil.compareTo( thisValue.getAddress(), otherValue.getAddress() );
		return ( delta );
	} // compareTo()

} // class DSENetAddress
