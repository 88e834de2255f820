/*
 * Keeps the boolean engine control dirxml.engine.use-pending-association, which defaults to false,
 * and maps it to and from a GCBooleanValue. createGCValue exports the flag, and validateGCValue
 * checks that a supplied value has this name and type code 1. setFromGCValue copies the flag back,
 * relying on that check for its cast.
 */
package com.novell.nds.dirxml.engine.controls;

import com.novell.nds.dirxml.engine.gcv.GCBooleanValue;
import com.novell.nds.dirxml.engine.gcv.GCVException;
import com.novell.nds.dirxml.engine.gcv.GCValue;

class UsePendingAssoc implements ControlValue {
	public String getName() {
		return NAME;
	}
	
	public int getIntValue() {
		return usePendingAssoc?1:0;
	}

	public String getStringValue() {
		return usePendingAssoc?"true":"false";
	}

	public boolean getBooleanValue() {
		return usePendingAssoc;
	}

	public GCValue createGCValue() throws GCVException {
		GCBooleanValue value =
			(GCBooleanValue)GCValue.construct(	NAME,
							ControlValues.getMessageSource().getMessage("ecnm_pass",null),
							1);
		// The description text is resolved now, and its key is kept alongside it as a reference.
		value.setDescription(ControlValues.getMessageSource().getMessage("ecds_pass",null));
		value.setDisplayNameRef("ecnm_pass");
		value.setDescriptionRef("ecds_pass");
		value.setValue(getStringValue());
		return value;
	}

	public boolean validateGCValue(GCValue value) {
		// The same type code 1 is passed to construct in createGCValue.
		return value.getName().equals(NAME) && value.getType() == 1;
	}

	public void setFromGCValue(GCValue value) {
		// Overwrites the flag, so later calls to the getters report the imported value.
		usePendingAssoc = ((GCBooleanValue)value).getBooleanValue();
	}
	
	private final static String NAME = "dirxml.engine.use-pending-association";
	private boolean usePendingAssoc = false;
}
