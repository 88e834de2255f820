/*
 * Holds an integer engine control, 60 by default, and carries it through a GCIntegerValue declared
 * with the range MIN_COUNT to MAX_COUNT. createGCValue writes the bounds and the current value,
 * validateGCValue accepts a value only when name, type code 2 and both bounds match, and
 * setFromGCValue then copies the integer in.
 */
package com.novell.nds.dirxml.engine.controls;

import com.novell.nds.dirxml.engine.gcv.GCIntegerValue;
import com.novell.nds.dirxml.engine.gcv.GCVException;
import com.novell.nds.dirxml.engine.gcv.GCValue;

class MaxDriverShutdownTimeout implements ControlValue
{
  public String getName()
  {
    return NAME;
  }

  public int getIntValue()
  {
    return count;
  }

  public String getStringValue()
  {
    return Integer.toString(count);
  }

  public GCValue createGCValue()
    throws GCVException
  {
    GCIntegerValue gc = (GCIntegerValue) GCValue.construct(NAME,
      ControlValues.getMessageSource().getMessage("ecnm_mdst", null), 2);
    gc.setDescription(ControlValues.getMessageSource().getMessage("ecds_mdst", null));
    gc.setDisplayNameRef("ecnm_mdst");
    gc.setDescriptionRef("ecds_mdst");
    gc.setRangeLo(MIN_COUNT);
    gc.setRangeHi(MAX_COUNT);
    // The count is written as decimal text, so the default gives "60".
    gc.setValue(Integer.toString(count));
    return gc;
  }

  public boolean validateGCValue(GCValue gc)
  {
    return ((gc.getName().equals(NAME)) &&
      (gc.getType() == 2) &&
      (((GCIntegerValue) gc).getRangeLo() == MIN_COUNT) &&
      (((GCIntegerValue) gc).getRangeHi() == MAX_COUNT));
  }

  public void setFromGCValue(GCValue gc)
  {
    // Takes the integer as read, without comparing it to MIN_COUNT or MAX_COUNT here.
    count = ((GCIntegerValue) gc).getIntegerValue();
  }

  private static final String NAME = "dirxml.engine.max-driver-shutdown-timeout";
  private static final int MIN_COUNT = 5;
  private static final int MAX_COUNT = 3600;

  private int count = 60;
}
