/*
 * Compares two operands with a relational operator, accepting only six operators, and gathers
 * every attribute name from both sides into a single group.
 */
package internal.atlaslite.jcce.expressions.select.structure;

import internal.atlaslite.jcce.expressions.select.Operator;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * An expression to evaluate a relationship between 2 Operands.
 */
public class RelationalExpression extends BinaryExpression {

	public RelationalExpression(Operand lhs, Operator operator, Operand rhs) throws IllegalArgumentException {
		super(lhs, validate(operator), rhs);
	}

	@Override
	protected Collection<? extends Collection<String>> coalesce(
			Collection<? extends Collection<String>> lhsNames, Collection<? extends Collection<String>> rhsNames) {
		// Flattens all groups: lhs {{a,b}} and rhs {{c}} give [{a,b,c}]; with both sides empty the
		// result is still one empty group.
		Collection<String> result = new HashSet<String>();
		for (Collection<String> lhsName : lhsNames) {
			result.addAll(lhsName);
		}
		for (Collection<String> rhsName : rhsNames) {
			result.addAll(rhsName);
		}
		return Collections.singletonList(result);
	}

	private static Operator validate(Operator operator) throws IllegalArgumentException {
		// Any other operator throws IllegalArgumentException before the superclass constructor
		// runs; a null operator makes the switch throw NullPointerException.
		switch (operator) {
		case EQUAL:
		case LESS_THAN:
		case LESS_THAN_OR_EQUAL:
		case GREATER_THAN:
		case GREATER_THAN_OR_EQUAL:
		case PARTIAL_MATCH:
			return operator;

		default:
			throw new IllegalArgumentException("Invalid relational expression operator " + operator);
		}
	}
}
