/*
 * Reads an attribute's values from a source object and returns either the first value as a string
 * or all values as a node set, depending on nodesetContext. The constructor compiles the attribute
 * and class names as VarStrings and accepts at most one argument. When there is no argument,
 * expand takes the source instance from the operation. Otherwise it uses the association or DN the
 * argument evaluates to, checks dynamicContext.srcQueryCache first, and reads through
 * srcQueryProcessor only on a miss.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.xml.xpath.InsertionOrderNodeSet;
import com.novell.xml.xpath.NodeSet;

import org.w3c.dom.Element;

/**
 The <src-attr> token.
*/
class TokenSrcAttr extends Token
{

    /**
     Constructor

     @param policy the stylesheet processor to
            which this instruction belongs
     @param tokenElement the token element
     @param nodesetContext true if context requires a nodeset;
            false if context requires a string
    */
    public TokenSrcAttr( DirXMLScriptProcessor policy,
                       Element      tokenElement,
                       boolean         nodesetContext )
    throws VRDException
    {
        super( policy, tokenElement, nodesetContext );

        // When the attribute is absent, name defaults to null and class-name defaults to the empty
        // string.
        name = new VarString(
               staticContext,
               RuleUtil.getAttrString( tokenElement, "name", null ) );

        className = new VarString(
                    staticContext,
                    RuleUtil.getAttrString( tokenElement, "class-name", "" ) );

        // A null or empty argument array leaves arg null, and expand then reads from the
        // operation's own source instance. More than one argument is rejected below at the second
        // argument's location.
        Arg[] args = Arg.getArgs( policy, tokenElement );

        if ( args != null )
        {
            if ( args.length == 1 )
            {
                // Type 1 is later looked up as an association and type 3 as a DN, so every other
                // type is refused here.
                arg = args[0];
                switch ( args[0].getType() )
                {
                    case 1:
                    case 3:
                        // expected cases
                        break;

                    default:
                        throw new VRDException(
                                  Errors.E_ELEMENT_NOT_ALLOWED,
                                  arg.location,
                                  arg.getTypeElementName(),
                                  tokenElement.getNodeName() );
                };
            }
            else if ( args.length > 1 )
            {
                throw new VRDException(
                          Errors.E_TOO_MANY_ELEMENTS,
                          args[1].location,
                          args[1].getTypeElementName() );
            }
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
        Element[] values = null;
        Element src = null;
        int flags = 1;

        if ( !nodesetContext)
        {
            // only need first node
            flags |= 4;
        }

        String attrName = name.expand( dynamicContext );
        String[] attrNames = new String[] {attrName};
        String className = this.className.expand( dynamicContext );

        if ( arg == null )
        {
            src = RuleUtil.getSrcInstance( operation, attrName, staticContext, dynamicContext, policy );
        }
        else
        {
            // The argument result is stringified. Type 1 selects a cache lookup by association;
            // anything else, which can only be type 3, selects a lookup by DN.
            String dn = arg.evaluate( operation, dynamicContext ).toString();

            if ( arg.getType() == 1 )
            {
                src = dynamicContext.srcQueryCache.getByAssociation( dn, attrNames );
            }
            else
            {
                src = dynamicContext.srcQueryCache.getByDN( dn, attrNames );
            }

            // On a cache miss the value goes in the association slot for type 1 or the DN slot for
            // type 3, with null in the other slot. A found object is cached under the same
            // single-attribute array so later expansions can hit it.
            if ( src == null )
            {
                src =
                    dynamicContext.srcQueryProcessor.readObject(
                      ( arg.getType()  == 1 ) ? dn : null,
                      ( arg.getType()  == 3 ) ? dn : null,
                      className,
                      attrName );

                if ( src != null )
                {
                    // found: put this object into the cache.
                    dynamicContext.srcQueryCache.add( src, attrNames );
                }
            }
        }

        if ( src != null )
        {
            values = RuleUtil.getValues( src, attrName, flags );
            // In string context only values[0] is used, and no object or no values falls through
            // to the empty string.
            if ( values != null &&
                 !nodesetContext )
            {
                return XdsUtil.getNodeText( values[0] );
            }
        }

        if ( !nodesetContext )
        {
            return "";
        }

        // In nodeset context the result is always a node set, which is empty when nothing was
        // found.
        NodeSet nodeSet = new InsertionOrderNodeSet();

        if ( values != null )
        {
            for ( int i=0; i < values.length; i++ )
            {
                nodeSet.add( values[i] );
            }
        }

        return nodeSet;
    }

    private VarString name;
    private VarString className;
    /**
     * Null when the token has no argument.
     */
    private Arg arg = null;
}
