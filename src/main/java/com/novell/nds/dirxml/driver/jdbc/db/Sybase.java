/*
 * Pads short passwords to six characters. A null password becomes the empty string, and one of six
 * or more characters is returned unchanged.
 */
package com.novell.nds.dirxml.driver.jdbc.db;

/**
 * Sybase related functionality.
 */
public abstract class Sybase
{

    private static final char DEFAULT_PAD_CHAR = '8';
    private static final String EMPTY_STRING = "";

    private static final int MIN_SIZE = 6;


    /**
	 * @param password The plain Sybase password.
     * @param padString The padding string.
	 */
	public static String PadPassword( final String password, final String padString )
    {
        char padChar = DEFAULT_PAD_CHAR;

		if( password == null )
        {
			return Sybase.EMPTY_STRING;
        }
		else if( password.length() >= MIN_SIZE )
        {
			return password;
        }

        // Only a one-character padString replaces the default '8'; a null, empty or longer string
        // is ignored, so "abc" with "xy" gives "abc888".
        if( padString != null &&
            !Sybase.EMPTY_STRING.equals( padString ) &&
            padString.length() <= 1 )
        {
            padChar = padString.charAt( 0 );
        }

        StringBuffer sb = new StringBuffer( MIN_SIZE );
        sb.append( password );

        while( sb.length() < MIN_SIZE )
        {
            sb.append( padChar );
        }

        return sb.toString();
	}

}
