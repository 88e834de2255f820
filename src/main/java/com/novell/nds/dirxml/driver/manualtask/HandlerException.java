/*
 * Checked exception declared by CommandHandler.handle, built from just an error message.
 */
package com.novell.nds.dirxml.driver.manualtask;

public class HandlerException extends Exception
{
    public HandlerException(String errMsg)
    {
        super(errMsg);
    }
}
