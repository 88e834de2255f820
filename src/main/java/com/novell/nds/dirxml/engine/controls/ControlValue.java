package com.novell.nds.dirxml.engine.controls;

import com.novell.nds.dirxml.engine.gcv.GCVException;
import com.novell.nds.dirxml.engine.gcv.GCValue;

/**
 * One engine control value: its name, current value, and its form as a global configuration value.
 */
interface ControlValue
{
    public String getName();

    public int getIntValue();

    public String getStringValue();

    /** @return the control as a GCV holding its current value */
    public GCValue createGCValue() throws GCVException;

    /** @return whether the GCV read from the driver has this control's name, type and limits */
    public boolean validateGCValue(GCValue value);

    /** Take the value from a GCV that passed <code>validateGCValue</code>. */
    public void setFromGCValue(GCValue value);
}
