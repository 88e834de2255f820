package com.novell.nds.dirxml.driver.xds;

import com.novell.nds.dirxml.driver.XmlDocument;

import java.util.List;

import org.w3c.dom.Element;

/**
 * The engine's answer (&lt;output&gt;) to a command document.
 */
public class XDSCommandResultDocument extends XDSDocument
{
   public XDSCommandResultDocument(XmlDocument xml) throws XDSParseException
   {
      super(xml, "output");
   }

   /**
    * The most severe level of the statuses with this event ID (of all statuses if the
    * ID is null); SUCCESS if there are none.
    */
   public StatusLevel mostSevereStatusLevel(String eventID)
   {
      StatusLevel result = StatusLevel.SUCCESS;
      List statuses = XDSElement.childElements(body, "status");
      for (int i = 0; i < statuses.size(); i++)
      {
         Element status = (Element) statuses.get(i);
         if (eventID == null || eventID.equals(status.getAttributeNS(null, "event-id")))
         {
            StatusLevel level = StatusLevel.forName(status.getAttributeNS(null, "level"));
            if (level != null && level.severity > result.severity)
            {
               result = level;
            }
         }
      }
      return result;
   }
}
