package com.novell.nds.dirxml.remote;

/**
 * A password in character form must be able to be checked.<p>
 *
 * The character array in checkPassword can be modified and thus, overwritten
 * by the caller.
 * The implementation can return true indicating the password was proven valid.
 *
 * @see        CryptoException
 */
public interface CheckPassword {

    /**
    * @param pass Password to check.
    *
    * @return boolean True if password was proven valid.
    */
    public boolean checkPassword(char[] pass);

} // end class CheckPassword
