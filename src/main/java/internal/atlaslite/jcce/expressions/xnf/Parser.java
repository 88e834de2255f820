package internal.atlaslite.jcce.expressions.xnf;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

/**
 * Parse an XNF expression string and convert it into an XNF
 * expression tree.
 */
class Parser
{
    /**
     * Parse an XNF string into an XNFExpression tree. If no errors
     * occur, a valid XNFExpression is returned. Otherwise,
     * a ParseException is thrown.
     *
     * @param  strXNF          XNF expression string to parse.
     * @return                 XNFExpression tree.
     *
     * @throws ParseException  If a syntax error occurs.
     */
    public static XNFExpression parse(final String strXNF) throws ParseException
    {
        // The scanner is read once; its tokens are copied into alTokens, which every later step
        // edits in place.
        final Scanner scanner = new Scanner(strXNF);
        // Holds a mix of ScannerToken parentheses and operators and XNFExpression leaves; later
        // passes replace runs of these with combined expressions until one entry is left.
        final List alTokens = new LinkedList();

        // First parse the XNF expression into a list of tokens
        parseXNFExpression(scanner, alTokens);

        // Second check the tokens for syntax errors
        checkParenthesisSyntax(alTokens);

        // Third, process the list of tokens into a tree structure
        while (1 < alTokens.size())
        {
            // Depths and indexes are recomputed every pass because the previous pass removed
            // entries and shifted positions.
            final int[] arnParenDepth = findParenthesisDepth(alTokens);
            final int[] arnIdxs = findDeepestParenthesisIndexes(arnParenDepth);

            //The top level of the tree does not have parenthesis so...
            if (-1 == arnIdxs[STARTIDX_IDX] || -1 == arnIdxs[ENDIDX_IDX])
                simplifyExpressions(alTokens, 0, alTokens.size() - 1);
            else
                simplifyExpressions(alTokens, arnIdxs[STARTIDX_IDX] + 1, arnIdxs[ENDIDX_IDX] - 1);
        }

        // An empty or whitespace-only input yields no tokens, so null is returned.
        XNFExpression expr = null;

        if (false == alTokens.isEmpty())
        {
            final Iterator iterator = alTokens.iterator();
            // After the loop at most one entry remains, the root of the tree.
            final Object obj = iterator.next();

            if (false == (obj instanceof XNFExpression))
                throw new ParseException("Parse Error: Expected expression, got " + obj, 0);

            expr = (XNFExpression) obj;
        }

        return expr;

    } // parse


    /**
     * The purpose of this method is to take the scanner's token responses
     * and restructure them into an XNFExpression tree.
     * To do so, this function assumes that the token responses
     * follow the regular expression shown below:
     *
     * <br>(expression (AND | OR) expression)+
     *
     * <br>expression: <br>identifier (equ | notEqu | greaterEqu | lessEqu | contains | notContains)
     * <br>identifier <br>literalString | (L_PAREN expression R_PAREN)
     *
     * <br>
     * <br>The input collection is modified by this method.
     * <br>The output collection is output by reference modification to the input
     * collection
     *
     * @param  scanner         Scanner of XNF text.
     * @param  alOut           Output list of tokens.
     *
     * @throws ParseException If a syntax error occurs.
     */
    private static void parseXNFExpression(final Scanner scanner,
                                           final List alOut) throws ParseException
    {
        // Only parentheses, AND, OR and identifiers reach the list; any other token read at this
        // level adds nothing to it.
        ScannerResponse response = scanner.request();

        while (ScannerToken.END_OF_FILE != response.getToken())
        {
            if (ScannerToken.L_PAREN == response.getToken())
                alOut.add(ScannerToken.L_PAREN);
            else if (ScannerToken.R_PAREN == response.getToken())
                alOut.add(ScannerToken.R_PAREN);
            else if (ScannerToken.AND == response.getToken())
                alOut.add(ScannerToken.AND);
            else if (ScannerToken.OR == response.getToken())
                alOut.add(ScannerToken.OR);
            else if (ScannerToken.IDENTIFIER == response.getToken())
            {
                // The identifier is pushed back so parseExpression reads it again as its first
                // token.
                scanner.saveResponse(response);
                parseExpression(scanner, alOut);
            }

            response = scanner.request();
        }
    }


