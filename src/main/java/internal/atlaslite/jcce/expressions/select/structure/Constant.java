/*
 * Holds a fixed string operand whose equality, hash and text form rest on its value.
 */
package internal.atlaslite.jcce.expressions.select.structure;

import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;

/**
 * A fixed value.
 */
public class Constant extends Operand {

	private final String value;

	public Constant(String value) {
		this.value = value;
	}

	@Override
	public Type getType() {
		return Type.CONSTANT;
	}

	public String getValue() {
		return value;
	}

	@Override
	public int hashCode() {
		// A constant adds no attribute names, so its value is what tells two constants apart here.
		return HashCodeUtil.hash(super.hashCode(), getValue());
	}

	@Override
	public boolean equals(Object o) {
		if (!super.equals(o)) {
			return false;
		}
		if (o instanceof Constant) {
			return StringUtil.areReferencesEqual(getValue(), ((Constant) o).getValue());
		}
		return false;
	}

	@Override
	public String toString() {
		// A null value prints as null inside the quotes.
		return '"' + getValue() + '"';
	}
}
