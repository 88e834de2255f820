/*
 * Holds the integer engine control dirxml.engine.max-migrate-app-count and converts it to and from
 * a GCIntegerValue. createGCValue exports the current count with a lower bound of MIN_COUNT.
 * validateGCValue checks that a supplied value has the expected name, type and range.
 * setFromGCValue then copies its integer back into count.
 */
package com.novell.nds.dirxml.engine.controls;

import com.novell.nds.dirxml.engine.gcv.GCIntegerValue;
import com.novell.nds.dirxml.engine.gcv.GCVException;
import com.novell.nds.dirxml.engine.gcv.GCValue;

class MaxMigrateCount implements ControlValue {
	public String getName() {
		return NAME;
	}
	
	public int getIntValue() {
		return count;
	}

	public String getStringValue() {
		return Integer.toString(count);
	}

	public GCValue createGCValue() throws GCVException {
		GCIntegerValue value =
			(GCIntegerValue)GCValue.construct(	NAME,
							ControlValues.getMessageSource().getMessage("ecnm_mxappm",null),
							2);
		value.setDescription(ControlValues.getMessageSource().getMessage("ecds_mxappm",null));
		value.setDisplayNameRef("ecnm_mxappm");
		value.setDescriptionRef("ecds_mxappm");
		value.setRangeLo(MIN_COUNT);
		value.setValue(Integer.toString(count));
		return value;
	}

	public boolean validateGCValue(GCValue value) {
		// Accepts only a range of exactly MIN_COUNT through Integer.MAX_VALUE, so a value bounded
		// 1 to 100 is rejected.
		return value.getName().equals(NAME) &&
			value.getType() == 2 &&
			((GCIntegerValue)value).getRangeLo() == MIN_COUNT &&
			((GCIntegerValue)value).getRangeHi() == Integer.MAX_VALUE;
	}

	public void setFromGCValue(GCValue value) {
		// The cast is unchecked, so call validateGCValue first; a non-integer value throws
		// ClassCastException here.
		count = ((GCIntegerValue)value).getIntegerValue();
	}
	
	private final static String NAME = "dirxml.engine.max-migrate-app-count";
	private final static int MIN_COUNT = 1;
	
	/**
	 * Default of 50, kept until setFromGCValue replaces it.
	 */
	private int count = 50;
}
