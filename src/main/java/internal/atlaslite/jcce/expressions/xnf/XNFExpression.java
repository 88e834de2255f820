package internal.atlaslite.jcce.expressions.xnf;

import internal.atlaslite.jcce.expressions.select.SourceAttrValues;
import internal.atlaslite.jcce.markup.MarkupContainer;
import internal.atlaslite.jcce.markup.MarkupGroup;
import internal.atlaslite.jcce.markup.MarkupItem;
import internal.atlaslite.jcce.markup.Markupable;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * This class represents an expression in Extended Normal Form.
 */
@SuppressWarnings("javadoc")
public class XNFExpression implements Comparable<XNFExpression>, Serializable, Markupable
{
    private String  m_strName;

    public static final int OPERATOR_EQUALS         = 0;
    public static final int OPERATOR_NOT_EQUAL      = 1;
    public static final int OPERATOR_GREATER_OR_EQUAL   = 2;
    public static final int OPERATOR_LESS_OR_EQUAL  = 3;
    public static final int OPERATOR_EXISTS         = 4;
    public static final int OPERATOR_CONTAINS       = 5;
    public static final int OPERATOR_NOT_CONTAINS   = 6;

    /**
     * Expected to be one of the OPERATOR_ constants 0 to 6. The three-argument constructor and
     * setAtomicOperator accept any int without checking.
     */
    private int m_iOperator;

    private String                  m_strValue;
    /**
     * Rendered text is cached per mode. Every setter that feeds the rendering (name, value,
     * operator) clears both caches. Anything else that changes the output must clear them too.
     */
    private String                  m_strCachedToString;
    private String                  m_strCachedToDisplayString;

    private MarkupContainer         m_markup;

    /**
     * Clones an expression
     *
     * @param xnfExpression
     * the XNF expression to clone
     *
     * @return
     * a clone of the given expression
     */
    public static XNFExpression clone(XNFExpression xnfExpression)
    {
        // Only XNFComplexExpression keeps its type. Any other subclass comes back as a plain
        // XNFExpression.
        if (xnfExpression instanceof XNFComplexExpression)
        {
            return new XNFComplexExpression((XNFComplexExpression)xnfExpression);
        }
        else
        {
            return new XNFExpression(xnfExpression);
        }
    }
    
    /**
     * Constructs an XNF Expression object by copying constructor argument.
     * 
     * @param xnfExpression
     *            The XnfExpression to retrieve the elements for construction from.
     */
    protected XNFExpression(XNFExpression xnfExpression)
    {
        super();

        // Reads the field rather than getName, which subclasses override. The copied name is still
        // run through checkString.
        setName( xnfExpression.m_strName );
        setValue( xnfExpression.getValue());
        setAtomicOperator( xnfExpression.getAtomicOperator());

        if (xnfExpression.getMarkupContainer() != null)
        {
            // The markup container is copied rather than shared, and stays null when the source
            // has none.
            m_markup = new MarkupContainer(xnfExpression.getMarkupContainer());
        }
    }

    /**
     * Constructs an XNF Expression object with default operators.
     *
     * @param strName
     *            The name attribute for the expression.
     */
    public XNFExpression( String strName )
    throws IllegalArgumentException
    {
        this(strName, null);
    }

    /**
     * Constructs an XNF Expression object with default operator, if operator not supplied.
     *
     * @param strName
     *            The name attribute for the expression.
     */
    public XNFExpression( String strName, String strValue )
    throws IllegalArgumentException
    {
        super();
        m_markup = null;

        setName(strName);

        m_strValue = strValue;

        // A null or empty value means EXISTS, anything else EQUALS. For example ("a", "x") becomes
        // a=="x", while ("a", null) renders as just a.
        m_iOperator = OPERATOR_EXISTS;
        if( null != m_strValue && 0 != m_strValue.length())
        {
            m_iOperator = OPERATOR_EQUALS;
        }
    }

