package internal.atlaslite.jcce.expressions.xnf;

import java.text.ParseException;

/**
 * This interface is implemented by an object that can return an XNF expression 
 * representing the object.
 */
public interface HasXNF
{
    /**
     * Implementations may throw ParseException when building the expression involves parsing XNF
     * text.
     */
    public XNFExpression getXNFExpression() throws ParseException;
}
