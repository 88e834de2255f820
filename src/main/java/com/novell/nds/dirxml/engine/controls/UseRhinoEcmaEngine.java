/*
 * Holds the boolean control "dirxml.engine.rhino-ecma-engine", which unlike most of its sibling
 * flags defaults to on, and converts it to and from a GCValue of type 1. The flag is rendered as 1
 * or 0 and as "true" or "false". validateGCValue checks an incoming value's name and type, and
 * setFromGCValue then copies its flag.
 */
package com.novell.nds.dirxml.engine.controls;

import com.novell.nds.dirxml.engine.gcv.GCBooleanValue;
import com.novell.nds.dirxml.engine.gcv.GCVException;
import com.novell.nds.dirxml.engine.gcv.GCValue;

/**
 * Enable Rhino ecma functionality.
 *
 */

class UseRhinoEcmaEngine implements ControlValue
{
    private static final String NAME =
            "dirxml.engine.rhino-ecma-engine";  

    /**
     * Starts true, so getStringValue yields "true" until setFromGCValue replaces it.
     */
    private boolean useRhinoEcmaEngine = true;

    public String getName()
    {
        return NAME;
    }

    public int getIntValue()
    {
        return useRhinoEcmaEngine ? 1 : 0;
    }

    public String getStringValue()
    {
        return useRhinoEcmaEngine ? "true" : "false";
    }

    public boolean getBooleanValue()
    {
        return useRhinoEcmaEngine;
    }

    public GCValue createGCValue() throws GCVException
    {
        // The value text comes from getStringValue, "true" or "false".
        GCBooleanValue val = (GCBooleanValue)GCValue.construct
                (NAME, ControlValues.getMessageSource().
                getMessage("ecnm_uree", null), 1);    // boolean type
        val.setDescription
                (ControlValues.getMessageSource().getMessage("ecds_uree", null));

        val.setDisplayNameRef("ecnm_uree");
        val.setDescriptionRef("ecds_uree");

        val.setValue(getStringValue());
        return val;
    }

    public boolean validateGCValue(GCValue value)
    {
        // The check covers only the name and the type code.
        return value.getName().equals(NAME) &&
                value.getType() == 1;
    }

    public void setFromGCValue(GCValue value)
    {
        // The cast throws ClassCastException for any value that is not a GCBooleanValue.
        this.useRhinoEcmaEngine = ((GCBooleanValue)value).getBooleanValue();
    }
}
