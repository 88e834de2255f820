/*
 * Converts XNF expression trees into the select-expression trees used for quick matching.
 * getInstance hands out the nested implementation, whose fromXnf delegates to parse. parse
 * recurses through complex nodes, folding their operands into nested And/Or expressions, and
 * passes leaf nodes to parseSimple. parseSimple maps each atomic operator code to a relational,
 * unary or partial-match expression on the leaf's name as the source attribute. constructOperand
 * uses SPECIAL_LHS_NAMES to decide whether the right-hand value becomes a literal constant or a
 * target-attribute reference.
 */
package internal.atlaslite.jcce.expressions.matching.xnf;

import internal.atlaslite.jcce.expressions.select.ExpressionParseException;
import internal.atlaslite.jcce.expressions.select.MatchingExpression;
import internal.atlaslite.jcce.expressions.select.Operator;
import internal.atlaslite.jcce.expressions.select.structure.AndExpression;
import internal.atlaslite.jcce.expressions.select.structure.Constant;
import internal.atlaslite.jcce.expressions.select.structure.Operand;
import internal.atlaslite.jcce.expressions.select.structure.OrExpression;
import internal.atlaslite.jcce.expressions.select.structure.PartialMatchOperand;
import internal.atlaslite.jcce.expressions.select.structure.RelationalExpression;
import internal.atlaslite.jcce.expressions.select.structure.SelectExpressionImpl;
import internal.atlaslite.jcce.expressions.select.structure.SourceAttrName;
import internal.atlaslite.jcce.expressions.select.structure.TargetAttrName;
import internal.atlaslite.jcce.expressions.select.structure.UnaryExpression;
import internal.atlaslite.jcce.expressions.xnf.XNFComplexExpression;
import internal.atlaslite.jcce.expressions.xnf.XNFExpression;

import java.util.Collection;

/**
 * <p>Constructs quick match expressions from XNF expressions.</p>
 */
public abstract class XnfFactory
{
    /**
     * <p>All prefixes of names that should be treated as literals instead of
     * references.</p>
     */
    protected static final String[] SPECIAL_LHS_NAMES =
    {
            "Request#Header#", "Request#Parameter#",
            "Session#Authenticated#Methods", "Principal#AuthenticationSourceId"
    };


    /**
     * @return a new instance
     */
    public static XnfFactory getInstance()
    {
        // A new implementation object is created on each call; it holds no state of its own.
        return new XnfFactoryImpl();
    }


    /**
     * <p>Constructs a quick match expression from an XNF expression.</p>
     *
     * @param original the original XNF expression
     * @return the result match expression
     */
    public abstract MatchingExpression fromXnf(XNFExpression original);