    /**
     * Constructs an XNF Expression object from the supplied values
     *
     * @param strName
     *            The name attribute for the expression.
     */
    public XNFExpression( String strName, int iOperator, String strValue )
    throws IllegalArgumentException
    {
        super();
        m_markup = null;

        setName(strName);

        m_strValue = strValue;

        // No check on the operator here. Out-of-range values render as "==" and "EQUALS".
        m_iOperator = iOperator;
    }

    /**
     * Parse an XNF expressions
     *
     * @param strExpression
     * the expression to parse
     *
     */
    public static XNFExpression parseExpression(String strExpression) throws ParseException
    {
        return Parser.parse(strExpression);
    }

    /**
     * Returns the operand display name for this
     * expression's operand.
     *
     * @return
     * the operand display name for this operand
     */
    public String getOperandDisplayName()
    {
        return this.m_strName;
    }


    /**
     * Returns the operand name
     *
     * @return
     * the operand name
     */
    public String getName()
    {
        return m_strName;
    }


    /**
     * Sets the operand by name
     *
     * @param strOperand
     * the operand name to use
     */
    public void setName(String strOperand)
    throws IllegalArgumentException
    {
        checkString(strOperand);

        m_strName = strOperand;

        m_strCachedToString = null;
        m_strCachedToDisplayString = null;
    }


    /**
     * Returns the value being considered
     *
     * @return the value being considered
     */
    public String getValue()
    {
        return m_strValue;
    }


    /**
     * Sets the value to being considered.
     */
    public void setValue( String strValue )
    {
        m_strValue = strValue;

        m_strCachedToString = null;
        m_strCachedToDisplayString = null;
    }


    /**
     * Returns the atomic operator for this expression.
     *
     * @return
     * the atomic operator as an integer.
     */
    public int getAtomicOperator()
    {
        return m_iOperator;
    }


    /**
     * Sets the atomic operator for this expression.
     *
     * @param atomicOperator
     * the atomic operator as an integer.
     */
    public void setAtomicOperator(int atomicOperator)
    {
        m_iOperator = atomicOperator;

        m_strCachedToString = null;
        m_strCachedToDisplayString = null;
    }


    /**
     * Returns the string representation of the atomic operator for this expression.
     *
     * @return
     * the string representation of the atomic operator.
     */
    private String getAtomicOperatorDisplayString()
    {
        return getAtomicOperatorDisplayString(m_iOperator);
    }


    /**
     * Returns the string representation of the atomic operator for this expression.
     *
     * @param iOp
     * the integer representation of the atomic operator.
     *
     * @return
     * the string representation of the atomic operator.
     */
    public static String getAtomicOperatorDisplayString( int iOp )
    {
        // Any value outside 0 to 6 falls back to "==". EXISTS gives "", so with a value of "x" the
        // expression renders as a"x".
        String strOperator = "==";
        if( OPERATOR_EQUALS == iOp )
        {
            strOperator = "==";
        }
        else if( OPERATOR_NOT_EQUAL == iOp )
        {
            strOperator = "!=";
        }
        else if( OPERATOR_GREATER_OR_EQUAL == iOp )
        {
            strOperator = ">=";
        }
        else if( OPERATOR_LESS_OR_EQUAL == iOp )
        {
            strOperator = "<=";
        }
        else if( OPERATOR_EXISTS == iOp )
        {
            strOperator = "";
        }
        else if( OPERATOR_CONTAINS == iOp )
        {
            strOperator = "~=";
        }
        else if( OPERATOR_NOT_CONTAINS == iOp )
        {
            strOperator = "~!";
        }

        return strOperator;
    }

