package com.novell.nds.dirxml.engine.controls;

import com.novell.nds.dirxml.engine.gcv.GCBooleanValue;
import com.novell.nds.dirxml.engine.gcv.GCVException;
import com.novell.nds.dirxml.engine.gcv.GCValue;

/**
 * Control declaring whether or not to retrieve the application schema.
 */
class RetrieveApplicationSchema implements ControlValue
{
	private static final String NAME = "dirxml.engine.retrieve-application-schema"; 

	private boolean retrieveApplicationSchema;

	{
		// Defaults to true, so the application schema is retrieved unless a GC value turns it off.
		retrieveApplicationSchema = true;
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
		return retrieveApplicationSchema ? 1 : 0;
	}

	/**
	 * Get the value of this control as a String.
	 */
	public String getStringValue()
	{
		return retrieveApplicationSchema ? "true" : "false";
	}

	/**
	 * Returns the boolean value for this control.
	 * 
	 * @return The value of this control as a Boolean value.
	 */
	public boolean getBooleanValue()
	{
		return retrieveApplicationSchema;
	}

	public GCValue createGCValue() throws GCVException
	{
		// type 1 is the boolean GC value type
		GCBooleanValue value = (GCBooleanValue) GCValue
				.construct(
						NAME,
						ControlValues.getMessageSource().getMessage(
								"ecnm_rasc", null),
						1);
		value.setDescription(ControlValues.getMessageSource().getMessage(
				"ecds_rasc", null));
		value.setDisplayNameRef("ecnm_rasc");
		value.setDescriptionRef("ecds_rasc");
		// Seeds the GC value with the current setting as "true" or "false", so a new value mirrors
		// this control.
		value.setValue(getStringValue());
		return value;
	}

	public boolean validateGCValue(GCValue value)
	{
		return value.getName().equals(NAME)
				&& value.getType() == 1;
	}

	/**
	 * Expects a value accepted by validateGCValue; any non-boolean GC value fails the cast.
	 */
	public void setFromGCValue(GCValue value)
	{
		retrieveApplicationSchema = ((GCBooleanValue) value).getBooleanValue();
	}
}
