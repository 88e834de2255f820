/*
 * Holds a boolean engine control that starts false and round-trips it through a GCBooleanValue:
 * createGCValue fills one with localized text and the current value, and setFromGCValue reads it
 * back after validateGCValue has matched name and type.
 */
package com.novell.nds.dirxml.engine.controls;

import com.novell.nds.dirxml.engine.gcv.GCBooleanValue;
import com.novell.nds.dirxml.engine.gcv.GCVException;
import com.novell.nds.dirxml.engine.gcv.GCValue;

class AllowEventLoopback implements ControlValue
{
  public String getName()
  {
    return NAME;
  }

  public int getIntValue()
  {
    return allowEventLoopback ? 1 : 0;
  }

  public String getStringValue()
  {
    return allowEventLoopback ? "true" : "false";
  }

  public boolean getBooleanValue()
  {
    return allowEventLoopback;
  }

  public GCValue createGCValue()
    throws GCVException
  {
    GCBooleanValue gc =
      (GCBooleanValue) GCValue.construct(NAME, ControlValues.getMessageSource()
      .getMessage("ecnm_ael", null), 1);
    gc.setDescription(ControlValues.getMessageSource().getMessage("ecds_ael", null));
    gc.setDisplayNameRef("ecnm_ael");
    gc.setDescriptionRef("ecds_ael");
    gc.setValue(getStringValue());
    return gc;
  }

  public boolean validateGCValue(GCValue gc)
  {
    // Type code 1 is the same code createGCValue passes to GCValue.construct; the boolean value
    // itself is not checked.
    return ((gc.getName().equals(NAME)) &&
      (gc.getType() == 1));
  }

  public void setFromGCValue(GCValue gc)
  {
    // The cast throws ClassCastException when gc is not a GCBooleanValue.
    allowEventLoopback = ((GCBooleanValue) gc).getBooleanValue();
  }

  private static final String NAME = "dirxml.engine.allow-event-loopback";

  private boolean allowEventLoopback = false;

}
