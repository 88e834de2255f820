/*
 * Produces a value for the name attribute that no destination object currently holds, by building
 * candidate strings and testing each with destQueryProcessor.search until a search comes back
 * empty. The constructor validates everything once: an optional leading association (type 1) or DN
 * (type 3) argument, passed to every search, followed by type 6 pattern arguments, of which at
 * least one is required. expand tries raw patterns and numbered variants as counterUse and
 * counterPattern direct. When every candidate is taken, it warns or throws according to
 * onUnavailable.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.xml.xpath.NodeSet;

import org.w3c.dom.Element;

/**
 Generates a unique name based on the information retrieved from the
 fields embedded in the token.
*/
class TokenUniqueName extends Token
{

    /**
     Constructor

     @param policy the stylesheet processor to
            which this instruction belongs
     @param tokenElement the token element
     @param nodesetContext true if context requires a nodeset;
            false if context requires a string
    */
    public TokenUniqueName( DirXMLScriptProcessor policy,
                          Element      tokenElement,
                          boolean         nodesetContext )
    throws VRDException
    {
        super( policy, tokenElement, nodesetContext );

        name = RuleUtil.getAttrString( tokenElement, "name", "[Entry].rdn" );

        // identity check: true only when the default was used
        if ( staticContext.fromNDS && name == "[Entry].rdn"  )
        {
            // When fromNDS is set, the name attribute must be written explicitly. The default is
            // accepted only otherwise.
            throw new VRDException(
                      Errors.E_MISSING_ATTR_VALUE,
                      location,
                      "name",
                      tokenElement.getNodeName() );
        }

        // counterStart is the first number appended to a pattern, and each counter loop begins
        // again from it.
        counterStart = RuleUtil.getAttrInt( tokenElement,
                                            "counter-start",
                                            1,
                                            false,
                                            0,
                                            134217727 );

        // counterDigits caps the width of the appended number. A counter whose decimal form is
        // longer ends the loop for that pattern, so with 0 no numbered candidate is ever tried.
        counterDigits = RuleUtil.getAttrInt( tokenElement,
                                             "counter-digits",
                                             1,
                                             false,
                                             0,
                                             11 );

        // With padding on, the number is left-filled with zeros to counterDigits; for example, 7
        // with 3 digits becomes 007.
        counterPad = RuleUtil.getAttrBoolean( tokenElement, "counter-pad", true );

        scope = RuleUtil.getAttrString(
                    tokenElement,
                    "scope",
                    "subtree" );

        // expand branches on the plain numbers these lookups yield, which default to 2, 1 and 2.
        counterUse = RuleUtil.getAttrIndex(
                         tokenElement,
                         "counter-use",
                         2,
                         RuleConstants.COUNTER_USE_TABLE );

        counterPattern = RuleUtil.getAttrIndex(
                             tokenElement,
                             "counter-pattern",
                             1,
                             RuleConstants.COUNTER_PATTERN_TABLE );

        onUnavailable = RuleUtil.getAttrIndex(
                            tokenElement,
                            "on-unavailable",
                            2,
                            RuleConstants.ON_UNAVAILABLE_TABLE );


        // scope goes unchanged into every search, so only these two values ever reach it.
        if ( !scope.equals( "subtree" ) &&
             !scope.equals( "subordinates" ) )
        {
            throw new VRDException(
                      Errors.E_INVALID_ATTR_VALUE,
                      location,
                      scope,
                      "scope",
                      tokenElement.getNodeName() );
        }

        args = Arg.getArgs( policy, tokenElement );

        if ( args == null || args.length == 0 )
        {
            throw new VRDException(
                      Errors.E_MISSING_ELEMENT,
                      location,
                      "arg-string" );
        }
        // Position 0 may be type 1 or 3, and every other argument must be type 6. Any other type
        // anywhere, or type 1 or 3 later, is rejected.
        boolean foundStringArg = false;
        for ( int i=0; i < args.length; i++ )
        {
            switch ( args[i].getType() )
            {
                case 6:
                {
                    foundStringArg = true;
                    break;
                }

                case 1:
                case 3:
                {
                    if ( i > 0 )
                    {
                        throw new VRDException(
                                  Errors.E_ELEMENT_NOT_ALLOWED,
                                  args[i].location,
                                  args[i].getTypeElementName(),
                                  tokenElement.getNodeName() );
                    }
                    break;
                }

                default:
                {
                    throw new VRDException(
                              Errors.E_ELEMENT_NOT_ALLOWED,
                              args[i].location,
                              args[i].getTypeElementName(),
                              tokenElement.getNodeName() );
                }
            }
        }
        if ( !foundStringArg )
        {
            throw new VRDException(
                      Errors.E_MISSING_ELEMENT,
                      location,
                      "arg-string" );
        }
    }

