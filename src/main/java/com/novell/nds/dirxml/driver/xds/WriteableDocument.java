package com.novell.nds.dirxml.driver.xds;

/**
 * A document a shim builds and returns to the engine.
 */
public interface WriteableDocument
{
   public XDSSourceElement appendSourceElement();

   public XDSStatusElement appendStatusElement();
}
