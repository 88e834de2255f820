/*
 * Holds one boolean engine control, true by default, and moves it between the field and a
 * GCBooleanValue named NAME. createGCValue builds a labelled value holding the current setting.
 * validateGCValue screens an incoming value by name and type before setFromGCValue copies its
 * boolean back.
 */
package com.novell.nds.dirxml.engine.controls;

import com.novell.nds.dirxml.engine.gcv.GCBooleanValue;
import com.novell.nds.dirxml.engine.gcv.GCVException;
import com.novell.nds.dirxml.engine.gcv.GCValue;

class OptimizeModifyonMerge
	implements ControlValue
{
	private static final String NAME
							= "dirxml.engine.optimize-modify-merge";

	public String getName()
	{
		return NAME;
	}

	public int getIntValue()
	{
		return optimizeModifyonMerge ? 1 : 0;
	}

	public String getStringValue()
	{
		return optimizeModifyonMerge ? "true" : "false";
	}

	public boolean getBooleanValue()
	{
		return optimizeModifyonMerge;
	}

	public GCValue createGCValue() throws GCVException
	{
		GCBooleanValue value = (GCBooleanValue)
			GCValue.construct(	NAME,
								ControlValues.getMessageSource().getMessage(
									"ecnm_omom",
									null),
								1);
		value.setDescription(
					ControlValues.getMessageSource().getMessage(
							"ecds_omom",
							null));
		value.setDisplayNameRef("ecnm_omom");
		value.setDescriptionRef("ecds_omom");
		// The setting goes in as the string "true" or "false", so a default instance exports
		// "true".
		value.setValue(getStringValue());
		return value;
	}

	public boolean validateGCValue(GCValue value)
	{
		// Checks the name and the numeric type only, not the object's class; the cast in
		// setFromGCValue still assumes a GCBooleanValue.
		return value.getName().equals(NAME)
				&& value.getType() == 1;
	}

	public void setFromGCValue(GCValue value)
	{
		GCBooleanValue boolValue = (GCBooleanValue) value;
		optimizeModifyonMerge = boolValue.getBooleanValue();
	}

	// Data members

	private boolean optimizeModifyonMerge = true;
}
