/*
 * Holds the boolean control "dirxml.engine.xslt-bc-mode", on by default, and converts it to and
 * from a GCValue of type 1. The flag is rendered as 1 or 0 and as "true" or "false".
 * validateGCValue checks an incoming value's name and type, and setFromGCValue then stores its
 * flag.
 */
package com.novell.nds.dirxml.engine.controls;

import com.novell.nds.dirxml.engine.gcv.GCBooleanValue;
import com.novell.nds.dirxml.engine.gcv.GCVException;
import com.novell.nds.dirxml.engine.gcv.GCValue;

/**
 * Whether the XSLT broken (backward compatible) mode is used.
 *
 */

class XSLTBrokenMode implements ControlValue
{
    private static final String NAME =
            "dirxml.engine.xslt-bc-mode";

    /**
     * Starts true, so getIntValue gives 1 until setFromGCValue changes it.
     */
    private boolean brokenMode = true;

    public String getName()
    {
        return NAME;
    }

    public int getIntValue()
    {
        return brokenMode ? 1 : 0;
    }

    public String getStringValue()
    {
        return brokenMode ? "true" : "false";
    }

    public boolean getBooleanValue()
    {
        return brokenMode;
    }

    public GCValue createGCValue() throws GCVException
    {
        // The value text comes from getStringValue, so it is "true" or "false".
        GCBooleanValue val = (GCBooleanValue)GCValue.construct
                (NAME, ControlValues.getMessageSource().
                getMessage("ecnm_xbcm", null), 1);    // boolean type
        val.setDescription
                (ControlValues.getMessageSource().getMessage("ecds_xbcm", null));

        val.setDisplayNameRef("ecnm_xbcm");
        val.setDescriptionRef("ecds_xbcm");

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
        brokenMode = ((GCBooleanValue)value).getBooleanValue();
    }
}
