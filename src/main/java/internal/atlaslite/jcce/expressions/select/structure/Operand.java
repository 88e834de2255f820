package internal.atlaslite.jcce.expressions.select.structure;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;

import java.util.Collection;
import java.util.Collections;

/**
 * An argument for a SelectExpression.
 * 
 * Operands are captured as a tree of SelectExpressions (an expression may be
 * an operand to a higher order expression), with their lowest level operands
 * being one of {@link Constant}, {@link SourceAttrName}, {@link TargetAttrName},
 * or {@link PartialMatchOperand}.
 */
public abstract class Operand {

	/**
	 * equals requires equal types, so a leaf and an EXPRESSION are never equal even when they name
	 * the same attributes.
	 */
	public enum Type {
		SOURCE_ATTR, TARGET_ATTR, CONSTANT, PARTIAL_MATCH, EXPRESSION
	}

	public abstract Type getType();
	
	/**
	 * Default for operands that refer to no attribute: no name groups at all. Each inner
	 * collection is one group of names.
	 */
	public Collection<? extends Collection<String>> getSourceAttributeNames() {
		return Collections.emptyList();
	}
	
	public Collection<? extends Collection<String>> getTargetAttributeNames() {
		return Collections.emptyList();
	}
	
	@Override
	public int hashCode() {
		// Name collections are hashed ignoring order to match equals, which compares them with
		// equalsIgnoreOrder. Keep the two in step.
		return HashCodeUtil.hashIgnoreOrder(HashCodeUtil.hashIgnoreOrder(
				HashCodeUtil.hash(0, getType()), getSourceAttributeNames()), getTargetAttributeNames());
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o instanceof Operand) {
			return getType() == ((Operand) o).getType()
					&& CollectionUtil.equalsIgnoreOrder(getSourceAttributeNames(),
							((Operand) o).getSourceAttributeNames())
					&& CollectionUtil.equalsIgnoreOrder(getTargetAttributeNames(),
							((Operand) o).getTargetAttributeNames());
		}
		return false;
	}
}
