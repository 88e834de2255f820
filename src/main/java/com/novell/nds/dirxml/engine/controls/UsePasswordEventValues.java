/*
 * Holds the boolean engine control dirxml.engine.use-password-event-values, which defaults to
 * false, as a GCBooleanValue. createGCValue exports the current flag with its localized text and
 * message keys. validateGCValue accepts a value only when its name and type code 1 match, and
 * setFromGCValue then imports the flag.
 */
package com.novell.nds.dirxml.engine.controls;

import com.novell.nds.dirxml.engine.gcv.GCBooleanValue;
import com.novell.nds.dirxml.engine.gcv.GCVException;
import com.novell.nds.dirxml.engine.gcv.GCValue;

class UsePasswordEventValues implements ControlValue {
	public String getName() {
		return NAME;
	}
	
	public int getIntValue() {
		// 1 for true and 0 for false, matching the other boolean controls.
		return usePasswordEventValues?1:0;
	}

	public String getStringValue() {
		return usePasswordEventValues?"true":"false";
	}

	public boolean getBooleanValue() {
		return usePasswordEventValues;
	}

	public GCValue createGCValue() throws GCVException {
		GCBooleanValue value =
			(GCBooleanValue)GCValue.construct(	NAME,
							ControlValues.getMessageSource().getMessage("ecnm_pevvl",null),
							1);
		value.setDescription(ControlValues.getMessageSource().getMessage("ecds_pevvl",null));
		value.setDisplayNameRef("ecnm_pevvl");
		value.setDescriptionRef("ecds_pevvl");
		// Sets the initial value from the flag's current "true" or "false" text.
		value.setValue(getStringValue());
		return value;
	}

	public boolean validateGCValue(GCValue value) {
		return value.getName().equals(NAME) && value.getType() == 1;
	}

	public void setFromGCValue(GCValue value) {
		// A value that failed validation can throw ClassCastException here.
		usePasswordEventValues = ((GCBooleanValue)value).getBooleanValue();
	}
	
	private final static String NAME = "dirxml.engine.use-password-event-values";
	private boolean usePasswordEventValues = false;
}
