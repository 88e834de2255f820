/*
 * Keeps one boolean engine control, false by default, and converts it to and from a
 * GCBooleanValue: createGCValue exports the current value with localized text, validateGCValue
 * checks an incoming value's name and type code, and setFromGCValue reads it back.
 */
package com.novell.nds.dirxml.engine.controls;

import com.novell.nds.dirxml.engine.gcv.GCBooleanValue;
import com.novell.nds.dirxml.engine.gcv.GCVException;
import com.novell.nds.dirxml.engine.gcv.GCValue;

class AllowCPRSEventLoopback implements ControlValue
{
  public String getName()
  {
    return NAME;
  }

  public int getIntValue()
  {
    return allowCPRSEventLoopback ? 1 : 0;
  }

  public String getStringValue()
  {
    return allowCPRSEventLoopback ? "true" : "false";
  }

  public boolean getBooleanValue()
  {
    return allowCPRSEventLoopback;
  }

  public GCValue createGCValue()
    throws GCVException
  {
    // Display name and description come from the shared message source, and their keys are stored
    // too so the text can be resolved again.
    GCBooleanValue gc = (GCBooleanValue) GCValue.construct(NAME,
      ControlValues.getMessageSource().getMessage("ecnm_acel", null), 1);
    gc.setDescription(ControlValues.getMessageSource().getMessage("ecds_acel", null));
    gc.setDisplayNameRef("ecnm_acel");
    gc.setDescriptionRef("ecds_acel");
    gc.setValue(getStringValue());
    return gc;
  }

  public boolean validateGCValue(GCValue gc)
  {
    return ((gc.getName().equals(NAME)) &&
      (gc.getType() == 1));
  }

  public void setFromGCValue(GCValue gc)
  {
    allowCPRSEventLoopback = ((GCBooleanValue) gc).getBooleanValue();
  }

  private static final String NAME = "dirxml.engine.allow-cprs-event-loopback";

  private boolean allowCPRSEventLoopback = false;

}
