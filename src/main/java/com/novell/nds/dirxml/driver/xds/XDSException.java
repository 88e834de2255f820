package com.novell.nds.dirxml.driver.xds;

/**
 * A document or parameter does not meet what the XDS classes expect of it.
 */
public class XDSException extends Exception
{
   public XDSException(String message)
   {
      super(message);
   }
}
