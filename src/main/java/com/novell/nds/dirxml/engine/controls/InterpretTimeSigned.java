/*
 * Holds one boolean engine control, on by default, and maps it to and from a GCBooleanValue named
 * NAME. createGCValue takes the display name and description from the ControlValues message source
 * and also stores their message keys as references. setFromGCValue reads a value back.
 */
package com.novell.nds.dirxml.engine.controls;

import com.novell.nds.dirxml.engine.gcv.GCBooleanValue;
import com.novell.nds.dirxml.engine.gcv.GCVException;
import com.novell.nds.dirxml.engine.gcv.GCValue;

class InterpretTimeSigned
	implements ControlValue
{
	private static final String NAME
							= "dirxml.engine.interpret-time-signed";

	public String getName()
	{
		return NAME;
	}

	public int getIntValue()
	{
		return interpretTimeSigned ? 1 : 0;
	}

	public String getStringValue()
	{
		return interpretTimeSigned ? "true" : "false";
	}

	public boolean getBooleanValue()
	{
		return interpretTimeSigned;
	}

	public GCValue createGCValue() throws GCVException
	{
		GCBooleanValue value = (GCBooleanValue)
			GCValue.construct(	NAME,
								ControlValues.getMessageSource().getMessage(
									"ecnm_itsi",
									null),
								1);
		value.setDescription(
					ControlValues.getMessageSource().getMessage(
							"ecds_itsi",
							null));
		value.setDisplayNameRef("ecnm_itsi");
		value.setDescriptionRef("ecds_itsi");
		// Seeds the value with the text "true" or "false" from getStringValue rather than with the
		// boolean itself.
		value.setValue(getStringValue());
		return value;
	}

	public boolean validateGCValue(GCValue value)
	{
		// Accepts only values that carry exactly this control's name and the type code 1 that
		// createGCValue passes to construct.
		return value.getName().equals(NAME)
				&& value.getType() == 1;
	}

	public void setFromGCValue(GCValue value)
	{
		GCBooleanValue boolValue = (GCBooleanValue) value;
		interpretTimeSigned = boolValue.getBooleanValue();
	}

	// Data members

	private boolean interpretTimeSigned = true;
}
