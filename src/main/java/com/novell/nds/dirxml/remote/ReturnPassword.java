package com.novell.nds.dirxml.remote;

/**
 * An encrypted password in string format must be able to be decrypted
 * and returned in character form.<p>
 *
 * The character array in returnPassword can be modified and thus, overwritten
 * by the caller.
 * <p>
 *
 * Note: The caller must overwrite any char array that is returned with password
 * data.
 */
public interface ReturnPassword {

    /**
    * @param enc Encrypted password in string format.
    *
    * @return char[] Unencrypted password.
    */
    public char[] returnPassword(char[] enc);

} // end class ReturnPassword
