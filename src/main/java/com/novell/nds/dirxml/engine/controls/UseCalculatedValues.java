/*
 * Holds the boolean control "dirxml.engine.use-calculated-values", off by default, and converts it
 * to and from a GCValue of type 1. The flag is rendered as 1 or 0 and as "true" or "false".
 * validateGCValue checks an incoming value's name and type, and setFromGCValue then copies its
 * flag.
 */
package com.novell.nds.dirxml.engine.controls;

import com.novell.nds.dirxml.engine.gcv.GCBooleanValue;
import com.novell.nds.dirxml.engine.gcv.GCVException;
import com.novell.nds.dirxml.engine.gcv.GCValue;

/**
 * Whether calculated values are used.
 *
 */

class UseCalculatedValues implements ControlValue
{
    private static final String NAME =
            "dirxml.engine.use-calculated-values";

    private boolean useCalculatedValues = false;

    public String getName()
    {
        return NAME;
    }

    public int getIntValue()
    {
        // Numeric form of the flag: 1 when set and 0 when clear.
        return useCalculatedValues ? 1 : 0;
    }

    public String getStringValue()
    {
        return useCalculatedValues ? "true" : "false";
    }

    public boolean getBooleanValue()
    {
        return useCalculatedValues;
    }

    public GCValue createGCValue() throws GCVException
    {
        // The current flag is passed in as the string from getStringValue, "true" or "false".
        GCBooleanValue val = (GCBooleanValue)GCValue.construct
                (NAME, ControlValues.getMessageSource().
                getMessage("ecnm_cavl", null), 1);    // boolean type
        val.setDescription
                (ControlValues.getMessageSource().getMessage("ecds_cavl", null));

        val.setDisplayNameRef("ecnm_cavl");
        val.setDescriptionRef("ecds_cavl");

        val.setValue(getStringValue());
        return val;
    }

    public boolean validateGCValue(GCValue value)
    {
        // Only the name and the type code are checked.
        return value.getName().equals(NAME) &&
                value.getType() == 1;
    }

    public void setFromGCValue(GCValue value)
    {
        // The cast throws ClassCastException for any value that is not a GCBooleanValue.
        useCalculatedValues = ((GCBooleanValue)value).getBooleanValue();
    }
}
