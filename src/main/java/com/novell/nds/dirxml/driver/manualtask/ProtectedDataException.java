/*
 * A checked GeneralSecurityException subtype whose single constructor takes only a detail message.
 */
package com.novell.nds.dirxml.driver.manualtask;

import java.security.GeneralSecurityException;

public class ProtectedDataException extends GeneralSecurityException
{
    public ProtectedDataException(String s)
    {
        super(s);
    }
}
