/*
 * Holds two operands and an operator, and derives the source and target attribute names by passing
 * each side's names to the subclass's coalesce rule. Equality, hashing and the text form extend
 * the operator-level parts from SelectExpressionImpl with both operands, lhs before rhs.
 */
package internal.atlaslite.jcce.expressions.select.structure;

import internal.atlaslite.jcce.expressions.select.Operator;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.ObjectUtil;

import java.util.Collection;

/**
 * An expression composed by applying a binary operation to 2 operands.
 * 
 */
public abstract class BinaryExpression extends SelectExpressionImpl {

	private final Operand lhs;

	private final Operand rhs;

	protected BinaryExpression(Operand lhs, Operator operator, Operand rhs) {
		super(operator);
		this.lhs = lhs;
		this.rhs = rhs;
	}

	/**
	 * @return The first operand.
	 */
	public Operand getLhs() {
		return this.lhs;
	}

	/**
	 * @return The second operand.
	 */
	public Operand getRhs() {
		return this.rhs;
	}

	@Override
	public Collection<? extends Collection<String>> getSourceAttributeNames() {
		// Both sides are asked on each call, so nested expressions recompute their names
		// recursively down to the attribute leaves.
		return coalesce(getLhs().getSourceAttributeNames(), getRhs().getSourceAttributeNames());
	}

	@Override
	public Collection<? extends Collection<String>> getTargetAttributeNames() {
		return coalesce(getLhs().getTargetAttributeNames(), getRhs().getTargetAttributeNames());
	}

	/**
	 * Arrange 2 operand's attribute name collections according to their
	 * disjunction or conjunction.
	 */
	protected abstract Collection<? extends Collection<String>> coalesce(Collection<? extends Collection<String>> lhs,
			Collection<? extends Collection<String>> rhs);

	@Override
	public int hashCode() {
		// Chains the inherited hash, then lhs, then rhs, covering the same parts that equals
		// compares.
		return HashCodeUtil.hash(HashCodeUtil.hash(super.hashCode(), getLhs()), getRhs());
	}

	@Override
	public boolean equals(Object o) {
		// The inherited check already requires the same type, operator and attribute names, so the
		// operand comparison runs only for nodes that match at that level.
		if (!super.equals(o)) {
			return false;
		}
		if (o instanceof BinaryExpression) {
			return ObjectUtil.areReferencesEqual(getLhs(), ((BinaryExpression) o).getLhs())
					&& ObjectUtil.areReferencesEqual(getRhs(), ((BinaryExpression) o).getRhs());
		}
		return false;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(getOperator().toShortString()).append('(').append(getLhs().toString()).append(',')
				.append(getRhs().toString()).append(')');
		return builder.toString();
	}
}
