/*
 * Holds the boolean that ExpressionEvaluator attaches to expressions: leaves get their callback
 * result, complex expressions get their AND/OR outcome, and parents read operand results back
 * through getMarkupItem.
 */
package internal.atlaslite.jcce.expressions.xnf.evaluator.impl;

import internal.atlaslite.jcce.markup.MarkupItem;
import internal.atlaslite.jcce.util.StringUtil;

public class MarkupEvaluationResult extends MarkupItem
{
    public static final String MARKUP_OBJECT_NAME = "MarkupEvaluationResult";
    /**
     * The constructor always overwrites this, and setEvaluationResult can change it after the
     * markup is attached.
     */
    private boolean m_bEvaluationResult = false;
    
    public MarkupEvaluationResult( boolean bEvaluationResult ) 
    { 
        super( MARKUP_OBJECT_NAME ); 
        m_bEvaluationResult = bEvaluationResult; 
    }

    @Override
    public boolean singleObjectPerContainer() { return true; }
    
    public void setEvaluationResult( boolean bEvaluationResult ) { m_bEvaluationResult = bEvaluationResult; }
    public boolean getEvaluationResult(){ return m_bEvaluationResult; }
    
    @Override
    public StringBuilder buildString(StringBuilder toAppend, int indentLevel)
    {
        StringBuilder sb = super.buildString(toAppend, indentLevel);
    
        // Adds the boolean after the base class output, two levels deeper than indentLevel.
        StringUtil.toString(sb, "Evaluation Result", this.getEvaluationResult(), indentLevel + 2);

        return sb;
    }
}
