package com.novell.nds.dirxml.engine.controls;

import com.novell.nds.dirxml.engine.gcv.GCBooleanValue;
import com.novell.nds.dirxml.engine.gcv.GCVException;
import com.novell.nds.dirxml.engine.gcv.GCValue;

/**
 * Control which specifies whether or not to remove a manual association on
 * migrate.
 */
class RemoveManualMigrateAssoc implements ControlValue
{
	private static final String NAME = "dirxml.engine.remove-manual-migrate-assoc"; 

	private boolean removeManualMigrateAssoc;

	{
		// Defaults to true, so a manual association is removed on migrate unless a GC value sets
		// it otherwise.
		removeManualMigrateAssoc = true;
	}

	/**
	 * Get name of this control.
	 */
	public String getName()
	{
		return NAME;
	}

	/**
	 * Get the value of this control as an integer.
	 */
	public int getIntValue()
	{
		return removeManualMigrateAssoc ? 1 : 0;
	}

	/**
	 * Get the value of this control as a String.
	 */
	public String getStringValue()
	{
		return removeManualMigrateAssoc ? "true" : "false";
	}

	/**
	 * Returns the boolean value for this control.
	 * 
	 * @return The value of this control as a Boolean value.
	 */
	public boolean getBooleanValue()
	{
		return removeManualMigrateAssoc;
	}

	public GCValue createGCValue() throws GCVException
	{
		// type 1 is the boolean GC value type
		GCBooleanValue value = (GCBooleanValue) GCValue
				.construct(
						NAME,
						ControlValues.getMessageSource().getMessage(
								"ecnm_rmma", null),
						1);
		value.setDescription(ControlValues.getMessageSource().getMessage(
				"ecds_rmma", null));
		value.setDisplayNameRef("ecnm_rmma");
		value.setDescriptionRef("ecds_rmma");
		value.setValue(getStringValue());
		return value;
	}

	/**
	 * Both the name and type 1 must match; a boolean value under another control's name is
	 * rejected.
	 */
	public boolean validateGCValue(GCValue value)
	{
		return value.getName().equals(NAME)
				&& value.getType() == 1;
	}

	/**
	 * Casts without checking, so call validateGCValue first: a value of another type throws
	 * ClassCastException here.
	 */
	public void setFromGCValue(GCValue value)
	{
		removeManualMigrateAssoc = ((GCBooleanValue) value).getBooleanValue();
	}
}
