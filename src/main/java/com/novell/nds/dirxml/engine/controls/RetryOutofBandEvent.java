/*
 * Holds the boolean control "dirxml.engine.retry-outofband-event", off by default, and converts it
 * to and from a GCValue of type 1. The flag is rendered as 1 or 0 and as "true" or "false".
 * validateGCValue checks an incoming value's name and type, and setFromGCValue then takes its
 * flag.
 */
package com.novell.nds.dirxml.engine.controls;

import com.novell.nds.dirxml.engine.gcv.GCBooleanValue;
import com.novell.nds.dirxml.engine.gcv.GCVException;
import com.novell.nds.dirxml.engine.gcv.GCValue;

/**
 * Whether out-of-band events are retried.
 *
 */

class RetryOutofBandEvent implements ControlValue
{
    private static final String NAME = "dirxml.engine.retry-outofband-event";

    private boolean retryOutofBandEvent = false;

    public String getName()
    {
        return NAME;
    }

    public int getIntValue()
    {
        // Maps the flag to a number: true gives 1 and false gives 0.
        return retryOutofBandEvent ? 1 : 0;
    }

    public String getStringValue()
    {
        return retryOutofBandEvent ? "true" : "false";
    }

    public boolean getBooleanValue()
    {
        return retryOutofBandEvent;
    }

    public GCValue createGCValue() throws GCVException
    {
        // The flag reaches the value through getStringValue, so the GCValue receives the text
        // "true" or "false".
        GCBooleanValue val = (GCBooleanValue)GCValue.construct
                (NAME, ControlValues.getMessageSource().
                getMessage("ecnm_robe", null), 1);    // boolean type
        val.setDescription
                (ControlValues.getMessageSource().getMessage("ecds_robe", null));

        val.setDisplayNameRef("ecnm_robe");
        val.setDescriptionRef("ecds_robe");

        val.setValue(getStringValue());
        return val;
    }

    public boolean validateGCValue(GCValue value)
    {
        // Only the name and the type code are compared.
        return value.getName().equals(NAME) &&
                value.getType() == 1;
    }

    public void setFromGCValue(GCValue value)
    {
        // The cast throws ClassCastException for any value that is not a GCBooleanValue.
        retryOutofBandEvent = ((GCBooleanValue)value).getBooleanValue();
    }
}
