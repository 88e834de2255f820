package internal.atlaslite.jcce.expressions.xnf;

import internal.atlaslite.jcce.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * This class represents an expression in Extended Normal Form.
 */
public class XNFComplexExpression extends XNFExpression implements Serializable
{

    public static final String AND_OPERATOR         = "AND";
    public static final String OR_OPERATOR          = "OR";
    public static final String UNKNOWN_OPERATOR     = "UNKNOWN";

    /**
     * getType maps AND to TYPE_CNF and OR to TYPE_DNF. The UNKNOWN operator gives TYPE_UNKNOWN.
     */
    public static final int TYPE_UNKNOWN = 1;
    public static final int TYPE_CNF = 2;
    public static final int TYPE_DNF = 3;

    private String                  operator;
    private List<XNFExpression>      operands;
    private XNFComplexExpression     parent;

    /**
     * Makes a new complex expression that is a deep clone of the construction argument.
     *
     * @param complexExpression
     * The complex expression to retrieve the elements for the new complex expression from.
     */
    protected XNFComplexExpression( XNFComplexExpression complexExpression)
    {   
        // The base copy constructor reads the name field directly. Calling getName here would
        // return the rendered text, and its spaces and parentheses would fail checkString.
        super(complexExpression);

        // Goes through the checked setter, so a copy can only carry AND, OR or UNKNOWN.
        setOperator( complexExpression.getOperator());

        operands = new ArrayList<>();
        if (complexExpression.getOperands() != null && !complexExpression.getOperands().isEmpty())
        {
            for (XNFExpression operand : complexExpression.getOperands())
            {
                // Each operand is cloned by its runtime type, so nested complex expressions are
                // copied level by level rather than shared.
                add( XNFExpression.clone(operand));
            }
        }
    }

    /**
     * Default Construct an XNFExpression.
     * The operator will be logical AND.
     */
    public XNFComplexExpression()
    {
        // "XNFExpression" passes checkString. getName is overridden, so this stored name never
        // shows up in output.
        super("XNFExpression");
        operands = new ArrayList<>();
        operator = AND_OPERATOR;
    }

    /**
     * Construct an XNFExpression.
     *
     * @param operatorOperands
     * The operands of the expression relative to the operator.
     *
     * For example, considering theta (x,y) = a AND B AND C,
     * AND is the operator, and the operands are {a, B, C}.
     *
     * @param operator
     * The relative operator that is relative to the operands.
     *
     * @exception IllegalArgumentException
     * Thrown if a bad operator is supplied
     */
    public XNFComplexExpression(Collection<XNFExpression> operatorOperands, String operator)
    throws IllegalArgumentException
    {
        super("XNFExpression");
        // Copies the caller's collection, so later changes to it do not reach this expression. A
        // null collection throws before any state is set.
        operands = new ArrayList<>(operatorOperands);

        // Validated before parent links are set, so a rejected operator leaves the operands'
        // parents untouched.
        setOperator(operator);

        for (final XNFExpression operand : operatorOperands)
        {
            if (operand instanceof XNFComplexExpression)
            {
                ((XNFComplexExpression)operand).setParent(this);
            }
        }
    }

    /**
     * Follows the current operator, so calling setOperator changes the result.
     */
    public int getType()
    {
        if (AND_OPERATOR.equals(getOperator()))
        {
            return TYPE_CNF;
        }
        else if (OR_OPERATOR.equals(getOperator()))
        {
            return TYPE_DNF;
        }

        return TYPE_UNKNOWN;
    }

    /**
     * Get the expression operator.
     *
     * @return The expression operator
     */
    public String getOperator()
    {
        return operator;
    }

    /**
     * Set the expression operator.
     *
     * @param operator
     * The expression operator
     *
     * @exception IllegalArgumentException
     * Thrown if a bad operator is supplied
     */
    public void setOperator(String operator)
    throws IllegalArgumentException
    {
        checkOperator(operator);

        this.operator = operator;
    }

    /**
     * Return the operands of the expression relative to its operator.
     *
     * @return The operands of the expression relative to its operator.
     */
    public List<XNFExpression> getOperands()
    {
        // A read-only view that still reflects later add and remove calls made on this object.
        return Collections.unmodifiableList(this.operands);
    }

    /**
     * Return the operands of the expression relative to its operator.
     *
     * @return The operands of the expression relative to its operator.
     */
    public List<XNFExpression> getModifiableOperands()
    {
        // Edits through this list bypass add and remove, so parent links of complex operands are
        // not updated.
        return this.operands;
    }

    /**
     * Add an operand.
     *
     * @param operand
     * The operand to add.
     */
    public void add(XNFExpression operand)
    {
        if (operand instanceof XNFComplexExpression)
        {
            final XNFComplexExpression complexExpression = (XNFComplexExpression)operand;
            complexExpression.setParent(this);
        }
        operands.add(operand);
    }

    /**
     * Add an operand at the supplied location
     *
     * @param index
     * the location
     * @param operand
     * The operand to add.
     */
    public void add(int index, XNFExpression operand)
    {
        if (operand instanceof XNFComplexExpression)
        {
            final XNFComplexExpression xNFComplexExpression = (XNFComplexExpression)operand;
            xNFComplexExpression.setParent(this);
        }
        operands.add(index,operand);
    }

