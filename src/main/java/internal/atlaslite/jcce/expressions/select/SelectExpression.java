package internal.atlaslite.jcce.expressions.select;

import java.util.Collection;

/**
 * <p>An expression over source and target attributes.</p>
 */
public interface SelectExpression
{
    /**
     * @return source attribute names mentioned in the expression
     */
    Collection<? extends Collection<String>> getSourceAttributeNames();


    /**
     * @return target attribute names mentioned in the expression
     */
    Collection<? extends Collection<String>> getTargetAttributeNames();
}
