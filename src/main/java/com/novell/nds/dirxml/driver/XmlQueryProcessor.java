package com.novell.nds.dirxml.driver;

/**
 * Answers a query document with a result document.
 */
public interface XmlQueryProcessor
{
    public XmlDocument query(XmlDocument query);
}
