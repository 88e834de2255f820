/*
 * Stores the boolean engine control dirxml.engine.set-creators-name, which defaults to false, and
 * converts it to and from a GCBooleanValue. createGCValue builds the value from the current flag,
 * and validateGCValue checks its name and type code 1. setFromGCValue copies the flag back and
 * should follow a successful validation.
 */
package com.novell.nds.dirxml.engine.controls;

import com.novell.nds.dirxml.engine.gcv.GCBooleanValue;
import com.novell.nds.dirxml.engine.gcv.GCVException;
import com.novell.nds.dirxml.engine.gcv.GCValue;

class SetCreatorsName implements ControlValue {
	public String getName() {
		return NAME;
	}
	
	public int getIntValue() {
		// When setFromGCValue has read true, this returns 1 and getStringValue returns "true".
		return setCreatorsName?1:0;
	}

	public String getStringValue() {
		return setCreatorsName?"true":"false";
	}

	public boolean getBooleanValue() {
		return setCreatorsName;
	}

	public GCValue createGCValue() throws GCVException {
		GCBooleanValue value =
			(GCBooleanValue)GCValue.construct(	NAME,
							ControlValues.getMessageSource().getMessage("ecnm_scrnm",null),
							1);
		value.setDescription(ControlValues.getMessageSource().getMessage("ecds_scrnm",null));
		value.setDisplayNameRef("ecnm_scrnm");
		value.setDescriptionRef("ecds_scrnm");
		value.setValue(getStringValue());
		return value;
	}

	public boolean validateGCValue(GCValue value) {
		// Only the name and type are checked, because either flag value is acceptable.
		return value.getName().equals(NAME) && value.getType() == 1;
	}

	public void setFromGCValue(GCValue value) {
		setCreatorsName = ((GCBooleanValue)value).getBooleanValue();
	}
	
	private final static String NAME = "dirxml.engine.set-creators-name";
	private boolean setCreatorsName = false;
}
