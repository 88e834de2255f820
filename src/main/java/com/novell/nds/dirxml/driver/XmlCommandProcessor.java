package com.novell.nds.dirxml.driver;

/**
 * Takes a command or event document; queries made while it is processed go back
 * through the given query processor.
 */
public interface XmlCommandProcessor
{
    public XmlDocument execute(XmlDocument document, XmlQueryProcessor query);
}
