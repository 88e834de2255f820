/*
 * Holds the string control "dirxml.engine.reg-ex-escape-chars", whose default is "$", and converts
 * it to and from a GCValue of type 0. createGCValue builds a localized value from the current
 * pattern. validateGCValue checks an incoming value's name and type, and setFromGCValue then
 * replaces the stored string.
 */
package com.novell.nds.dirxml.engine.controls;

import com.novell.nds.dirxml.engine.gcv.GCStringValue;
import com.novell.nds.dirxml.engine.gcv.GCVException;
import com.novell.nds.dirxml.engine.gcv.GCValue;

/**
 * Characters to escape in regular expressions.
 *
 */

class RegExEscapeChars implements ControlValue
{
    private static final String NAME = "dirxml.engine.reg-ex-escape-chars";

    /**
     * Starts as "$" and is replaced whole by setFromGCValue; getStringValue hands it back
     * unchanged.
     */
    private String escapePattern = "$";

    public String getName()
    {
        return NAME;
    }

    /**
     * A string control has no numeric form, so this returns 0 whatever the pattern holds.
     */
    public int getIntValue()
    {
        return 0;
    }

    public String getStringValue()
    {
        return escapePattern;
    }

    public boolean getBooleanValue()
    {
        return false;
    }



    /**
     * The display name and description text are looked up in the message source, and the same keys
     * are also stored as references on the value.
     */
    public GCValue createGCValue() throws GCVException
    {
        GCStringValue val = (GCStringValue)GCValue.construct
                (NAME, ControlValues.getMessageSource().
                getMessage("ecnm_reecn", null), 0);    // string type
        val.setDescription
                (ControlValues.getMessageSource().getMessage("ecds_reecd", null));

        val.setDisplayNameRef("ecnm_reecn");
        val.setDescriptionRef("ecds_reecd");

        val.setValue(getStringValue());
        return val;
    }

    /**
     * Only the name and the type code are compared; the string content is accepted whatever it is.
     */
    public boolean validateGCValue(GCValue value)
    {
        return value.getName().equals(NAME) &&
                value.getType() == 0;
    }

    /**
     * The cast throws ClassCastException for any value that is not a GCStringValue.
     */
    public void setFromGCValue(GCValue value)
    {
        escapePattern = ((GCStringValue)value).getValue();
    }
}
