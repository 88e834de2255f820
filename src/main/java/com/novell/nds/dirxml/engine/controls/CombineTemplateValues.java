/*
 * Wraps one boolean engine control, true by default, and moves it in and out of a GCBooleanValue:
 * createGCValue exports it with localized text, and setFromGCValue imports a value that
 * validateGCValue has matched by name and type code.
 */
package com.novell.nds.dirxml.engine.controls;

import com.novell.nds.dirxml.engine.gcv.GCBooleanValue;
import com.novell.nds.dirxml.engine.gcv.GCVException;
import com.novell.nds.dirxml.engine.gcv.GCValue;

class CombineTemplateValues implements ControlValue
{
  public String getName()
  {
    return NAME;
  }

  public int getIntValue()
  {
    // With the default true this returns 1, and getStringValue likewise gives "true".
    return combineTemplateValues ? 1 : 0;
  }

  public String getStringValue()
  {
    return combineTemplateValues ? "true" : "false";
  }

  public boolean getBooleanValue()
  {
    return combineTemplateValues;
  }

  public GCValue createGCValue()
    throws GCVException
  {
    GCBooleanValue gc =
      (GCBooleanValue) GCValue.construct(NAME, ControlValues.getMessageSource()
      .getMessage("ecnm_ctv", null), 1);
    gc.setDescription(ControlValues.getMessageSource().getMessage("ecds_ctv", null));
    gc.setDisplayNameRef("ecnm_ctv");
    gc.setDescriptionRef("ecds_ctv");
    // The boolean is set in its string form, "true" or "false", taken from getStringValue.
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
    combineTemplateValues = ((GCBooleanValue) gc).getBooleanValue();
  }

  private static final String NAME = "dirxml.engine.combine-template-values";

  private boolean combineTemplateValues = true;
}
