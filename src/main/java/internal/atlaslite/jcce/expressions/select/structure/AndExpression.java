/*
 * Combines two operands under AND, and merges their attribute-name groups so that every group from
 * one side is joined with every group from the other.
 */
package internal.atlaslite.jcce.expressions.select.structure;

import internal.atlaslite.jcce.expressions.select.Operator;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public class AndExpression extends BinaryExpression {

	public AndExpression(Operand lhs, Operand rhs) {
		super(lhs, Operator.AND, rhs);
	}

	@Override
	protected Collection<? extends Collection<String>> coalesce(
			Collection<? extends Collection<String>> lhsNames, Collection<? extends Collection<String>> rhsNames) {
		if (lhsNames.isEmpty()) {
			if (rhsNames.isEmpty()) {
				return Collections.emptySet();
			}
			return rhsNames;
		}
		if (rhsNames.isEmpty()) {
			return lhsNames;
		}

		// Cross product: lhs {{a},{b}} and rhs {{c}} give {{a,c},{b,c}}, and the HashSet keeps one
		// copy of any merged groups that come out equal.
		Collection<Collection<String>> result = new HashSet<Collection<String>>();
		for (Collection<String> lhsName : lhsNames) {
			for (Collection<String> rhsName : rhsNames) {
				Collection<String> merged = new HashSet<String>(lhsName);
				merged.addAll(rhsName);
				result.add(merged);
			}
		}
		return result;
	}
}
