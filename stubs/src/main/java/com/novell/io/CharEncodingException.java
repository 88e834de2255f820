// Stand-in for the maker's I/O library: a character the output encoding cannot represent.
package com.novell.io;

import java.io.IOException;

public class CharEncodingException extends IOException
{
	private final int value;

	public CharEncodingException(int value)
	{
		super("character U+" + Integer.toHexString(value) + " cannot be encoded");
		this.value = value;
	}

	/** The code point that cannot be encoded. */
	public int getValue()
	{
		return value;
	}
}