    /**
     Expands the token.

     @param operation the dummy operation element for expression
            execution context
     @param dynamicContext the rule's dynamic context
    */
    Object expand( Element operation, RuleDynamicContext dynamicContext )
    throws VRDException
    {
        String className = operation.getAttributeNS( null, "class-name" );
        String association = null;
        String destDn = null;

        int i = 0;

        // A leading association or DN argument is evaluated once, and i then starts past it. In
        // that case patterns[0] stays unused, because patterns is indexed like args.
        switch ( args[0].getType() )
        {
            case 1:
            {
                association = args[0].evaluate( operation, dynamicContext ).toString();
                i++;
                break;
            }

            case 3:
            {
                destDn = args[0].evaluate( operation, dynamicContext ).toString();
                i++;
                break;
            }
        }

        int patternBase = i;
        String[] patterns = new String[args.length];
        boolean firstPass = true;

        while ( true )
        {
            // Reaching the end of the arguments ends a pass. Only counterUse 2 gets a second pass,
            // which restarts at patternBase and now applies counters.
            if ( i == patterns.length )
            {
                if ( firstPass && counterUse == 2 )
                {
                    firstPass = false;
                    i = patternBase;
                    continue;
                }

                // no unique value found
                switch ( onUnavailable )
                {
                    // Value 1 logs a warning carrying the operation's event-id and then returns
                    // the empty string. Value 2 throws an ordinary error and 3 a fatal policy
                    // error. Any other value returns the empty string silently.
                    case 1:
                    {
                        // add <status> element (actually a warning)
                        Element status = operation.getOwnerDocument().createElementNS( null, "status" );
                        status.setAttributeNS( null, "level", "warning" );
                        XdsUtil.copyAttributeNS( operation, null, "event-id", status );
                        XdsUtil.setNodeText( status, Errors.getMessage( Errors.E_CANT_GENERATE_UNIQUE_ID, location ) );
                        StatusLog.log( status );
                        break;
                    }

                    case 2:
                    {
                        throw new VRDException( Errors.E_CANT_GENERATE_UNIQUE_ID, location );
                    }

                    case 3:
                    {
                        throw new VRDException(
                                  Errors.E_POLICY_FATAL_ERROR,
                                  Errors.getMessage( Errors.E_CANT_GENERATE_UNIQUE_ID, location ) );
                    }
                } // end switch( onUnavailable )

                return "";
            }

            // Patterns are evaluated only on the first pass. The second pass reads the stored
            // strings, which is valid because it starts only after the first pass has visited
            // every index.
            if ( firstPass )
            {
                patterns[i] = args[i].evaluate( operation, dynamicContext ).toString();
            }

            // Raw patterns are tested first unless counterUse is 1. With counterUse 1, the first
            // pass goes to the else branch, where patterns chosen by counterPattern are numbered
            // and the rest are tried raw.
            if ( firstPass && counterUse != 1 )
            {
                // check raw pattern
                NodeSet matches =
                    dynamicContext.destQueryProcessor.search(
                        scope,
                        association,
                        destDn,
                        className,
                        name,
                        patterns[i],
                        null );

                // An empty result means no object in scope holds this value for name, so the value
                // is unique.
                if ( matches.isEmpty() )
                {
                    // match failed: found a winner
                    return patterns[i];
                }
                // else matched: try again
            }
            else
            {
                // counter applies to all patterns, the first one, or the last one
                if ( counterPattern == 2 ||
                     ( counterPattern == 0 && i == patternBase ) ||
                     ( counterPattern == 1 && i == patterns.length - 1 ) )
                {
                    // Example: with pattern jsmith, counterStart 1, counterDigits 2 and padding
                    // on, the loop tries jsmith01 through jsmith99. The next counter, 100, exceeds
                    // 2 digits and breaks to the next pattern.
                    int counter = counterStart;

                    while ( true )
                    {
                        // compute our numeric suffix
                        String value = Integer.toString( counter );
                        counter++;
                        if ( value.length() > counterDigits )
                        {
                            break;
                        }
                        if ( counterPad )
                        {
                            while ( value.length() < counterDigits )
                            {
                                value = "0" + value;
                            }
                        }

                        // construct and test pattern
                        value = patterns[i] + value;
                        NodeSet matches =
                            dynamicContext.destQueryProcessor.search(
                                scope,
                                association,
                                destDn,
                                className,
                                name,
                                value,
                                null );

                        if ( matches.isEmpty() )
                        {
                            // match failed: found a winner
                            return value;
                        }
                        // else matched try again
                    }
                }
                else if ( firstPass )
                {
                    // check raw pattern
                    NodeSet matches =
                        dynamicContext.destQueryProcessor.search(
                            scope,
                            association,
                            destDn,
                            className,
                            name,
                            patterns[i],
                            null );

                    // On the first pass, patterns not chosen by counterPattern are still tried
                    // raw. On the second pass they are skipped.
                    if ( matches.isEmpty() )
                    {
                        // match failed: found a winner
                        return patterns[i];
                    }
                    // else matched: try again
                }
            }
            // Leaving either branch without a winner moves to the next pattern, including a
            // counter loop that ran out of digits.
            i++;
        }
    }

    /**
     * Attribute tested for uniqueness. It defaults to [Entry].rdn unless fromNDS forbids the
     * default.
     */
    private String name;
    private int counterStart;
    private int counterDigits;
    private String scope;
    private boolean counterPad;
    private int counterUse;
    private int counterPattern;
    private int onUnavailable;

    /**
     * Validated in the constructor: an optional association or DN at index 0, then the pattern
     * arguments.
     */
    Arg args[];

}