    /**
     * Returns a human readable operator name
     * 
     * @param iOp
     * the operator to translate into a human readable name
     * 
     * @return
     * a human readable operator name
     */
    public static String getAtomicOperatorDisplayName( int iOp )
    {
        // Unknown values fall back to "EQUALS", matching the "==" fallback of the display string.
        String strOperator = "EQUALS";
        if( OPERATOR_EQUALS == iOp )
        {
            strOperator = "EQUALS";
        }
        else if( OPERATOR_NOT_EQUAL == iOp )
        {
            strOperator = "NOT EQUALS";
        }
        else if( OPERATOR_GREATER_OR_EQUAL == iOp )
        {
            strOperator = "GREATER OR EQUALS";
        }
        else if( OPERATOR_LESS_OR_EQUAL == iOp )
        {
            strOperator = "LESS OR EQUALS";
        }
        else if( OPERATOR_EXISTS == iOp )
        {
            strOperator = "EXISTS";
        }
        else if( OPERATOR_CONTAINS == iOp )
        {
            strOperator = "CONTAINS";
        }
        else if( OPERATOR_NOT_CONTAINS == iOp )
        {
            strOperator = "NOT CONTAINS";
        }

        return strOperator;
    }

    /**
     * Indicates whether the expression is nesting
     *
     * @return
     * true if the expression is nesting, false otherwise.
     */
    public boolean isNesting()
    {
        return false;
    }


    /**
     * Indicates whether the expression is complex
     *
     * @return
     * true if the expression is complex, false otherwise.
     */
    public boolean isComplex()
    {
        return false;
    }


    /**
     * Returns the list of leaf expression names for the provided expression
     *
     * @return
     * the list of leaf expression names
     */
    public List<String> getLeafExpressionNames()
    {
        final List<String> leafExpressionNames = new LinkedList<>();
        getLeafExpressionNames(this, leafExpressionNames);
        return leafExpressionNames;
    }


    /**
     * Fill in the values of the leaves in this expression using the supplied values
     *
     * @param constants
     * the values for the leaves
     *
     * @return
     * true if every leaf received a value, false otherwise
     */
    public boolean fillInLeaves(SourceAttrValues constants)
    {
        // These are the live operands of this tree, not copies, so setValue below changes this
        // expression.
        final List<XNFExpression> leaves = getLeafExpressions();

        for (final XNFExpression leaf : leaves)
        {
            // Only the first value for a name is used, and any others are ignored.
            final String constantValue = CollectionUtil.getFirst(constants.getValues(leaf.getName()));

            // Stops at the first leaf with no value. Leaves already filled keep their new values,
            // so a false result can leave the tree partly updated.
            if (constantValue == null)
            {
                return false;
            }

            leaf.setValue(constantValue);
        }

        return true;
    }


    /**
     * Returns the leaf expression names for this expression.
     *
     * @param expression
     * the expression to check.
     *
     * @param leafExpressionNames
     * the list that will be populated with leaf expression names.
     */
    private static void getLeafExpressionNames(XNFExpression expression, List<String> leafExpressionNames)
    {
        // Uses isComplex, unlike getLeafExpressions, which checks the type. A complex expression
        // with zero or one operand is added by its rendered name instead of being descended into.
        // For example, (a) adds "(a)" rather than "a".
        if (expression.isComplex())
        {
            List<XNFExpression> operands = ((XNFComplexExpression)expression).getOperands();

            for (int ii = 0; ii < operands.size(); ++ii)
            {
                getLeafExpressionNames(operands.get(ii), leafExpressionNames);
            }
        }
        else
        {
            leafExpressionNames.add(expression.getName());
        }
    }


    /**
     * Returns the list of leaf expressions for the provided expression
     *
     * @return
     * the list of leaf expressions
     */
    public List<XNFExpression> getLeafExpressions()
    {
        final List<XNFExpression> leafExpressions = new LinkedList<> ();
        getLeafExpressions(this, leafExpressions);
        return leafExpressions;
    }


    /**
     * Collects the leaf expressions of this expression.
     *
     * @param expression
     * the expression to check.
     *
     * @param leafExpressions
     * the list that will be populated with leaf expressions.
     */
    private static void getLeafExpressions(XNFExpression expression, List<XNFExpression> leafExpressions)
    {
        // Descends into every complex expression, however many operands it has. An empty one
        // contributes no leaves, and a bare leaf yields itself.
        if (expression instanceof XNFComplexExpression)
        {
            XNFComplexExpression complexExpression = (XNFComplexExpression) expression;
            List<XNFExpression> operands = complexExpression.getOperands();

            for (int ii = 0; ii < operands.size(); ++ii)
            {
                expression = operands.get(ii);

                if (expression instanceof XNFComplexExpression)
                {
                    getLeafExpressions(expression, leafExpressions);
                }
                else
                {
                    leafExpressions.add(expression);
                }
            }
        }
        else
        {
            leafExpressions.add(expression);
        }
    }


