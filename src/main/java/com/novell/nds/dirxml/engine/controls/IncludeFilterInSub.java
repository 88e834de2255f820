/*
 * Holds one boolean engine control, off by default, and maps it to and from a GCBooleanValue named
 * NAME. createGCValue exports the current setting with localized labels. validateGCValue checks an
 * incoming value's name and type, and setFromGCValue copies its boolean into the field.
 */
package com.novell.nds.dirxml.engine.controls;

import com.novell.nds.dirxml.engine.gcv.GCBooleanValue;
import com.novell.nds.dirxml.engine.gcv.GCVException;
import com.novell.nds.dirxml.engine.gcv.GCValue;

class IncludeFilterInSub
	implements ControlValue
{
	private static final String NAME
							= "dirxml.engine.include-filter-in-sub";

	public String getName()
	{
		return NAME;
	}

	public int getIntValue()
	{
		return includeFilterInSub? 1 : 0;
	}

	public String getStringValue()
	{
		return includeFilterInSub ? "true" : "false";
	}

	public boolean getBooleanValue()
	{
		return includeFilterInSub;
	}

	public GCValue createGCValue() throws GCVException
	{
		// The cast relies on construct returning a GCBooleanValue for type code 1, the same code
		// validateGCValue accepts.
		GCBooleanValue value = (GCBooleanValue)
			GCValue.construct(	NAME,
								ControlValues.getMessageSource().getMessage(
									"ecnm_ifis",
									null),
								1);
		value.setDescription(
				ControlValues.getMessageSource().getMessage(
						"ecds_ifis",
						null));
		value.setDisplayNameRef("ecnm_ifis");
		value.setDescriptionRef("ecds_ifis");
		value.setValue(getStringValue());
		return value;
	}

	public boolean validateGCValue(GCValue value)
	{
		return value.getName().equals(NAME)
				&& value.getType() == 1;
	}

	public void setFromGCValue(GCValue value)
	{
		GCBooleanValue boolValue = (GCBooleanValue) value;
		// Throws ClassCastException if value is not a GCBooleanValue, since only the cast stands
		// between the argument and the field.
		includeFilterInSub = boolValue.getBooleanValue();
	}

	// Data members

	private boolean	includeFilterInSub = false;
}
