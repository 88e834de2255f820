package com.novell.nds.dirxml.driver.xds;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;

/**
 * A &lt;status&gt; element.
 */
public class XDSStatusElement extends XDSElement
{
   XDSStatusElement(Element element)
   {
      super(element);
   }

   public void setLevel(StatusLevel level)
   {
      setAttr("level", level.toString());
   }

   public void setType(StatusType type)
   {
      setAttr("type", (type == null) ? null : type.toString());
   }

   public void setEventID(String eventID)
   {
      setAttr("event-id", eventID);
   }

   /** Appends the description as text. */
   public void appendDescription(String description)
   {
      element.appendChild(element.getOwnerDocument().createTextNode(description));
   }

   /**
    * Appends &lt;parameters&gt; with an element per parameter (named by its tag)
    * holding its value, in the order of the tag names.
    */
   public void parametersAppend(Map params)
   {
      Element parameters = appendChild("parameters");
      XDSElement wrapper = new XDSElement(parameters);
      for (Iterator i = new TreeMap(params).values().iterator(); i.hasNext(); )
      {
         Parameter param = (Parameter) i.next();
         wrapper.appendChild(param.tagName(), String.valueOf(param));
      }
   }
}