    /**
     * Derived from toString, so it matches equals. The hash changes whenever name, value, operator
     * or operands change.
     */
    @Override
    public int hashCode()
    {
        return toString().hashCode();
    }


    @Override
    public boolean equals(Object object)
    {
        // Equality is by rendered text, so a leaf and a complex expression that render the same
        // are equal. Display names do not take part.
        if (object instanceof XNFExpression)
        {
            return this.toString().equals(object.toString());
        }

        return false;
    }


    @Override
    public int compareTo(XNFExpression object)
    {
        int iCompare = 1;

        XNFExpression switchObject = object;

        // A null argument returns 1, putting this expression after it, instead of throwing.
        // Otherwise the ordering is the lexical order of toString.
        if (switchObject != null)
        {
            iCompare = this.toString().compareTo(object.toString());
        }

        return iCompare;
    }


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
     * @return
     * the string form of this object
     */

    private String toString(boolean bDisplay)
    {
        // Each mode has its own cache, and the display mode takes its name from
        // getOperandDisplayName so subclasses can change it. Caches are cleared only by setName,
        // setValue and setAtomicOperator.
        String strExpression = m_strCachedToString;

        String strName = m_strName;

        if (bDisplay)
        {
            strExpression = m_strCachedToDisplayString;
            strName = this.getOperandDisplayName();
        }

        if(strExpression == null)
        {
            // cache the results

            final StringBuilder expressionBuilder = new StringBuilder(256);
            expressionBuilder.append(strName);

            // get the operator as a string (may blank)
            if( null != m_strValue )
            {
                // Only null suppresses the operator and value. An empty value still prints its
                // quotes.
                expressionBuilder.append(this.getAtomicOperatorDisplayString());
                expressionBuilder.append("\"");
                expressionBuilder.append(m_strValue);
                expressionBuilder.append("\"");
            }

            if (bDisplay)
            {
                m_strCachedToDisplayString = expressionBuilder.toString();
                strExpression =  m_strCachedToDisplayString;
            }
            else
            {
                m_strCachedToString = expressionBuilder.toString();
                strExpression =  m_strCachedToString;
            }
        }

        return strExpression;
    }

    public String toString(int iDepth)
    {
        StringBuilder str = new StringBuilder(128);

        str.append(StringUtil.getSpaces(iDepth) + "Expression:\n");
        str.append(StringUtil.getSpaces(iDepth + 1) + "Name: " + m_strName + "\n");
        str.append(StringUtil.getSpaces(iDepth + 1) + "Operator: " + this.getAtomicOperatorDisplayString() + "\n");
        str.append(StringUtil.getSpaces(iDepth + 1) + "Value: " + m_strValue + "\n");

        if (null != m_markup)
        {
            str.append(m_markup.toString(iDepth + 1));
        }

        return str.toString();
    }


    /**
     * Validates that the supplied String does not contain an empty string or a reserved character
     *
     * @param strOperand the String
     *
     * @exception IllegalArgumentException Thrown if a bad string argument is supplied
     */
    protected static void checkString(final String strOperand)
    throws IllegalArgumentException
    {
        // Null and empty are both rejected, so every stored name is at least one character long.
        if( null == strOperand || 0 == strOperand.length() )
        {
            throw new IllegalArgumentException( "The string may neither be null nor empty" );
        }

        // These are the characters the rendered form uses as separators: spaces around AND and OR,
        // parentheses around groups, and = inside operators.
        if( -1 != strOperand.indexOf(' ') ||
            -1 != strOperand.indexOf('(') ||
            -1 != strOperand.indexOf(')') ||
            -1 != strOperand.indexOf('=') )
        {
            throw new IllegalArgumentException( "The string may not contain a reserved character" );
        }
    }

