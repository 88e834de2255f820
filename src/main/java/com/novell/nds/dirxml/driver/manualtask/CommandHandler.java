package com.novell.nds.dirxml.driver.manualtask;

import com.novell.nds.dirxml.driver.XmlQueryProcessor;

import java.io.IOException;

import org.w3c.dom.Element;

/**
 * This interface must be implemented in order to handle a custom command inside
 * the <input> element.
 * 
 *         Important:  You should not assume that any element, particularly the <status>
 *                     element, is unique within a document.  The elements may appear
 *                     multiple times.
 */
public interface CommandHandler
{
    /**
     * Returns the element tag to handle.
     * 
     * @return the element tag to handle.
     */
    public String getElementHandled();

    /**
     * This method is invoked when the element returned by getElementHandled()
     * is received.
     * 
     * @param target the target object.
     * @param task the manual task being processed.
     * @param queryProcessor the query processor that may be used to modify
     *            objects in the directory.
     * @throws HandlerException
     * @throws IOException
     */
    public void handle(Element task, Element target, XmlQueryProcessor queryProcessor) throws HandlerException, IOException;
}