    /**
     * <p>Standard implementation.</p>
     */
    private static class XnfFactoryImpl
    extends XnfFactory
    {
        @Override
        public MatchingExpression fromXnf(XNFExpression original)
        {
            return parse(original);
        }


        /**
         * @param xnf an XNF expression
         * @return a quick match expression
         */
        protected SelectExpressionImpl parse(XNFExpression xnf)
        {
            // Complex nodes are folded recursively; anything else is treated as a leaf predicate.
            if (xnf instanceof XNFComplexExpression)
            {
                String operator = ((XNFComplexExpression) xnf).getOperator();
                Collection<XNFExpression> operands =
                        ((XNFComplexExpression) xnf).getOperands();
                // Stays null if the node has no operands, so an empty complex node yields null.
                SelectExpressionImpl result = null;

                for (XNFExpression operand : operands)
                {
                    // Folds left to right into a left-nested tree, e.g. operands a, b, c under
                    // "AND" give And(And(a, b), c). Any operator string other than "AND" produces
                    // OrExpression.
                    if (result == null)
                        result = parse(operand);
                    else if (operator.equals("AND"))
                        result = new AndExpression(result, parse(operand));
                    else
                        result = new OrExpression(result, parse(operand));
                }

                return result;
            }
            else
                return parseSimple(xnf);
        }


        /**
         * <p>Constructs a simple predicate from the specified simple XNF
         * predicate.</p>
         *
         * @param rhs the XNF predicate (must be simple)
         * @return the result
         */
        protected SelectExpressionImpl parseSimple(XNFExpression rhs)
        {
            // The XNF name is always the left-hand source attribute. The same name is also passed
            // to constructOperand to choose how the right-hand value is read.
            SourceAttrName sourceAttr = new SourceAttrName(rhs.getName());
            SelectExpressionImpl result;

            // Codes 0 to 3 compare against an operand built by constructOperand. Code 4 tests only
            // that the attribute is not null and ignores the value. Codes 5 and 6 ignore
            // constructOperand and build a partial-match operand from the raw value.
            switch (rhs.getAtomicOperator())
            {
                // Not equal
                case 1:
                    result =   new UnaryExpression(
                                     Operator.NOT,
                                     new RelationalExpression(
                                             sourceAttr,
                                             Operator.EQUAL,
                                             constructOperand(
                                                     rhs.getName(),
                                                     rhs.getValue())));
                    break;
                // Equal
                case 0:
                    result =   new RelationalExpression(
                                         sourceAttr,
                                         Operator.EQUAL,
                                         constructOperand(
                                                 rhs.getName(),
                                                 rhs.getValue()));
                    break;
                case 2:
                    result =   new RelationalExpression(
                                     sourceAttr,
                                     Operator.GREATER_THAN_OR_EQUAL,
                                     constructOperand(
                                             rhs.getName(),
                                             rhs.getValue()));
                    break;
                case 3:
                    result =   new RelationalExpression(
                                     sourceAttr,
                                     Operator.LESS_THAN_OR_EQUAL,
                                     constructOperand(
                                             rhs.getName(),
                                             rhs.getValue()));
                    break;
                case 4:
                    result =   new UnaryExpression(Operator.NOT_NULL, sourceAttr);
                    break;
                // Contains (5) and does not contain (6)
                case 6:
                // Code 6 falls through to share this body, then is told apart by the re-check
                // below.
                case 5:
                    try
                    {
                        // The value is wrapped in multi-character wildcards without escaping, e.g.
                        // "abc" becomes "*abc*", so it matches anywhere in the attribute. Any
                        // wildcard characters already inside the value pass to the operand
                        // unchanged.
                        result =   new RelationalExpression(
                                         sourceAttr,
                                         Operator.PARTIAL_MATCH,
                                         new PartialMatchOperand(
                                                 "*" + rhs.getValue() + "*"));
                        // Negating the contains test yields "does not contain" for code 6.
                        if (rhs.getAtomicOperator() == 6)
                            result = new UnaryExpression(Operator.NOT, result);
                        break;
                    }
                    catch (ExpressionParseException e)
                    {
                        // Turns the checked parse error into an unchecked one, because fromXnf
                        // declares no checked exceptions.
                        throw new IllegalArgumentException(e);
                    }
                default:
                    // Any code outside 0 to 6 is rejected here.
                    throw new IllegalArgumentException(
                            "Unexpected XNF expression operator");
            }

            return result;
        }


        /**
         * @param sourceAttr a source attribute
         * @param referentStr the string from XNF to turn into a constant or
         *         reference
         * @return an operand representing the string
         */
        protected Operand constructOperand(
                String sourceAttr, String referentStr)
        {
            // A null or empty name skips the prefix check and always yields a target reference.
            if (sourceAttr != null && !sourceAttr.isEmpty())
            {
                // A prefix match makes the value a literal, e.g. name "Request#Header#Host" with
                // value "x" gives Constant("x").
                for (String prefix : SPECIAL_LHS_NAMES)
                    if (sourceAttr.startsWith(prefix))
                        return new Constant(referentStr);
            }

            // Otherwise the value is read as a target attribute name, e.g. name "uid" with value
            // "mail" gives a reference to "mail".
            return new TargetAttrName(referentStr);
        }
    }
}
