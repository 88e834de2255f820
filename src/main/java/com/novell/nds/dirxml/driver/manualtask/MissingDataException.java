/*
 * A HandlerException subtype whose only constructor hands its message to the superclass.
 */
package com.novell.nds.dirxml.driver.manualtask;

public class MissingDataException extends HandlerException
{
    public MissingDataException(String s)
    {
        super(s);
    }
}
