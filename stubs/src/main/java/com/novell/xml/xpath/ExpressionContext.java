// Stand-in for the maker's XML library: the evaluation context handed to an Expression.
package com.novell.xml.xpath;

public interface ExpressionContext
{
}
