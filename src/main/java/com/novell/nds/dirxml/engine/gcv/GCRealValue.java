/*
 * Holds a double value bounded by an inclusive range, parsing it from text, checking it against
 * the range and writing it back as text. The range setters keep lo no greater than hi and clamp
 * the stored value into the range. The XML constructor reads the range before the value, so the
 * value is checked against the range it was saved with.
 */
package com.novell.nds.dirxml.engine.gcv;

import com.novell.xml.xpath.NumberValue;
import com.novell.xml.xpath.XPathUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GCRealValue extends GCValue
{
	private double value;
	/**
	 * Plus and minus Double.MAX_VALUE mean unbounded, and addTypeXml leaves out any range
	 * attribute still equal to them.
	 */
	private double rangeLo = -Double.MAX_VALUE;
	private double rangeHi = Double.MAX_VALUE;

	GCRealValue(String name)
	throws GCVArgumentException
	{
		super(name, TYPE_REAL);
		value = 0.0;
	}

	/**
	 * Used to read a GCRealValue from xml.
	 */
	GCRealValue(String name, Element definition)
	throws GCVException
	{
		super(name, TYPE_REAL);

		// Read the range lo, if present
		String strRLo = definition.getAttributeNS(null, GCVDtd.ATTR_RANGE_LO);
		// The range is applied before the value: with range-lo 5 and no value element, the default
		// 0.0 is clamped up to 5.
		if (strRLo.length() > 0) 
			setRangeLo(strRLo);

		// Read the range high, if present
		String strRHi = definition.getAttributeNS(null, GCVDtd.ATTR_RANGE_HI);
		if (strRHi.length() > 0) 
			setRangeHi(strRHi);

		// Parse the contents as the value
		Element val = (Element) definition.getElementsByTagNameNS(null, GCVDtd.TAG_VALUE).item(0);
		if (val != null)
			setValue(XPathUtil.getNodeValue(val));
		
		resetModified();
	}

	public void parseValue(String value)
	throws GCVException
	{
		// Parse and validate the value string to be sure it is really a real value
		if (value == null || value.length() == 0)
			throw new GCValueParseException(GCVException.ERR_VALUE_NULL, this);

		double realValue = NumberValue.convertToNumber(value);
		// Text that fails to convert is rescanned only to choose the error: an optional leading
		// minus, then digits with at most one dot after a digit. For "1.2.3" the second dot fails
		// at index 3 and for "x1" the x fails at index 0; text ending in a dot is reported
		// incomplete, and anything else passing the scan is reported out of range.
		if (Double.isNaN(realValue))
		{
			int i = 0;
			if (value.charAt(i) == '-')
				i++;
			
			boolean hadDigit = false;
			boolean hadDot = false;
			for (; i < value.length(); i++) {
				char c = value.charAt(i);
				if (c == '.') {
					if (! hadDigit || hadDot)
						throw new GCValueParseException(GCVException.ERR_VALUE_INVALID_CHAR, i, this);
					hadDot = true;
				} else if (c >= '0' && c <= '9') {
					hadDigit = true;
				} else {
					throw new GCValueParseException(GCVException.ERR_VALUE_INVALID_CHAR, i, this);
				}
			}
			if (value.charAt(value.length()-1) == '.') {
				throw new GCValueParseException(GCVException.ERR_VALUE_INCOMPLETE, this);
			}
			throw new GCValueParseException(GCVException.ERR_VALUE_OUT_OF_RANGE, this);
		} else if (Double.isInfinite(realValue)) {
			// Infinite results count as out of range.
			throw new GCValueParseException(GCVException.ERR_VALUE_OUT_OF_RANGE, this);
		}

		// Reject values outside the range
		if (realValue < getRangeLo() || realValue > getRangeHi())
			throw new GCValueParseException(GCVException.ERR_VALUE_OUT_OF_RANGE, this);
		return;
	}

	public String getValue()
	{
		return NumberValue.getStringValue(value);
	}

	public void setValue(String strValue)
	throws GCVException
	{
		parseValue(strValue); // Just let the exceptions fall through

		// Convert the value to a double and set it
		double newValue = NumberValue.convertToNumber(strValue);
		// Modified turns on only when the numeric value changes, not merely the text.
		this.modified = this.modified || (this.value != newValue);
		this.value = newValue;
	}

	public double getRealValue()
	{
		return value;
	}

	public double getRangeLo()
	{
		return rangeLo;
	}

	public void setRangeLo(double rLo)
	throws GCVException
	{
		this.modified = this.modified || (this.rangeLo != rLo);
		this.rangeLo = rLo;
		// Raising lo past hi pulls hi up with it, and the value is clamped up: range [0, 10] with
		// value 5 and new lo 20 gives [20, 20] and value 20.
		if (rangeHi < rangeLo)
			rangeHi = rangeLo;
		if (value < rangeLo)
			value = rangeLo;
	}

	public void setRangeLo(String rLo)
	throws GCVException
	{
		double tempValue = NumberValue.convertToNumber(rLo);
		// Text that does not convert to a finite number is rejected before any state changes.
		if (Double.isNaN(tempValue) || Double.isInfinite(tempValue))
			throw new GCVArgumentException(GCVException.ERR_BAD_RANGE_VALUE);

		setRangeLo(tempValue);
	}

	public double getRangeHi()
	{
		return rangeHi;
	}

	public void setRangeHi(double rHi)
	throws GCVException
	{
		this.modified = this.modified || (this.rangeHi != rHi);
		this.rangeHi = rHi;
		// Lowering hi below lo pulls lo down and clamps the value: [0, 10] with value 8 and new hi
		// -5 gives [-5, -5] and value -5.
		if (rangeLo > rangeHi)
			rangeLo = rangeHi;
		if (value > rangeHi)
			value = rangeHi;
	}

	public void setRangeHi(String rHi)
	throws GCVException
	{
		double tempValue = NumberValue.convertToNumber(rHi);
		if (Double.isNaN(tempValue) || Double.isInfinite(tempValue))
			throw new GCVArgumentException(GCVException.ERR_BAD_RANGE_VALUE);

		setRangeHi(tempValue);
	}

	void addTypeXml(Element definition)
	throws GCVException
	{
		Document document = definition.getOwnerDocument();

		// Add the range lo if set
		if (getRangeLo() != -Double.MAX_VALUE)
			definition.setAttributeNS(null, GCVDtd.ATTR_RANGE_LO, NumberValue.getStringValue(getRangeLo()));

		// Add the range hi if set
		if (getRangeHi() != Double.MAX_VALUE)
			definition.setAttributeNS(null, GCVDtd.ATTR_RANGE_HI, NumberValue.getStringValue(getRangeHi()));

		// Add the value as a text node
		Element valueElement = document.createElementNS(null, GCVDtd.TAG_VALUE);
		// Unlike string values, the number text gets no xml:space attribute.
		valueElement.appendChild(document.createTextNode(getValue()));
		definition.appendChild(valueElement);
	}
}
