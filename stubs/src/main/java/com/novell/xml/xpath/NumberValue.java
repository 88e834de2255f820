// Stand-in for the maker's XML library: an XPath number value, with the XPath number()/string() rules.
package com.novell.xml.xpath;

import java.math.BigDecimal;

public class NumberValue extends ExpressionValue
{
	private double value;

	public NumberValue()
	{
	}

	public NumberValue(double value)
	{
		this.value = value;
	}

	public double getValue()
	{
		return value;
	}

	public void castFrom(Object o)
	{
		value = o instanceof Number ? ((Number) o).doubleValue()
			: o instanceof Boolean ? (((Boolean) o).booleanValue() ? 1 : 0)
			: convertToNumber(String.valueOf(o));
	}

	public boolean getBooleanValue()
	{
		return value != 0 && !Double.isNaN(value);
	}

	public String toString()
	{
		return getStringValue(value);
	}

	/** XPath number(): optional whitespace, optional minus, digits with an optional point; else NaN. */
	public static double convertToNumber(String s)
	{
		String t = s.trim();
		if (!t.matches("-?([0-9]+(\\.[0-9]*)?|\\.[0-9]+)"))
			return Double.NaN;
		return Double.parseDouble(t);
	}

	/** XPath string() of a number: integers without a fraction, no exponent. */
	public static String getStringValue(double d)
	{
		if (Double.isNaN(d))
			return "NaN";
		if (Double.isInfinite(d))
			return d > 0 ? "Infinity" : "-Infinity";
		if (d == 0)
			return "0";
		if (d == Math.rint(d) && Math.abs(d) < 1e15)
			return Long.toString((long) d);
		return new BigDecimal(Double.toString(d)).stripTrailingZeros().toPlainString();
	}
}
