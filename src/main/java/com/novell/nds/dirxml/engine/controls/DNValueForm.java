/*
 * Stores one boolean engine control, false by default, under the name qualified-dn-values and
 * converts it to and from a GCBooleanValue; validateGCValue checks name and type code before
 * setFromGCValue copies the boolean into the field.
 */
package com.novell.nds.dirxml.engine.controls;

import com.novell.nds.dirxml.engine.gcv.GCBooleanValue;
import com.novell.nds.dirxml.engine.gcv.GCVException;
import com.novell.nds.dirxml.engine.gcv.GCValue;

class DNValueForm implements ControlValue
{
  public String getName()
  {
    return NAME;
  }

  public int getIntValue()
  {
    return qualified ? 1 : 0;
  }

  public String getStringValue()
  {
    return qualified ? "true" : "false";
  }

  public boolean getBooleanValue()
  {
    return qualified;
  }

  public GCValue createGCValue()
    throws GCVException
  {
    GCBooleanValue gc =
      (GCBooleanValue) GCValue.construct(NAME, ControlValues.getMessageSource()
      .getMessage("ecnm_dnvf", null), 1);
    gc.setDescription(ControlValues.getMessageSource().getMessage("ecds_dnvf", null));
    gc.setDisplayNameRef("ecnm_dnvf");
    gc.setDescriptionRef("ecds_dnvf");
    // The value is set from getStringValue, so the default false is written as "false".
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
    // Overwrites the field directly; the cast fails if gc is not a GCBooleanValue.
    qualified = ((GCBooleanValue) gc).getBooleanValue();
  }

  private static final String NAME = "dirxml.engine.qualified-dn-values";

  private boolean qualified = false;

}