    /**
     * Remove an operand.
     *
     * @param index
     * The operand index to remove.
     */
    public void remove(int index)
    {
        // get throws on a bad index before any parent link is cleared, so a failed remove changes
        // nothing.
        final XNFExpression operand = operands.get(index);
        if (operand instanceof XNFComplexExpression)
        {
            final XNFComplexExpression xNFComplexExpression = (XNFComplexExpression)operand;
            xNFComplexExpression.setParent(null);
        }
        operands.remove(index);
    }

    /**
     * Clear all complex expressions
     */
    public void clear()
    {
        operands.clear();
    }

    /**
     * Returns the expression name
     *
     * @return
     * the expression name
     */
    @Override
    public String getName()
    {
        // The name is the rendered expression, so it changes whenever operands or the operator
        // change. Because equals and hashCode in the base class also use toString, mutate an
        // instance while it sits in a hashed collection and it can no longer be found.
        return this.toString();
    }

    public boolean isEmpty()
    {
        return (operands.size() == 0);
    }

    @Override
    public boolean isNesting()
    {
        for (int i=0; i < operands.size(); i++)
        {
            if ( operands.get(i) instanceof XNFComplexExpression )
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean isComplex()
    {
        // A complex expression with zero or one operand reports false. Leaf-name collection then
        // treats it as a leaf and records its rendered text.
        return (operands.size() > 1);
    }

    @Override
    public String toDisplayString()
    {
        return this.toString(true);
    }


    @Override
    public String toString()
    {
        return this.toString(false);
    }


    /**
     * Returns the string form of this object
     *
     * @param bDisplay
     * whether to generate a display string or not
     *
     * @return
     * the string form of this object
     */

    private String toString(boolean bDisplay)
    {
        List operands = getOperands();
        int operandCount = operands.size();

        // An empty expression renders as "", which lets a parent drop it.
        if( 0 == operandCount )
        {
            return "";
        }

        if( 1 == operandCount )
        {
            String strExpression;

            if( bDisplay )
            {
                strExpression = new StringBuilder().append("(").append(
                        ((XNFExpression)operands.get(0)).toDisplayString()).append(
                        ")").toString();
            }
            else
            {
                strExpression = new StringBuilder().append("(").append(
                        ((XNFExpression)operands.get(0)).toString()).append(
                        ")").toString();
            }
            // An operand that itself renders empty, such as an empty nested expression, collapses
            // to "" rather than "()".
            if(strExpression.equals("()"))
            {
                strExpression = "";
            }
            return strExpression;
        }

        // Starts at 32 characters per operand. This is only an initial capacity; the builder grows
        // as needed.
        final StringBuilder expressionBuilder = new StringBuilder(operands.size() * 32);

        expressionBuilder.append('(');

        for(int operandIndex = 0; operandIndex < operands.size(); operandIndex++ )
        {
            XNFExpression operand = (XNFExpression)operands.get(operandIndex);

            if( bDisplay )
            {
                expressionBuilder.append(operand.toDisplayString());
            }
            else
            {
                expressionBuilder.append(operand.toString());
            }

            // The operator goes only between operands, e.g. a, b, c under AND give "(a AND b AND
            // c)".
            if( operandIndex != operands.size() - 1)
            {
                expressionBuilder.append(' ');
                expressionBuilder.append(getOperator());
                expressionBuilder.append(' ');
            }
        }

        expressionBuilder.append(')');

        return expressionBuilder.toString();
    }

    @Override
    public String toString(int iDepth)
    {
        final StringBuilder str = new StringBuilder(1024);

        str.append(StringUtil.getSpaces(iDepth) + "XNFExpression:\n");

        str.append(StringUtil.getSpaces(iDepth + 1) + "Operator: " + operator + "\n");
        // getName renders the whole subtree, and the parent line below renders the whole parent
        // expression. Output grows with tree depth.
        str.append(StringUtil.getSpaces(iDepth + 1) + "Name: " + getName() + "\n");
        str.append(StringUtil.getSpaces(iDepth + 1) + "Value: " + getValue() + "\n");

        if (null == parent)
        {
            str.append(StringUtil.getSpaces(iDepth + 1) + "Parent: null" + "\n");
        }
        else
        {
            str.append(StringUtil.getSpaces(iDepth + 1) + "Parent: " + parent.getName() + "\n");
        }

        if (null != getMarkupContainer())
        {
            str.append(getMarkupContainer().toString(iDepth + 1));
        }

        List operands = getOperands();
        final int size = operands.size();
        str.append(StringUtil.getSpaces(iDepth + 1) + "Operands" + " (" + size + ")" + ":\n");

        for (int i = 0; i < operands.size(); i++)
        {
            str.append(((XNFExpression)(operands.get(i))).toString(iDepth + 2));
        }

        return str.toString();
    }

    /**
     * Set the parent expressions
     *
     * @param parent
     * the parent expression
     */
    private void setParent(XNFComplexExpression parent)
    {
        this.parent = parent;
    }

    /**
     * Check the expression operator and only allow specific approved syntax.
     *
     * @param operator
     * the operator to check
     *
     * @exception IllegalArgumentException
     * Thrown if a bad operator is supplied
     */
    private static void checkOperator(final String operator)
    throws IllegalArgumentException
    {
        // A null operator matches none of the constants and is rejected too, with "null" in the
        // message.
        if (!AND_OPERATOR.equals(operator) && !OR_OPERATOR.equals(operator) && !UNKNOWN_OPERATOR.equals(operator))
        {
            throw new IllegalArgumentException("The operator, " + operator + ", is not supported");
        }
    }

}
