package com.novell.nds.dirxml.driver.xds;

/**
 * A document could not be parsed or is not an XDS document of the expected kind.
 */
public class XDSParseException extends XDSException
{
   public XDSParseException(String message)
   {
      super(message);
   }
}
