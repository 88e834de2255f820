/*
 * Wraps the boolean engine control dirxml.engine.qualified-rename-values, which defaults to false,
 * as a GCBooleanValue. createGCValue exports the flag with its localized display name and
 * description. validateGCValue accepts only this name with type code 1, and setFromGCValue reads
 * the flag back.
 */
package com.novell.nds.dirxml.engine.controls;

import com.novell.nds.dirxml.engine.gcv.GCBooleanValue;
import com.novell.nds.dirxml.engine.gcv.GCVException;
import com.novell.nds.dirxml.engine.gcv.GCValue;

class RenameNewNameForm implements ControlValue {
	public String getName() {
		return NAME;
	}
	
	public int getIntValue() {
		return (qualified?1:0);
	}

	public String getStringValue() {
		return (qualified?"true":"false");
	}

	public boolean getBooleanValue() {
		return qualified;
	}

	public GCValue createGCValue() throws GCVException {
		GCBooleanValue value =
			(GCBooleanValue)GCValue.construct(	NAME,
							ControlValues.getMessageSource().getMessage("ecnm_refm",null),
							1);
		// The value stores both the text resolved from each message key and the key itself.
		value.setDescription(ControlValues.getMessageSource().getMessage("ecds_refm",null));
		value.setDisplayNameRef("ecnm_refm");
		value.setDescriptionRef("ecds_refm");
		value.setValue(getStringValue());
		return value;
	}

	public boolean validateGCValue(GCValue value) {
		return value.getName().equals(NAME) && value.getType() == 1;
	}

	public void setFromGCValue(GCValue value) {
		// Assumes validateGCValue has passed; a non-boolean value fails the cast.
		qualified = ((GCBooleanValue)value).getBooleanValue();
	}
	
	private final static String NAME = "dirxml.engine.qualified-rename-values";
	private boolean qualified = false;
}
