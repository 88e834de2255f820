package com.novell.nds.dirxml.engine.rules.util;

/**
 * Thrown when a filter or rule document of an older format cannot be upgraded. Carries the
 * failure that stopped the upgrade as its cause and message.
 */
public class UpgradeException extends Exception
{
    public UpgradeException(Throwable cause)
    {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }
}
