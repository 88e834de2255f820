package com.novell.nds.dirxml.engine.event;

import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.cache.DxEventInputStream;

import java.io.IOException;

import novell.jclient.JCIntegerValue;
import novell.jclient.JCValue;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * DSEInteger is used for Integer values.
 */
public final class DSEInteger
	extends JCIntegerValue
	implements DSEAttributeValue
{
	/**
	 * Creates an integer value object.
	 */
	protected DSEInteger( String _attributeName )
	{
		attributeName = _attributeName;
		// compareTo orders by this syntax number before it compares the integers.
		syntax = 8;
	}

	/**
	 * Creates an integer value object from a DxEventInputStream.
	 */
	protected DSEInteger(DxEventInputStream eis, String _attributeName)
			throws IOException
	{
		attributeName = _attributeName;
		syntax = 8;
		// The value is read as an unsigned 32-bit field from the event stream.
		setInteger( eis.read_uint32() );
	}

	/**
	 * Creates an integer value object from a JCIntegerValue.
	 */
	public DSEInteger( JCIntegerValue value )
	{
		super (
				value.attributeName,
				value.operation,
				value.flags,
				value.timestamp,
				value.getInteger()
			);
	}


	/**
	 * Returns the name of the attribute with which this value is associated.
	 * @return the attribute name.
	 */
	public String getAttrName()
	{
		return (attributeName);
	}

	/**
	 * Appends XML elements describing this value to <code>parentElement</code>.
	 */
	public void toXML( Element parentElement )
		throws DOMException
	{
		// The value is written as decimal text in an "int" element, so 42 becomes "42".
		DSEUtil.createValueElement ( parentElement, "int",
			Long.toString ( getInteger() ) );
	}

	/**
	 * Validates <code>element</code> and tests it for value equality to this
	 * DirXML value.
	 */
	public boolean equals( Element element )
	{
		try {
			// A validation failure gives false rather than an exception.
			return DSEUtil.validateNumber ( element ) == getInteger();
		}
		catch ( VRDException ve ) {
			return false;
		}
	}

	/**
	 * Validates <code>element</code> and initializes this DirXML value object
	 * from it.
	 */
	public void fromXML(Element element)
		throws DOMException, VRDException
	{
		// A VRDException from validation passes to the caller, and the value is left unchanged.
		setInteger( DSEUtil.validateNumber ( element ) );
	}

	public void encrypt( byte[] key ) throws VRDException
	{
	}

	public void decrypt( byte[] key ) throws VRDException
	{
	}

	/**
	 * Computes a hash code for this value.
	 */
	public int hashCode()
	{
		int hash = 0;
		// The hash is the integer value itself, so 7 hashes to 7.
		hash += getInteger();
		return hash;
	}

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
	public int compareTo( Object o )
	{
		// Any argument that is not a JCValue, including null, reports this value as smaller.
		if ( !(o instanceof JCValue) )
			return ( -1 );
		// Values of different syntaxes are ordered by the difference of their syntax numbers.
		int delta = syntax - (( JCValue )o).syntax;
		if ( delta != 0 )
			return ( delta );
		JCIntegerValue otherValue = ( JCIntegerValue )o;
		// Both values are cast to int and compared by sign, so 5 against 3 gives 1.
		return Integer.compare( (int)this.getInteger(), (int)otherValue.getInteger() );
	}
}
