package com.novell.nds.dirxml.driver.xds;

/**
 * A command document (&lt;input&gt;) that a publisher sends to the engine.
 */
public class XDSCommandDocument extends XDSDocument implements WriteableDocument
{
   public XDSCommandDocument()
   {
      super("input");
   }

   public XDSModifyElement appendModifyElement()
   {
      return new XDSModifyElement(new XDSElement(body).appendChild("modify"));
   }
}
