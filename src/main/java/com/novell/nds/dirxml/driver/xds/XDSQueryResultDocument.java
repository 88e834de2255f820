package com.novell.nds.dirxml.driver.xds;

/**
 * The document (&lt;output&gt;) that a shim returns from query.
 */
public class XDSQueryResultDocument extends XDSDocument implements QueryResultDocument
{
   public XDSQueryResultDocument()
   {
      super("output");
   }
}
