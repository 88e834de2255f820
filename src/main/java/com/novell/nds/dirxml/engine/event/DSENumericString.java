package com.novell.nds.dirxml.engine.event;

import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.cache.DxEventInputStream;

import java.io.IOException;

import novell.jclient.JCNUstringValue;
import novell.jclient.JCValue;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * DSENumericString is used to represent Numeric String values.
 */
public final class DSENumericString
	extends JCNUstringValue
	implements DSEAttributeValue
{
	/**
	 * Creates a value object.
	 */
	protected DSENumericString( String _attributeName )
	{
		attributeName = _attributeName;
		// compareTo orders by this syntax number before it compares the strings.
		syntax = 5;
	}

	/**
	 * Creates a value object from a DxEventInputStream.
	 */
	protected DSENumericString( DxEventInputStream eis, String _attributeName )
		throws IOException
	{
		attributeName = _attributeName;
		syntax = 5;
		// The whole value is the string read from the stream.
		setString ( eis.readString () );
	}

	/**
	 * Returns a new value object created from a JCNUstringValue.
	 */
	public DSENumericString( JCNUstringValue value )
	{
		super (
			value.attributeName,
			value.operation,
			value.flags,
			value.timestamp,
			value.getString()
			);
	}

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
		// The string is written as it is into a "string" element.
		DSEUtil.createValueElement ( parentElement, "string", getString () );
	}

	/**
	 * Validates <code>element</code> and tests it for value equality to this
	 * DirXML value.
	 */
	public boolean equals( Element element )
	{
		try
		{
			// Matches the element text ignoring case. A validation failure gives false.
			return DSEUtil.validateString( element ).equalsIgnoreCase( getString() );
		}
		catch ( VRDException ve )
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
		// The text is stored as validated. A VRDException leaves the old string in place.
		setString( DSEUtil.validateString( element ) );
	}

	public void encrypt( byte[] key ) throws VRDException
	{
		// The string is replaced with its encrypted form in place. decrypt reverses this.
		setString ( DSEUtil.encrypt ( getString(), key ) );
	}

	public void decrypt( byte[] key ) throws VRDException
	{
		setString ( DSEUtil.decrypt ( getString(), key ) );
	}

	/**
	 * Computes a hash code for this value.
	 */
	public int hashCode()
	{
		int hash = 0;
		String string = getString();
		if ( null != string )
			hash += string.toUpperCase().hashCode();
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
		int delta = syntax - (( JCValue )o).syntax;
		if ( delta != 0 )
			return ( delta );
		JCNUstringValue otherValue = ( JCNUstringValue )o;
		// Both strings must be non-null. This ordering is case-sensitive, unlike equals(Element).
		return ( getString().compareTo( otherValue.getString() ) );
	}
}
