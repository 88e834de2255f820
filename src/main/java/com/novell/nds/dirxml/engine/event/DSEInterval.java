package com.novell.nds.dirxml.engine.event;

import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.cache.DxEventInputStream;

import java.io.IOException;

import novell.jclient.JCIntervalValue;
import novell.jclient.JCValue;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * DSEInterval is used for Interval values.
 */
public final class DSEInterval 
	extends JCIntervalValue 
	implements DSEAttributeValue 
{
	/**
	 * Creates an interval value object.
	 */
	protected DSEInterval( String _attributeName )
	{
		attributeName = _attributeName;
		// compareTo orders by this syntax number before it compares the intervals.
		syntax = 27;
	}

	/**
	 * Creates an interval value object from a DxEventInputStream.
	 */
	protected DSEInterval(DxEventInputStream eis, String _attributeName)
			throws IOException
	{
		attributeName = _attributeName;
		syntax = 27;
		// The interval is read as an unsigned 32-bit field from the event stream.
		setInterval( eis.read_uint32() );
	}

	/**
	 * Creates an interval value object from a JCIntervalValue.
	 */
	public DSEInterval( JCIntervalValue value )
	{
		super (
				value.attributeName,
				value.operation,
				value.flags,
				value.timestamp,
				value.getInterval()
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
		// Written as decimal text in an "interval" element, so 3600 becomes "3600".
		DSEUtil.createValueElement ( parentElement, "interval",
			Long.toString ( getInterval() ) );
	}

	/**
	 * Validates <code>element</code> and tests it for value equality to this
	 * DirXML value.
	 */
	public boolean equals( Element element )
	{
		try {
			// A malformed element gives false instead of an exception.
			return DSEUtil.validateNumber ( element ) == getInterval();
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
		// A VRDException from validation reaches the caller, and the interval stays unchanged.
		setInterval( (int) DSEUtil.validateNumber ( element ) );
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
		// The interval is cast to int, so the hash equals the interval for values that fit in an
		// int.
		hash += getInterval();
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
		// A different syntax decides the order before the intervals are compared.
		int delta = syntax - (( JCValue )o).syntax;
		if ( delta != 0 )
			return ( delta );
		JCIntervalValue otherValue = ( JCIntervalValue )o;
		// The intervals are compared as ints, so 60 against 90 gives -30.
		return this.getInterval() - otherValue.getInterval();
	}
}