    /**
     * Returns the markup container for the expression/operand
     *
     * @return
     * the markup container
     */
    public MarkupContainer getMarkupContainer()
    {
        return m_markup;
    }

    /**
     * Adds a markup item to the markup group hierarchy.
     *
     * @param markupItem The markup item to add.
     */
    public void addMarkupItem(MarkupItem markupItem)
    {
        // The container is created only when the first item is added, so expressions without
        // markup keep it null.
        if ( null == m_markup )
        {
            m_markup = new MarkupContainer();
        }

        // Passes this expression along with the item.
        m_markup.addMarkupItem(markupItem, this);
    }


    /**
     * This method is to contain ALL markup items of the specified implementation.
     *
     * @param markupItemClass The instance class to use.
     *
     * @return The markup items of the specified class implementation.
     */
    public Collection<? extends MarkupItem> getMarkupItems ( Class<? extends MarkupItem> markupItemClass )
    {
        // With no markup, the lookups return null rather than an empty collection, so callers must
        // check for null.
        if ( null == m_markup  )
        {
            return null;
        }

        return m_markup.getMarkupItems( markupItemClass );
    }


    /** This method is to contain markup items of the specified implementation under
     * the specified markup group(s).
     *
     * @param markupItemClass The instance class to use.
     * @param queryGroup The markup group(s) to use.
     *
     * @return The markup items of the specified class implementation under the specified
     * markup group(s)
     */
    public Collection<? extends MarkupItem> getMarkupItems ( Class<? extends MarkupItem> markupItemClass, MarkupGroup queryGroup )
    {
        if ( null == m_markup )
        {
            return null;
        }

        return m_markup.getMarkupItems(markupItemClass, queryGroup);
    }


    /** This method is to contain markup items of the specified implementation ONLY if there is a
     * uniquely identifiable markup item under the given markup instance class and markup group(s).
     *
     *
     * @param markupItemClass The instance class to use.
     *
     * @return The uniquely identifiable markup item under the given markup instance class and
     * markup group(s).
     */
    public MarkupItem getMarkupItem ( Class<? extends MarkupItem> markupItemClass )
    {
        if ( null == m_markup )
        {
            return null;
        }

        return m_markup.getMarkupItem(markupItemClass);
    }


    /** This method is to contain markup items of the specified implementation ONLY if there is a
     * uniquely identifiable markup item under the given markup instance class and markup group(s).
     *
     *
     * @param markupItemClass The instance class to use.
     * @param queryGroup The markup group(s) to use.
     *
     * @return The uniquely identifiable markup item under the given markup instance class and
     * markup group(s).
     */
    public MarkupItem getMarkupItem ( Class<? extends MarkupItem> markupItemClass, MarkupGroup queryGroup )
    {
        if ( null == m_markup )
        {
            return null;
        }

        return m_markup.getMarkupItem(markupItemClass, queryGroup);
    }


    /**
     * This method will return a uniquely identifiable markup item under the
     * given markup instance class and available markup group(s).
     *
     * @param markupItemId an Identifier
     *
     * @return The uniquely identifiable markup item
     */
    public MarkupItem getMarkupItem (String markupItemId)
    {
        if ( null == m_markup )
        {
            return null;
        }

        return m_markup.getMarkupItem(markupItemId);
    }


    /** This method is to remove ALL markup items of a specified markup type as given.
     *
     * @param markupType The markup class of which to remove from the hierarchy.
     *
     */
    public void removeMarkupItems (Class<? extends MarkupItem> markupType)
    {
        if (null != m_markup)
        {
            m_markup.removeMarkupItems(markupType);
        }
    }


    /** This method is to remove a uniquely identifiable markup item as specified.
     *
     * @param markupItemId a valid Identifier
     */
    public void removeMarkupItem (String markupItemId)
    {
        if (null != m_markup)
        {
            m_markup.removeMarkupItem(markupItemId);
        }
    }
}
