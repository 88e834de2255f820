/*
 * Wraps a partial-match pattern that is parsed once, at construction, into a
 * ParsedPartialMatchOperand, which then drives equality, hashing and the text form.
 */
package internal.atlaslite.jcce.expressions.select.structure;

import internal.atlaslite.jcce.expressions.select.ExpressionParseException;
import internal.atlaslite.jcce.expressions.select.ParsedPartialMatchOperand;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.ObjectUtil;

/**
 * A partial match pattern wrapped for evaluation.
 */
public class PartialMatchOperand extends Operand {

	private final ParsedPartialMatchOperand value;

	public PartialMatchOperand(String text) throws ExpressionParseException {
		// Parsing happens here, so a malformed pattern throws ExpressionParseException and no
		// instance is created.
		this.value = new ParsedPartialMatchOperand(text);
	}

	@Override
	public Type getType() {
		return Type.PARTIAL_MATCH;
	}

	public ParsedPartialMatchOperand getValue() {
		return value;
	}

	@Override
	public int hashCode() {
		// The inherited part carries only the PARTIAL_MATCH type, because this operand has no
		// attribute names, so the parsed value separates patterns.
		return HashCodeUtil.hash(super.hashCode(), getValue());
	}

	@Override
	public boolean equals(Object o) {
		if (!super.equals(o)) {
			return false;
		}
		if (o instanceof PartialMatchOperand) {
			return ObjectUtil.areReferencesEqual(getValue(), ((PartialMatchOperand) o).getValue());
		}
		return false;
	}

	@Override
	public String toString() {
		return '"' + this.value.toString() + '"';
	}
}
