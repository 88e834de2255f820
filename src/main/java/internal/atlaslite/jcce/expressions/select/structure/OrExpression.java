/*
 * Combines two operands under OR, keeping each side's attribute-name groups as separate
 * alternatives.
 */
package internal.atlaslite.jcce.expressions.select.structure;

import internal.atlaslite.jcce.expressions.select.Operator;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public class OrExpression extends BinaryExpression {

	public OrExpression(Operand lhs, Operand rhs) {
		super(lhs, Operator.OR, rhs);
	}

	@Override
	protected Collection<? extends Collection<String>> coalesce(
			Collection<? extends Collection<String>> lhsNames, Collection<? extends Collection<String>> rhsNames) {
		// An empty side yields the other side's collection unchanged.
		if (lhsNames.isEmpty()) {
			if (rhsNames.isEmpty()) {
				return Collections.emptySet();
			}
			return rhsNames;
		}
		if (rhsNames.isEmpty()) {
			return lhsNames;
		}

		// Union without merging: lhs {{a},{b}} and rhs {{b},{c}} give {{a},{b},{c}}, since the
		// HashSet keeps one copy of equal groups.
		Collection<Collection<String>> result = new HashSet<Collection<String>>();
		result.addAll(lhsNames);
		result.addAll(rhsNames);
		return result;
	}
}
