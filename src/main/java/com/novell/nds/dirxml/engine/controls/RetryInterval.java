/*
 * Holds the integer control "dirxml.engine.retry-interval", whose default is 30, and converts it
 * to and from a GCValue of type 2. createGCValue publishes the current number with MIN_INTERVAL as
 * its lower bound. validateGCValue checks the name, the type and both bounds, and setFromGCValue
 * then stores the integer.
 */
package com.novell.nds.dirxml.engine.controls;

import com.novell.nds.dirxml.engine.gcv.GCIntegerValue;
import com.novell.nds.dirxml.engine.gcv.GCVException;
import com.novell.nds.dirxml.engine.gcv.GCValue;

/**
 * Retry interval.
 *
 */

class RetryInterval implements ControlValue
{
    private static final String NAME =
            "dirxml.engine.retry-interval";
    /**
     * This lower bound is set on the built GCValue and checked again by validateGCValue.
     */
    private static final int MIN_INTERVAL = 1;

    /**
     * Default of 30; getStringValue returns it as "30".
     */
    private int retryInterval = 30;

    public String getName()
    {
        return NAME;
    }

    public int getIntValue()
    {
        return retryInterval;
    }

    public String getStringValue()
    {
        return Integer.toString(retryInterval);
    }

    public GCValue createGCValue() throws GCVException
    {
        GCIntegerValue val = (GCIntegerValue)GCValue.construct
                (NAME, ControlValues.getMessageSource().
                getMessage("ecnm_rint", null), 2);    // integer type
        val.setDescription
                (ControlValues.getMessageSource().getMessage("ecds_rint", null));

        val.setDisplayNameRef("ecnm_rint");
        val.setDescriptionRef("ecds_rint");

        // Only the low bound is set; the number goes in as a decimal string, for example "30".
        val.setRangeLo(MIN_INTERVAL);
        val.setValue(Integer.toString(retryInterval));
        return val;
    }

    public boolean validateGCValue(GCValue value)
    {
        // The range must be exactly 1 to Integer.MAX_VALUE, so a value built with a different
        // range fails even when its number is valid.
        return value.getName().equals(NAME) &&
                value.getType() == 2 &&
                ((GCIntegerValue)value).getRangeLo() == MIN_INTERVAL &&
                ((GCIntegerValue)value).getRangeHi() == Integer.MAX_VALUE;
    }

    public void setFromGCValue(GCValue value)
    {
        // Stores the integer as it is, without comparing it to MIN_INTERVAL here.
        retryInterval = ((GCIntegerValue)value).getIntegerValue();
    }
}
