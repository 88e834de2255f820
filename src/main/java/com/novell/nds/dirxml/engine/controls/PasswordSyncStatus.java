/*
 * Keeps the boolean engine control dirxml.engine.pwd-sync-status, which defaults to true, and
 * moves it between this object and a GCBooleanValue. createGCValue exports the current flag with
 * its localized name and description. validateGCValue checks the name and type code 1, and
 * setFromGCValue reads the flag back in.
 */
package com.novell.nds.dirxml.engine.controls;

import com.novell.nds.dirxml.engine.gcv.GCBooleanValue;
import com.novell.nds.dirxml.engine.gcv.GCVException;
import com.novell.nds.dirxml.engine.gcv.GCValue;

class PasswordSyncStatus implements ControlValue {
	public String getName() {
		return NAME;
	}
	
	public int getIntValue() {
		// Maps the flag to 1 for true and 0 for false.
		return enablePasswordSyncStatus?1:0;
	}

	public String getStringValue() {
		return enablePasswordSyncStatus?"true":"false";
	}

	public boolean getBooleanValue() {
		return enablePasswordSyncStatus;
	}

	public GCValue createGCValue() throws GCVException {
		GCBooleanValue value =
			(GCBooleanValue)GCValue.construct(	NAME,
							ControlValues.getMessageSource().getMessage("ecnm_pss",null),
							1);
		value.setDescription(ControlValues.getMessageSource().getMessage("ecds_pss",null));
		value.setDisplayNameRef("ecnm_pss");
		value.setDescriptionRef("ecds_pss");
		// The stored text is the same "true" or "false" string that getStringValue returns.
		value.setValue(getStringValue());
		return value;
	}

	public boolean validateGCValue(GCValue value) {
		return value.getName().equals(NAME) && value.getType() == 1;
	}

	public void setFromGCValue(GCValue value) {
		// Expects a value already accepted by validateGCValue, because any other value type fails
		// the cast.
		enablePasswordSyncStatus = ((GCBooleanValue)value).getBooleanValue();
	}
	
	private final static String NAME = "dirxml.engine.pwd-sync-status";
	private boolean enablePasswordSyncStatus = true;
}
