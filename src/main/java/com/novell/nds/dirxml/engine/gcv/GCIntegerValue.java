package com.novell.nds.dirxml.engine.gcv;

import com.novell.xml.xpath.XPathUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Defines the properties of a GCIntegerValue.
 */
public class GCIntegerValue extends GCValue
{
	/**
	 * Kept within rangeLo..rangeHi by the range setters.
	 */
	private int value;
	private int rangeLo;
	private int rangeHi;

	/** Creates an empty GCIntegerValue object.
	 *
	 * @param displayName The name to display on administration UI.
	 * @throws GCVArgumentException The display name has zero size.
	 */
	GCIntegerValue(String displayName) throws GCVArgumentException
	{
		super(displayName, TYPE_INTEGER);
		// The full int range is the default, so any int is accepted until a range is set.
		rangeLo = Integer.MIN_VALUE;
		rangeHi = Integer.MAX_VALUE;
		value = 0;
	}

	/**
	 * Create a GCIntegerValue object from a GCValue definition.<br>
	 * The <code>definition</code> contains common attributes handled by the
	 * GCValue
	 * @param displayName The name to display on administration UI.
	 * @param definition Contains the definition for this object.
	 * @throws GCVException The <code>displayName</code> has zero size or the
     * definition XML is not well formed.
	 */
	GCIntegerValue(String displayName, Element definition) throws GCVException
	{
		super(displayName, TYPE_INTEGER);
		rangeLo = Integer.MIN_VALUE;
		rangeHi = Integer.MAX_VALUE;
	    String str_rLo, str_rHi;
		Element val;

		// Ranges are applied before the value, so the value is checked against the loaded range.
		// Low is set before high: with range-lo 10 and range-hi 5, lo becomes 10, then setting hi
		// to 5 pulls lo down to 5.
		if((str_rLo = definition.getAttributeNS(null, "range-lo")).length() > 0)
			setRangeLo(str_rLo);
		if((str_rHi = definition.getAttributeNS(null, "range-hi")).length() > 0)
			setRangeHi(str_rHi);

		// Without a value element the value is 0 clamped into the range, for example 10 when
		// range-lo is 10.
		val = (Element)definition.getElementsByTagNameNS(null, "value").item(0);
		if (val != null)
			setValue(XPathUtil.getNodeValue(val));
		resetModified();
	}

    /**
     * @param strValue Value to be parsed.
	 * @throws GCValueParseException The value is not a valid integer.
     */
    public void parseValue(String strValue) throws GCVException
    {
		if (strValue == null || strValue.length() == 0)
			throw new GCValueParseException(GCVException.ERR_VALUE_NULL, this);
		try
		{
			int value = Integer.parseInt(strValue);
			// This exception is not a NumberFormatException, so it passes straight out of the try.
			if ((value < getRangeLo()) || (value > getRangeHi()))
				throw new GCValueParseException(GCVException.ERR_VALUE_OUT_OF_RANGE, this);
		}
		catch (NumberFormatException ex)
		{
			// Parsing failed. Find the first non-digit after an optional leading minus and report
			// its index, for example 2 for "12a4".
			int i = 0;
			if (strValue.charAt(i) == '-')
				i++;
			char c = '\0';
			for (;i < strValue.length(); i++)
			{
				c = strValue.charAt(i);
				if (c < '0' || c > '9')
					throw new GCValueParseException(GCVException.ERR_VALUE_INVALID_CHAR, i, this);
			}
			// Only digits remained, so the number lies beyond int, for example "99999999999". It
			// is reported like an out-of-range value, as is a lone "-".
			throw new GCValueParseException(GCVException.ERR_VALUE_OUT_OF_RANGE, this);
		}
    }

    /** Get the string representation of the value of this object.
     * <p>The string representation of the value of this object instance. Note: the value of the object
     * <b>not</b> it's definition. If you need to get the definition, use one of the other GCValue object calls.</p>
     * 
     * @return The value as a decimal string.
     * @see #getIntegerValue
     * @see #setValue
     */
    public String getValue()
    {
    	return Integer.toString(value);
    }

	/** Get the int value.
     * <p>Get the value associated with this instance (as an integer) and not the definition. </p>
     * @return The value of this object instance.
	 * @see #getValue
	 * @see #setValue
	 */
	public int getIntegerValue()
	{
		return value;
	}

