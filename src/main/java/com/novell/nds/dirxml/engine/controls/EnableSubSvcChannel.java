/*
 * Represents one boolean engine control, off by default, as a GCBooleanValue: createGCValue builds
 * the localized definition holding the current value, and setFromGCValue takes the boolean back
 * once validateGCValue has matched name and type code.
 */
package com.novell.nds.dirxml.engine.controls;

import com.novell.nds.dirxml.engine.gcv.GCBooleanValue;
import com.novell.nds.dirxml.engine.gcv.GCVException;
import com.novell.nds.dirxml.engine.gcv.GCValue;

class EnableSubSvcChannel implements ControlValue
{
  public String getName()
  {
    return NAME;
  }

  public int getIntValue()
  {
    // Encodes the flag as 1 for true and 0 for false.
    return enableSubSvcChannel ? 1 : 0;
  }

  public String getStringValue()
  {
    return enableSubSvcChannel ? "true" : "false";
  }

  public boolean getBooleanValue()
  {
    return enableSubSvcChannel;
  }

  public GCValue createGCValue()
    throws GCVException
  {
    GCBooleanValue gc = (GCBooleanValue) GCValue.construct(NAME,
      ControlValues.getMessageSource().getMessage("ecnm_essc", null), 1);
    gc.setDescription(ControlValues.getMessageSource().getMessage("ecds_essc", null));
    gc.setDisplayNameRef("ecnm_essc");
    gc.setDescriptionRef("ecds_essc");
    gc.setValue(getStringValue());
    return gc;
  }

  public boolean validateGCValue(GCValue gc)
  {
    // Only the name and type code 1, the code used in createGCValue, are compared.
    return ((gc.getName().equals(NAME)) &&
      (gc.getType() == 1));
  }

  public void setFromGCValue(GCValue gc)
  {
    enableSubSvcChannel = ((GCBooleanValue) gc).getBooleanValue();
  }

  private static final String NAME = "dirxml.engine.enable-subsvc-channel";

  private boolean enableSubSvcChannel = false;

}