    /**
     * The purpose of this method is to validate that the list
     * of responses matches the following form:
     *
     * <br>expression:    identifier (equ | notEqu | greaterEqu | lessEqu | contains | notContains)
     * <br>identifier     <br>literalString | (L_PAREN expression R_PAREN)
     *
     * <br>
     * <br>The input collection is modified by this method and the output
     * collection is the result of the modification passed by reference.
     *
     * @param  alOut            Scanner's token responses.
     *
     * @throws ParseException If invalid syntax was encountered.
     */
    private static void parseExpression(final Scanner scanner,
                                        final List alOut) throws ParseException
    {
        // Make sure first token was an identifier.
        ScannerResponse response = scanner.request();

        if (ScannerToken.IDENTIFIER != response.getToken())
            throw new ParseException("Parse Error: Expected IDENTIFIER, got " +
                                     response.toString(1),
                                     scanner.getIdxOfPreviousScan());

        // Everything checks out well so far, so continue determining
        // the type of operator.
        final ScannerResponse responseID = response;
        // The token after the identifier decides the shape: a comparison operator starts IDENT OP
        // "literal", and anything else means a bare identifier.
        final ScannerResponse responseOP = scanner.request();
        // These values are passed to XNFExpression as the operator index; no token here yields 4.
        int idxOP = 0;

//double equals
        if (ScannerToken.DOUBLE_EQUALS == responseOP.getToken())
            idxOP = 0;
//exclamation mark and equals
        else if (ScannerToken.NOT_EQUAL == responseOP.getToken())
            idxOP = 1;
//greater than or equal
        else if (ScannerToken.GREATER_OR_EQUAL == responseOP.getToken())
            idxOP = 2;
//less than or equal
        else if (ScannerToken.LESS_OR_EQUAL == responseOP.getToken())
            idxOP = 3;
//contains
        else if (ScannerToken.CONTAINS == responseOP.getToken())
            idxOP = 5;
//not contains
        else if (ScannerToken.NOT_CONTAINS == responseOP.getToken())
            idxOP = 6;
        else
        {
            // A bare identifier has no operator or literal. The token that followed it, such as
            // AND or R_PAREN, is saved so the caller's loop sees it next.
            final XNFExpression expr = new XNFExpression(responseID.getText(), null);
            alOut.add(expr);
            scanner.saveResponse(responseOP);

            return;
        }

        //get the operand
        final ScannerResponse responseDQ1 = scanner.request();

        // The value must be quoted, e.g. name == "abc"; an unquoted value throws here.
        if (ScannerToken.D_QUOTE != responseDQ1.getToken())
            throw new ParseException("Parse Error: Expected D_QUOTE, got " +
                                     responseDQ1.toString(1),
                                     scanner.getIdxOfPreviousScan());

        // In literal mode whitespace comes back as tokens and a backslash escapes the next
        // character, so \" inside the literal does not end it.
        scanner.setScanningLiteralString(true);

        // The closing quote is left on the scanner's saved list and read just below; a literal
        // with no closing quote throws from request.
        final Collection cltNay = scanner.request(ScannerToken.D_QUOTE); //everything up to the closing quote
        // Switched off before the closing quote is read back, so tokens after the literal skip
        // whitespace again.
        scanner.setScanningLiteralString(false);

        // The literal is rebuilt from the token texts. Example: "a b" gives IDENTIFIER a,
        // WHITE_SPACE and IDENTIFIER b, joined to a b. Two adjacent quotes give an empty string.
        String strLiteral = "";

        for (final Iterator iter = cltNay.iterator(); iter.hasNext(); )
        {
            final ScannerResponse responseNay = (ScannerResponse) iter.next();
            strLiteral += responseNay.getText();
        }

        final ScannerResponse responseDQ2 = scanner.request();

        if (ScannerToken.D_QUOTE != responseDQ2.getToken())
            throw new ParseException("Parse Error: Expected D_QUOTE, got " +
                                     responseDQ2.toString(1),
                                     scanner.getIdxOfPreviousScan());

        //It all checks out, so add the expression to our list of tokens.
        final XNFExpression expr = new XNFExpression(responseID.getText(), idxOP, strLiteral);
        alOut.add(expr);
    }


