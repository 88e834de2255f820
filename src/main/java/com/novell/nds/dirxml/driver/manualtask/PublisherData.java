/*
 * Publisher objects that ServletRegistrar stores by key, so servlets can reach a driver instance's
 * command processor, stylesheets, URL data and thread group.
 */
package com.novell.nds.dirxml.driver.manualtask;

import com.novell.nds.dirxml.driver.XmlCommandProcessor;

public interface PublisherData
{
    public XmlCommandProcessor getCommandProcessor();
    
    public StylesheetSource getDocumentSource();
    
    public URLData getURLData();
    
    public ThreadGroup getProxyThreadGroup();
}
