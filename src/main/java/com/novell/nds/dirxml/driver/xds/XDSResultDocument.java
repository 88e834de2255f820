package com.novell.nds.dirxml.driver.xds;

/**
 * A result document (&lt;output&gt;) that a shim returns from init, start or execute.
 */
public class XDSResultDocument extends XDSDocument implements WriteableDocument
{
   public XDSResultDocument()
   {
      super("output");
   }
}