    /**
     * The purpose of this method is to simplify parsed XNF expressions.
     * This notion of simplification is as follows. At each
     * level in the parsed XNF expression tree, all the parsed
     * expressions represent one operator - AND or OR.
     * In this way a simplified tree looks like so:
     * <br>
     *           AND
     * <br>      / | \
     * <br>     A  O  C
     * <br>        /|\
     * <br>       D E F
     * <br>
     * <br>The input collection is modified by this method, with the changes taking place
     * between nStartIdx and nEndIdx. The input collection is then output
     * by reference.
     *
     * @param  alOut            XNF parsed expression.
     * @param  nStartIdx         Array index to start simplifying at in alOut.
     * @param  nEndIdx           Array index to simplify up to in alOut.
     *
     * @throws ParseException If something went wrong during the simplification.
     */
    private static void simplifyExpressions(final List alOut,
                                            final int nStartIdx,
                                            final int nEndIdx) throws ParseException
    {
        //Step 1. Make sure we have only one type of operand and get the operand.
        ScannerToken scnTokOP = null;

        // The range never holds parentheses: it is either the inside of a deepest group or a list
        // with none. Mixing AND and OR at one level throws, so a AND b OR c needs parentheses.
        for (int x = nStartIdx; x <= nEndIdx; x++)
        {
            final Object tempObj = alOut.get(x);

            if (tempObj instanceof ScannerToken)
            {
                final ScannerToken scnTokOPTemp = (ScannerToken) tempObj;

                if (null == scnTokOP)
                    scnTokOP = scnTokOPTemp;
                else if (scnTokOP != scnTokOPTemp)
                    throw new ParseException("Parse Error: Multiple operand type exist within one Expression sequence.", -1);
            }
        }

        //Step 2. Get all the expressions.
        final List alExpressions = new ArrayList();

        // Expressions keep their left-to-right order as children.
        for (int x = nStartIdx; x <= nEndIdx; x++)
        {
            final Object tempObj = alOut.get(x);

            if (tempObj instanceof XNFExpression)
                alExpressions.add((XNFExpression) tempObj);
        }

        //Step 3. Combine all the expressions into one expression and replace in parse tree.
        XNFExpression out = null;
        String strOperator = null;

        // With no operator the range may hold one expression at most; two side by side, as in ( a
        // b ), throw.
        if (null == scnTokOP)
        {
            //Special case: Strip away the parenthesis and simplify the expression within.
            if (1 < alExpressions.size())
                throw new ParseException("Parse Error: No operand token found within expression sequence.", -1);

            strOperator = "UNKNOWN";

            // A lone complex expression yields the opposite of its own operator; UNKNOWN stays
            // UNKNOWN.
            if (1 == alExpressions.size())
            {
                //A single complex expression gets the opposite of its own operator.
                final XNFExpression tempExpr = (XNFExpression) alExpressions.get(0);

                if (tempExpr instanceof XNFComplexExpression)
                {
                    strOperator = "OR";

                    if (((XNFComplexExpression) tempExpr).getOperator().equals("OR"))
                        strOperator = "AND";
                    else if (((XNFComplexExpression) tempExpr).getOperator().equals("UNKNOWN"))
                        strOperator = "UNKNOWN";
                }
            }
        }
        else
        {
            // A child still marked UNKNOWN takes the opposite of this level's operator, so
            // adjacent levels alternate as in the AND over OR diagram above.
            String strOperatorParent = "AND";
            strOperator = "OR";

            if (ScannerToken.AND == scnTokOP)
            {
                strOperatorParent = "OR";
                strOperator = "AND";
            }

            for (int x = 0; x < alExpressions.size(); x++)
            {
                final XNFExpression tempExpr = (XNFExpression) alExpressions.get(x);

                if (tempExpr instanceof XNFComplexExpression)
                {
                    if (((XNFComplexExpression) tempExpr).getOperator().equals("UNKNOWN"))
                        ((XNFComplexExpression) tempExpr).setOperator(strOperatorParent);
                }
            }
        }

        // A single expression is passed through unchanged; only two or more are wrapped in a new
        // XNFComplexExpression. The range is then removed from the end backwards so earlier
        // indexes stay valid during removal.
        if (alExpressions.isEmpty())
            throw new ParseException("Parse Error: No expression found within expression sequence.", -1);

        out = (XNFExpression) alExpressions.get(0);

        if (1 < alExpressions.size())
            out = new XNFComplexExpression(alExpressions, strOperator);

        //Remove the no longer needed nodes of our parse tree.
        for (int x = nEndIdx; x >= nStartIdx; x--)
            alOut.remove(x);

        //Add the simplified expression.
        alOut.add(nStartIdx, out);

        //Bubble up any unneeded parenthesis.
        if ((0 != nStartIdx) && (alOut.size() > (nStartIdx + 1)))
        {
            // Reached only when the new expression has a neighbour on both sides. Example: ( X )
            // becomes X, which lets the next pass see the enclosing level.
            final Object objLeft = alOut.get(nStartIdx - 1);
            final Object objRight = alOut.get(nStartIdx + 1);

            if ((objLeft instanceof ScannerToken) &&
                (objRight instanceof ScannerToken))
            {
                final ScannerToken tokenLeft = (ScannerToken) objLeft;
                final ScannerToken tokenRight = (ScannerToken) objRight;

                if ((ScannerToken.L_PAREN == tokenLeft) &&
                    (ScannerToken.R_PAREN == tokenRight))
                {
                    // The right parenthesis goes first; removing the left one first would shift
                    // the right one down to nStartIdx.
                    alOut.remove(nStartIdx + 1);
                    alOut.remove(nStartIdx - 1);
                }
            }
        }
    }


