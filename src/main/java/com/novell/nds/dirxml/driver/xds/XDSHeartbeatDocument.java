package com.novell.nds.dirxml.driver.xds;

/**
 * A heartbeat: an &lt;input&gt; document holding a success status of type heartbeat.
 */
public class XDSHeartbeatDocument extends XDSDocument
{
   public XDSHeartbeatDocument()
   {
      super("input");
      XDSStatusElement status = appendStatusElement();
      status.setLevel(StatusLevel.SUCCESS);
      status.setAttr("type", "heartbeat");
   }
}
