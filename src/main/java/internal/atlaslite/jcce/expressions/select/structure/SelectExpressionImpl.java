/*
 * Base for every expression node: stores the operator, reports the EXPRESSION type, and adds the
 * operator to the equality and hash it inherits from Operand.
 */
package internal.atlaslite.jcce.expressions.select.structure;

import internal.atlaslite.jcce.expressions.select.MatchingExpression;
import internal.atlaslite.jcce.expressions.select.Operator;
import internal.atlaslite.jcce.expressions.select.SelectExpression;
import internal.atlaslite.jcce.util.HashCodeUtil;

public abstract class SelectExpressionImpl extends Operand implements SelectExpression, MatchingExpression {

	private final Operator operator;

	protected SelectExpressionImpl(Operator operator) {
		this.operator = operator;
	}

	@Override
	public Type getType() {
		return Type.EXPRESSION;
	}

	public Operator getOperator() {
		return this.operator;
	}

	@Override
	public int hashCode() {
		return HashCodeUtil.hash(super.hashCode(), getOperator());
	}

	@Override
	public boolean equals(Object o) {
		if (!super.equals(o)) {
			return false;
		}
		if (o instanceof SelectExpressionImpl) {
			// Operator is an enum, as the subclasses' switches on its constant names show, so
			// identity comparison is enough.
			return getOperator() == ((SelectExpressionImpl) o).getOperator();
		}
		return false;
	}
}
