/*
 * Wraps a string as a map key whose equality, ordering and hash all ignore case.
 */
package com.novell.nds.dirxml.engine;

public class CaseIgnoreStringKey implements Comparable
{
	String key;
	
	public CaseIgnoreStringKey( String s )
	{
		key = s;
	}
	
	public int compareTo( Object o )
	{
		return key.compareToIgnoreCase( o.toString() );
	}
	
	public boolean equals( Object o )
	{
		return key.equalsIgnoreCase( o.toString() );
	}
	
	public int hashCode()
	{
		int h = 0;
		for( int i = 0; i < key.length(); )
		{
			int c = key.codePointAt( i );
			// Folding each code point through upper then lower case gives "Name" and "NAME" the
			// same hash.
			h = 31 * h + Character.toLowerCase( Character.toUpperCase( c ) );
			i += Character.charCount( c );
		}
		return h;
	}
	
	public String toString()
	{
		return key;
	}
}