	/** Set the int value for this object.
	 * <p>Set the value for this object instance (as an integer)  and not the definition.</p>
	 * <p><b>Note</b>: Only a value within the current range can be set.</p>
	 * @param strValue The new value of the object instance.
	 * @exception GCValueParseException Invalid value.
	 * @see #getValue
	 */
	public void setValue(String strValue) throws GCVException
	{
		parseValue(strValue);
		try
		{
			// Cannot fail here: parseValue has already accepted the same string.
			int newValue = Integer.parseInt(strValue);
			modified |= value != newValue;
			value = newValue;
		}
		// Already checked this.
		catch (NumberFormatException ex)
		{
		}
	}

    /** Get the low range test value.
     * @return The low test value for the range test.
	 * @see #setRangeLo
	 * @see #getRangeHi
	 * @see #setRangeHi
     */
    public int getRangeLo()
    {
		return rangeLo;
    }

    /** Set the low range test value.
	 * <p>If the new lo range value is higher than the current high range value then the high range value is set to be the new low range value.</p>
     * @param newRangeLo New value for range low.
	 * @see #getRangeLo
	 * @see #getRangeHi
	 * @see #setRangeHi
     */
    public void setRangeLo(int newRangeLo)
    {
		modified |= rangeLo != newRangeLo;
		rangeLo = newRangeLo;

		// bounds test
		if(rangeHi < rangeLo)
			rangeHi = rangeLo;

		// Raising the low bound drags hi and value up with it. Example: lo 0, hi 20, value 10;
		// setRangeLo(50) gives hi 50 and value 50.
		if(value < rangeLo)
			value = rangeLo;
    }

	/** Set the low range test value.
	 * @param newRangeLo New value for range low.
	 * @see #getRangeLo
	 * @see #getRangeHi
	 * @see #setRangeHi
	 */
	public void setRangeLo(String newRangeLo) throws GCVException
	{
		try
		{
			// A null or non-numeric string makes parseInt throw NumberFormatException, reported as
			// an argument exception.
			setRangeLo(Integer.parseInt(newRangeLo));
		}
		catch (NumberFormatException ex)
		{
			throw new GCVArgumentException(GCVException.ERR_BAD_RANGE_VALUE);
		}
	}

    /** Get the high range test value.
     * @return The high range test value.
	 * @see #setRangeHi
	 * @see #getRangeLo
	 * @see #setRangeLo
     */
    public int getRangeHi()
    {
		return rangeHi;
    }

    /** Set the high range test value.
	 * <p>If the new low range value is greater than the current high range value then the low range value is set to be the new high range value.</p>
     * @param newRangeHi New value for range high.
	 * @see #getRangeHi
	 * @see #getRangeLo
	 * @see #setRangeLo
     */
    public void setRangeHi(int newRangeHi)
    {
		modified |= rangeHi != newRangeHi;
		rangeHi = newRangeHi;

		// bounds test
		if(rangeLo > rangeHi)
			rangeLo = rangeHi;

		// Lowering the high bound drags lo and value down with it. Example: value 40;
		// setRangeHi(30) gives value 30.
		if(value > rangeHi)
			value = rangeHi;
    }

	/** Set the high range test value.
	 * @see #getRangeHi
	 * @see #getRangeLo
	 * @see #setRangeLo
	 */
	public void setRangeHi(String newRangeHi) throws GCVException
	{
		try
		{
			setRangeHi(Integer.parseInt(newRangeHi));
		}
		catch (NumberFormatException ex)
		{
			throw new GCVArgumentException(GCVException.ERR_BAD_RANGE_VALUE);
		}
	}

    /** Adds value type specific XML.
     *
     * @param definitionNode Parent node to append definition to.
     *
	 * @see GCValue#addTypeXml
     */
    void addTypeXml(Element definitionNode) throws GCVException
    {
		Document document = definitionNode.getOwnerDocument();

		// Range limits at the int bounds are the defaults and are left out.
		if(getRangeLo() != Integer.MIN_VALUE)
			definitionNode.setAttributeNS(null, "range-lo", Integer.toString(getRangeLo()));

		if(getRangeHi() != Integer.MAX_VALUE)
			definitionNode.setAttributeNS(null, "range-hi", Integer.toString(getRangeHi()));

		// The value element is always written, even when it is 0.
		Element valueElement = document.createElementNS(null, "value");
		valueElement.appendChild(document.createTextNode(getValue()));
		definitionNode.appendChild(valueElement);
    }
}
