/*
 * Callback that ExpressionEvaluator calls once per leaf; each boolean it returns becomes that
 * leaf's MarkupEvaluationResult.
 */
package internal.atlaslite.jcce.expressions.xnf.evaluator.impl;

import internal.atlaslite.jcce.expressions.xnf.XNFExpression;
import internal.atlaslite.jcce.logging.LogMessageBuilder;

public interface IEvaluationContext 
{
    boolean evaluate(XNFExpression expression, LogMessageBuilder evalLog, int level );
}
