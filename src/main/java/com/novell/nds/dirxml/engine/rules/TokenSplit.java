package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.xml.xpath.InsertionOrderNodeSet;
import com.novell.xml.xpath.NodeSet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.w3c.dom.Element;

/**
 * Splits the arg text into a node set of text nodes on a regex delimiter, optionally honouring CSV
 * quoting.
 */
class TokenSplit extends Token
{
    Arg arg;

    private Object delimiter;       // Pattern or VarString, depending on whether it can be pre-compiled
    private boolean csv;


    // Constructor
    public TokenSplit(DirXMLScriptProcessor policy, Element tokenElement, boolean _nodesetContext)
      throws VRDException
    {
        super(policy, tokenElement, _nodesetContext);


        // Cache info needed to repeatedly evaluate this expression.

        String delimiterString = RuleUtil.getAttrString(tokenElement, "delimiter", null);
        VarString delimiterVarString = new VarString(staticContext, delimiterString, 1);
        // A constant delimiter is compiled once, so a bad pattern fails at load time. A variable
        // one is compiled on each evaluation.
        if (delimiterVarString.isStringOnly())
        {
            try
            {
                delimiter = Pattern.compile(delimiterString, Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE);
            }
            catch (PatternSyntaxException pse)
            {
                throw new VRDException(Errors.E_INVALID_REGEX, RuleUtil.getNodeLocation(tokenElement), delimiterString, pse.toString());
            }
        }
        else
        {
            delimiter = delimiterVarString;
        }

        csv = RuleUtil.getAttrBoolean(tokenElement, "csv", false);

        arg = new Arg(policy, tokenElement);
    }

    // Evaluate the token in a dynamic context.
    Object expand(Element operation, RuleDynamicContext dynamicContext)
      throws VRDException
    {
        NodeSet retVal = new InsertionOrderNodeSet();

        Pattern pattern;
        if (delimiter instanceof Pattern)
        {
            pattern = (Pattern) delimiter;
        }
        else
        {
            String patternString = ((VarString) delimiter).expand(dynamicContext);
            try
            {
                pattern = Pattern.compile(patternString, Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE);
            }
            catch (PatternSyntaxException pse)
            {
                throw new VRDException(Errors.E_INVALID_REGEX, location, patternString, pse.toString());
            }
        }

        String line = arg.evaluate(operation, dynamicContext).toString();

        // Empty input yields an empty node set, not a single empty field.
        if (line.length() > 0)
        {
            if (csv)
            {
                int lineEnd = line.length();

                // find(int) resets the matcher before searching, so one matcher serves every
                // field.
                Matcher matcher = pattern.matcher(line);

                StringBuffer field = new StringBuffer();
                int fieldStart = 0;
                int currentPos = 0;

                boolean brokenField = false;
                boolean delimiterAtEnd = false;

                // Each pass emits one field. With delimiter ",", a,"b,c",d gives a, b,c and d, and
                // "x""y" gives x"y. A leading delimiter gives an empty first field.
                while (currentPos < lineEnd)
                {
                    fieldStart = currentPos;
                    int realFieldStart = currentPos;    // Save initial position in case we need to parse the field later as an non-quoted field with a broken quote.
                    field.setLength(0);

                    // brokenField forces the unquoted path for a field whose quoting failed, so
                    // the retry always advances.
                    if (brokenField || line.charAt(currentPos) != FIELD_QUOTE)
                    {
                        // Search for the next delimiter match from the current position.
                        if (matcher.find(currentPos))
                        {
                            field.append(line.substring(fieldStart, matcher.start()));
                            currentPos = matcher.end();
                            if (currentPos == lineEnd)
                                delimiterAtEnd = true;
                        }
                        else
                        {
                            // There is no more delimiter.  Copy the remainder of the line to field and finish.
                            field.append(line.substring(fieldStart, lineEnd));
                            currentPos = lineEnd;
                        }
                    }
                    else
                    {
                        currentPos++;
                        fieldStart = currentPos;
                        int quotePos;
                        for (;;)
                        {
                            // Find a quotation mark, which may be the ending quote or the first half of a pair.
                            quotePos = line.indexOf(FIELD_QUOTE, currentPos);
                            if (quotePos == -1)
                            {
                                // There is an unterminated quote.
                                // We can throw an exception and abort the parsing operation, or we can attempt
                                // to continue on as if the destination connector were not honoring the field quotes.
                                // Let's do the latter.
                                // Clean up and restart the parsing of this field as a non-quoted field.
                                currentPos = realFieldStart;
                                // For example, the input "abc comes back as the single field "abc,
                                // quote included.
                                brokenField = true;
                                break;
                            }

                            // The bounds check keeps charAt inside the line when the quote is the
                            // last character.
                            if (quotePos < lineEnd - 1 && line.charAt(quotePos + 1) == FIELD_QUOTE)
                            {
                                // OK, we got a pair of quotes.  Copy everything before the pair to field.
                                field.append(line.substring(fieldStart, quotePos + 1));
                                // Move the current position and continue searching for the end of the field.
                                currentPos = quotePos + 2;
                                fieldStart = currentPos;
                            }
                            else
                            {
                                // We found an ending quote of the field.
                                break;
                            }
                        }

                        if (brokenField)
                            continue;   // The field is messed up anyway.  Start all over with the field.

                        field.append(line.substring(fieldStart, quotePos));
                        // Move the current position past the ending quotation mark.
                        currentPos = quotePos + 1;
                        if (currentPos < lineEnd)   // Check addresses the possibility that there is nothing after the ending quote.
                        {
                            // If there is anything following the ending quote, it must only be the delimiter.
                            // Check whether the delimiter follows the ending quote.
                            // If there is text following the field (between the ending quote and the delimiter),
                            // such as in the case where there is an embedded quoted field in the middle of non-quoted text,
                            // then the field is parsed again as a non-quoted field.
                            if (matcher.find(currentPos) && matcher.start() == currentPos)
                            {
                                currentPos = matcher.end();
                                if (currentPos == lineEnd)
                                    delimiterAtEnd = true;
                            }
                            else
                            {
                                // We got text following the ending quote.
                                // We can throw an exception and abort the parsing operation, or we can continue
                                // parsing the field as the field were not quoted.
                                // Let's do the latter.
                                currentPos = realFieldStart;
                                brokenField = true;
                                continue;   // The field is messed up anyway.  Start all over with the field.
                            }
                        }
                    }

                    // Create a non-formatted text node with the field text.
                    retVal.add(RuleUtil.createSandboxTextNode(field.toString(), dynamicContext));

                    // Reset only after a field is emitted, so the unquoted retry applies to that
                    // one field.
                    brokenField = false;
                }

                // Only a delimiter that ends the line adds this field. For example, a, gives a and
                // an empty field.
                if (delimiterAtEnd)
                {
                    // There is a delimiter at the end of the line.  Include an empty token at the end of the node-set.
                    retVal.add(RuleUtil.createSandboxTextNode("", dynamicContext));
                }
            }
            else
            {
                // Use negative value for limit to ensure that trailing delimiters result in trailing empty strings.
                String[] strings = pattern.split(line, -1);
                // For example, a,,b, gives a, "", b and "".
                for (int i = 0; i < strings.length; i++)
                    retVal.add(RuleUtil.createSandboxTextNode(strings[i], dynamicContext));
            }
        }

        return retVal;
    }

    private static final char FIELD_QUOTE = '"';
}
