/*
 * Keeps one boolean engine control that defaults to true and exchanges it with a GCBooleanValue;
 * createGCValue writes the name, localized text and current value, and setFromGCValue reads the
 * boolean back after validateGCValue has matched name and type.
 */
package com.novell.nds.dirxml.engine.controls;

import com.novell.nds.dirxml.engine.gcv.GCBooleanValue;
import com.novell.nds.dirxml.engine.gcv.GCVException;
import com.novell.nds.dirxml.engine.gcv.GCValue;

class IgnoreEntitlementChanges implements ControlValue
{
  public String getName()
  {
    return NAME;
  }

  public int getIntValue()
  {
    return ignoreEntitlementChange ? 1 : 0;
  }

  public String getStringValue()
  {
    return ignoreEntitlementChange ? "true" : "false";
  }

  public boolean getBooleanValue()
  {
    return ignoreEntitlementChange;
  }

  public GCValue createGCValue()
    throws GCVException
  {
    // Display text is looked up through the shared message source, and the same keys are kept as
    // references for later lookup.
    GCBooleanValue gc = (GCBooleanValue) GCValue.construct(NAME,
      ControlValues.getMessageSource().getMessage("ecnm_ierc", null), 1);
    gc.setDescription(ControlValues.getMessageSource().getMessage("ecds_ierc", null));
    gc.setDisplayNameRef("ecnm_ierc");
    gc.setDescriptionRef("ecds_ierc");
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
    // The cast throws if gc is not a GCBooleanValue.
    ignoreEntitlementChange = ((GCBooleanValue) gc).getBooleanValue();
  }

  private static final String NAME = "dirxml.engine.ignore-entitlement-change";

  private boolean ignoreEntitlementChange = true;

}
