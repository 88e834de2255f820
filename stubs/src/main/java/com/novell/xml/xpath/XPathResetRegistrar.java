// Stand-in for the maker's XML library: where expressions that cache values register to be reset.
package com.novell.xml.xpath;

public interface XPathResetRegistrar
{
}
