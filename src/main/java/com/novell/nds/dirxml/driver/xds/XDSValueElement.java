/*
 * Wraps a value element and adds nothing beyond the base wrapper.
 */
package com.novell.nds.dirxml.driver.xds;

import org.w3c.dom.Element;

/**
 * A &lt;value&gt; element.
 */
public class XDSValueElement extends XDSElement
{
   XDSValueElement(Element element)
   {
      super(element);
   }
}