    /**
     * Return the depth of each token in the tree.
     * This method is very usefull in finding a sequence of nodes
     * that should be simplified.
     *
     * <br>The input collection is NOT modified by this method.
     *
     * @param  cltExpr          List containing parsed expressions in tree form.
     * @return                 array containing depth of token in list.
     */
    private static int[] findParenthesisDepth(final Collection cltExpr)
    {
        // An L_PAREN records the depth after entering and an R_PAREN the depth before leaving, so
        // a matching pair shares one number; every other entry is -1. Example: ( a AND ( b OR c )
        // ) gives 1,-1,-1,2,-1,-1,-1,2,1.
        int nDepth = 0;
        final int[] arnDepth = new int[cltExpr.size()];
        {
            for (int x = 0; x < arnDepth.length; x++) //for the cases of L_PAREN, R_PAREN, and ID
                arnDepth[x] = -1;
        }

        int idx = 0;

        for (final Iterator iter = cltExpr.iterator(); iter.hasNext(); idx++)
        {
            final Object obj = iter.next();

            if (obj instanceof ScannerToken)
            {
                final ScannerToken token = (ScannerToken) obj;

                if (token == ScannerToken.L_PAREN)
                {
                    nDepth++;
                    arnDepth[idx] = nDepth;
                }

                if (token == ScannerToken.R_PAREN)
                {
                    arnDepth[idx] = nDepth;
                    nDepth--;
                }
            }
        }

        return arnDepth;
    }


    /**
     * The purpose of this method is to take the output from
     * the method findParenthesisDepth and use it to find
     * the parenthesis starting and ending indexes for
     * the list parameter of that call.<br>
     * If no indexes are found, a -1 is returned in those
     * slots.
     *
     * @param nDept Array containing depth of children in parse tree.
     * @return                 array containing begin and end indivies to parenthesis
     *                         in the 0 and 1'st slots respectively.
     */
    private static int[] findDeepestParenthesisIndexes(final int[] nDept)
    {
        final int[] arnIdx = new int[IDX_ARRAY_SIZE];
        arnIdx[STARTIDX_IDX] = -1;
        arnIdx[ENDIDX_IDX] = -1;

        // The first entry at the greatest depth is an L_PAREN, and the next one at that depth is
        // its R_PAREN, since nothing deeper lies between. With depths 1,-1,-1,2,-1,-1,-1,2,1 the
        // result is {3, 7}. When groups tie, the leftmost is taken; with no parentheses both slots
        // stay -1.
        int nMaxValue = -1;

        for (int x = 0; x < nDept.length; x++)
            if ((-1 != nDept[x]) && (nMaxValue < nDept[x]))
                nMaxValue = nDept[x];

        if (-1 != nMaxValue)
        {
            for (int x = 0; x < nDept.length; x++)
                if ((nMaxValue == nDept[x]) && (-1 == arnIdx[ENDIDX_IDX]))
                    if (-1 == arnIdx[STARTIDX_IDX])
                        arnIdx[STARTIDX_IDX] = x;
                    else
                        arnIdx[ENDIDX_IDX] = x;
        }

        return arnIdx;
    }


    /**
     * The purpose of this method is to use the depth method
     * to find and flag all the unaligned parenthesis in
     * our tokens.
     *
     * @param  alOut           Scanner's token responses.
     */
    private static void checkParenthesisSyntax(final List alOut) throws ParseException
    {
        final int[] nDepth = findParenthesisDepth(alOut);
        // Depths are read left to right: a value above the top of the stack opens a level, an
        // equal value closes it, and a lower one throws. Example: ( ( a ) gives 1,2,2 and leaves 1
        // on the stack.
        final Stack stack = new Stack();

        for (int x = 0; x < nDepth.length; x++)
            if (nDepth[x] != -1)
            {
                if (0 == nDepth[x])
                    throw new ParseException("Parse Error: Parenthesis syntax error", x);

                if (0 == stack.size())
                    stack.push(new Integer(nDepth[x]));
                else
                {
                    final int nIMP = ((Integer) stack.peek()).intValue();

                    if (nDepth[x] == nIMP)
                        stack.pop();
                    else if (nDepth[x] > nIMP)
                        stack.push(nDepth[x]);
                    else
                        throw new ParseException("Parse Error: Parenthesis syntax error", x);
                }
            }

        // Anything left on the stack means a group was never closed; the error offset is the token
        // count.
        if (0 != stack.size())
            throw new ParseException("Parse Error: Parenthesis syntax error", nDepth.length);
    }


//Constants
    private static final int STARTIDX_IDX = 0;
    /**
     * STARTIDX_IDX and ENDIDX_IDX name the two slots of the array returned by
     * findDeepestParenthesisIndexes.
     */
    private static final int ENDIDX_IDX = 1;
    private static final int IDX_ARRAY_SIZE = 2;
}
