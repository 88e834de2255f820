/*
 * Applies a case-insensitive, dot-all regular expression to the text of the token's argument and
 * returns that text with the first match, or every match when replaceAll is set, replaced. A regex
 * without variable parts is compiled once in the constructor, so a syntax error is reported when
 * the policy is loaded; otherwise it is expanded and compiled on every expand call. The
 * replacement is passed to Matcher, so $ group references and backslash escapes keep their regex
 * meaning.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.w3c.dom.Element;

class TokenReplaceFirst extends Token
{
    private Arg arg;

    private Object regex;           // Pattern or VarString, depending on whether it can be pre-compiled
    private VarString replaceWith;

    /**
     * The constructor sets this to false, so a subclass must assign it after calling super for the
     * assignment to take effect.
     */
    protected boolean replaceAll;


    // Constructor
    public TokenReplaceFirst(DirXMLScriptProcessor policy, Element tokenElement, boolean _nodesetContext)
      throws VRDException
    {
        super(policy, tokenElement, _nodesetContext);

        replaceAll = false;


        // Cache info needed to repeatedly process evaluation of this expression.

        String regexString = RuleUtil.getAttrString(tokenElement, "regex", null);
        VarString regexVarString = new VarString(staticContext, regexString, 1);
        if (regexVarString.isStringOnly())
        {
            try
            {
                // These flags must stay identical to the ones in expand so that a precompiled
                // pattern and a pattern compiled at run time match the same way.
                regex = Pattern.compile(regexString, Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE);
            }
            catch (PatternSyntaxException pse)
            {
                throw new VRDException(Errors.E_INVALID_REGEX, RuleUtil.getNodeLocation(tokenElement), regexString, pse.toString());
            }
        }
        else
        {
            regex = regexVarString;
        }

        replaceWith = new VarString(staticContext, RuleUtil.getAttrString(tokenElement, "replace-with", ""), 2);

        arg = new Arg(policy, tokenElement);
    }


    // Evaluate the token in a dynamic context.
    Object expand(Element operation, RuleDynamicContext dynamicContext)
      throws VRDException
    {
        Pattern pattern;
        if (regex instanceof Pattern)
        {
            pattern = (Pattern) regex;
        }
        else
        {
            String patternString = ((VarString) regex).expand(dynamicContext);
            try
            {
                // A dynamic pattern is compiled on every call, and a bad pattern throws before the
                // argument is evaluated.
                pattern = Pattern.compile(patternString, Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE);
            }
            catch (PatternSyntaxException pse)
            {
                throw new VRDException(Errors.E_INVALID_REGEX, location, patternString, pse.toString());
            }
        }


        String replaceWithString = replaceWith.expand(dynamicContext);

        Matcher matcher = pattern.matcher(arg.evaluate(operation, dynamicContext).toString());

        if (replaceAll)
            return matcher.replaceAll(replaceWithString);
        else
            return matcher.replaceFirst(replaceWithString);
    }
}
