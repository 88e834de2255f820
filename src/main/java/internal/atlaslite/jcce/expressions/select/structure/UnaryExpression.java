/*
 * Applies NOT or NOT_NULL to a single operand, passing the operand's source and target attribute
 * names through unchanged and adding the operand to equality, hashing and the text form.
 */
package internal.atlaslite.jcce.expressions.select.structure;

import internal.atlaslite.jcce.expressions.select.Operator;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.ObjectUtil;

import java.util.Collection;

/**
 * An expression composed by applying a unary operation to 1 operand.
 */
public class UnaryExpression extends SelectExpressionImpl {

	private final Operand operand;

	public UnaryExpression(Operator operator, Operand operand) throws IllegalArgumentException {
		// validate runs as the superclass constructor argument, so a rejected operator throws
		// before any field is set.
		super(validate(operator));
		this.operand = operand;
	}

	/**
	 * @return The operand.
	 */
	public Operand getOperand() {
		return this.operand;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Produces the operator's short form followed by the operand text in parentheses.
		builder.append(getOperator().toShortString()).append('(').append(getOperand().toString()).append(')');
		return builder.toString();
	}

	@Override
	public Collection<? extends Collection<String>> getSourceAttributeNames() {
		return getOperand().getSourceAttributeNames();
	}
	
	@Override
	public Collection<? extends Collection<String>> getTargetAttributeNames() {
		return getOperand().getTargetAttributeNames();
	}

	private static Operator validate(Operator operator) throws IllegalArgumentException {
		// Any other operator, such as AND or EQUAL, throws IllegalArgumentException; a null
		// operator makes the switch throw NullPointerException.
		switch (operator) {
		case NOT:
		case NOT_NULL:
			return operator;

		default:
			throw new IllegalArgumentException("Invalid unary expression operator " + operator);
		}
	}

	@Override
	public int hashCode() {
		return HashCodeUtil.hash(super.hashCode(), getOperand());
	}

	@Override
	public boolean equals(Object o) {
		if (!super.equals(o)) {
			return false;
		}
		if (o instanceof UnaryExpression) {
			return ObjectUtil.areReferencesEqual(getOperand(), ((UnaryExpression) o).getOperand());
		}
		return false;
	}
}
