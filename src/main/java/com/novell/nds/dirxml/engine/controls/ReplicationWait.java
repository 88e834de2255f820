/*
 * Holds the integer control "dirxml.engine.max-replication-wait", whose default is 180, and
 * converts it to and from a GCValue of type 2. createGCValue publishes the current number with
 * MIN_WAIT as its lower bound. validateGCValue accepts a value only when its name, type and both
 * bounds match, and setFromGCValue then stores its integer.
 */
package com.novell.nds.dirxml.engine.controls;

import com.novell.nds.dirxml.engine.gcv.GCIntegerValue;
import com.novell.nds.dirxml.engine.gcv.GCVException;
import com.novell.nds.dirxml.engine.gcv.GCValue;

/**
 * How long to wait for replication to complete.
 *
 */

class ReplicationWait implements ControlValue
{
    private static final String NAME =
            "dirxml.engine.max-replication-wait";
    /**
     * This lower bound is placed on the built GCValue, and validateGCValue requires it again.
     */
    private static final int MIN_WAIT = 1;

    /**
     * Default of 180; getStringValue renders it in decimal, as "180".
     */
    private int replicationWait = 180;

    public String getName()
    {
        return NAME;
    }

    public int getIntValue()
    {
        return replicationWait;
    }

    public String getStringValue()
    {
        return Integer.toString(replicationWait);
    }

    public GCValue createGCValue() throws GCVException
    {
        // Only the low bound is set here, and the number is passed in as its decimal string.
        GCIntegerValue val = (GCIntegerValue)GCValue.construct
                (NAME, ControlValues.getMessageSource().
                getMessage("ecnm_mrpw", null), 2);    // integer type
        val.setDescription
                (ControlValues.getMessageSource().getMessage("ecds_mrpw", null));

        val.setDisplayNameRef("ecnm_mrpw");
        val.setDescriptionRef("ecds_mrpw");

        val.setRangeLo(MIN_WAIT);
        val.setValue(Integer.toString(replicationWait));
        return val;
    }

    public boolean validateGCValue(GCValue value)
    {
        // The bounds must be exactly 1 and Integer.MAX_VALUE, so a value carrying any other range
        // is rejected even when its number is acceptable.
        return value.getName().equals(NAME) &&
                value.getType() == 2 &&
                ((GCIntegerValue)value).getRangeLo() == MIN_WAIT &&
                ((GCIntegerValue)value).getRangeHi() == Integer.MAX_VALUE;
    }

    public void setFromGCValue(GCValue value)
    {
        // Copies the integer as it is, with no comparison against MIN_WAIT here.
        replicationWait = ((GCIntegerValue)value).getIntegerValue();
    }
}
