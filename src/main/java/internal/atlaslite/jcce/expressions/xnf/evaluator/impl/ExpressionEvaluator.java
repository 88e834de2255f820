package internal.atlaslite.jcce.expressions.xnf.evaluator.impl;

import internal.atlaslite.jcce.expressions.xnf.XNFComplexExpression;
import internal.atlaslite.jcce.expressions.xnf.XNFExpression;
import internal.atlaslite.jcce.logging.LogMessageBuilder;

import java.util.List;

/**
 *  Class ExpressionEvaluator
 *  
 *  This class performs an evaluation on an input XNF expression.
 *  Each leaf component is passed to a evaluation callback context for 
 *  an individual evaluation.  Use this class to perform an atlaslite Evaluation.
 *  This particular version perform a bottom up evaluation.  Each component is 
 *  evaluated, the result is flagged on the expression, and that result is carried up to the parent
 *  subexpression, and based on the operator, that result is either passed along immediately
 *  or copied upstream.  
 *                                             expressionWrapper
 *      eval result expression X, 10   -------> (operator: OR)
 *      eval result expression Y, 11
 *      eval result expression Z, 12   ---------------------------------> ExpressionWrapper (operator: AND) Final Evaluation Result
 *                                             expressionWrapper
 *
 **/
public class ExpressionEvaluator 
{
    /**
     * 
     * This method is the entry point to performing an evaluation on an XNF expression.
     * The final evaluation result will be returned.
     * 
     * @param exprContainer type: XNFExpression - The expression to be evaluated.
     * @param evaluationContext type: IEvaluationContext - The callback evaluation context, which is the active component that
     *                                                     will perform the check on each leaf component.
     * @return type: boolean - The final result of the expression evaluation.
     **/
    static public boolean evaluate( XNFExpression exprContainer, IEvaluationContext evaluationContext)
    {
        boolean bResult = false;
        
        // The two-argument entry point keeps no log. It hands the shared NULL_INSTANCE to the full
        // overload at level 0, and the try block closes it when evaluation ends.
        try(LogMessageBuilder evalLog = LogMessageBuilder.NULL_INSTANCE )
        {
            bResult = evaluate( exprContainer, evaluationContext, evalLog, /* level */ 0 );
        }
        
        return bResult;
    }

    /**
     * 
     * This is the main logic of the expression evaluation state logic.
     * 
     * @param xnfExpressionContainer -  The expression to be evaluated
     * @param context  - The evaluation context to analyze each expression component
     * @param evalLog - The evaluation log of performed actions and subevaluations
     * @param level - The level passed on to the evaluation context
     * @return type: boolean, the overall result of the expression.
     */
    static public boolean evaluate( XNFExpression xnfExpressionContainer, IEvaluationContext context, LogMessageBuilder evalLog, int level )
    {
        // A null expression or a null context yields false rather than an exception.
        if( ( null == xnfExpressionContainer ) || ( null == context ) )
        {
            return false;
        }
        
        // Pull all the leaf expressions so we can 
        // iterate through each and check the evaluation context.
        
        List<XNFExpression> xnfExpressions = xnfExpressionContainer.getLeafExpressions();
             
        // Every leaf is passed to the callback even when the outcome is already decided; nothing
        // short-circuits at this stage.
        for( int i = 0; i < xnfExpressions.size(); i++ )
        {
            XNFExpression xnfExpression = xnfExpressions.get(i);

            // The callback will check the leaf expressions for their true / false results and 
            // return that result so we can mark the individual expression
            
            boolean bEvaluation = context.evaluate(xnfExpression, evalLog, level);
            
            // The complex pass below reads this markup back from each operand, so all leaves must
            // be marked before it runs.
            xnfExpression.addMarkupItem( new MarkupEvaluationResult( bEvaluation ) );
        }
        
        // If this isn't a complex expression (with more than one wrapper or enclosed by parenthesis), 
        // return the container result for the overall evaluation.
        
        if( ! ( xnfExpressionContainer instanceof XNFComplexExpression ) )
        {
            // This reads the result marked in the loop above, so a plain expression must be among
            // its own leaf expressions.
            return ((MarkupEvaluationResult)xnfExpressionContainer.getMarkupItem(MarkupEvaluationResult.class)).getEvaluationResult();
        }
        
        // If this is a complex expression, we now recurse bottom up through the complex expressions, 
        // logically ORing or ANDing the evaluations and return the result.
        
        return evaluate((XNFComplexExpression)xnfExpressionContainer);
    }

    /**
     * This method performs evaluation over the complex expression where there are
     * wrapper sub expressions.
     * @param xnfComplexExpression The complex expression to be evaluated
     * @return The evaluation result of the complex expression
     */
    static private boolean evaluate( XNFComplexExpression xnfComplexExpression )
    {
        // Bottom up recursion, so walk until we hit the bottom-most wrapper
        
        if( xnfComplexExpression.isNesting() )
        {
            // Nested wrappers are resolved first so that their markup exists before this level
            // reads it. Their return values are not used, only the markup they leave behind.
            // Without nesting, every operand must already carry a result.
            List<XNFExpression> lWrapperOperands = xnfComplexExpression.getModifiableOperands();
            
            for( int i = 0; i < lWrapperOperands.size(); i++ )
            {
                if( lWrapperOperands.get(i) instanceof XNFComplexExpression )
                {
                    evaluate( (XNFComplexExpression) lWrapperOperands.get(i) );
                }
            }
        }
        
        // As the recursion exits, perform the expected boolean logic 
        // check: ANDing or ORing for each level
        
        int iOp = xnfComplexExpression.getType();
        
        // Type 2 is handled as AND: the first false operand decides. With no operands the result
        // is true.
        if( 2 == iOp ) // AND
        {
            List<XNFExpression> lOperands = xnfComplexExpression.getOperands();

            for( int i = 0; i < lOperands.size(); i++ )
            {
                // Each operand must already carry a MarkupEvaluationResult, set either as a leaf
                // or by the recursion above.
                if( ! ((MarkupEvaluationResult)lOperands.get(i).getMarkupItem(MarkupEvaluationResult.class)).getEvaluationResult() )
                {
                    xnfComplexExpression.addMarkupItem( new MarkupEvaluationResult( false ) );
                    return false;
                }
            }

            xnfComplexExpression.addMarkupItem( new MarkupEvaluationResult( true ) );
            return true;
        }
        else
        {
            // Type 3 is handled as OR: the first true operand decides. With no operands the result
            // is false.
            if( 3 == iOp ) // OR
            {
                List<XNFExpression> lOperands = xnfComplexExpression.getOperands();

                for( int i = 0; i < lOperands.size(); i++ )
                {
                    if( ((MarkupEvaluationResult)lOperands.get(i).getMarkupItem(MarkupEvaluationResult.class)).getEvaluationResult() )
                    {
                        xnfComplexExpression.addMarkupItem( new MarkupEvaluationResult( true ) );
                        return true;
                    }
                }

                xnfComplexExpression.addMarkupItem( new MarkupEvaluationResult(false) );
                return false;
            }
            else
            {
                // Any other type marks the wrapper false.
                xnfComplexExpression.addMarkupItem( new MarkupEvaluationResult(false) );
                return false;
            }
        }
    }
}
