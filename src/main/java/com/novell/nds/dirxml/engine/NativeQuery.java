/*
 * Passes each query document to the native query processor named by the handle given at
 * construction and returns its reply.
 */
package com.novell.nds.dirxml.engine;

import com.novell.nds.dirxml.driver.XmlDocument;
import com.novell.nds.dirxml.driver.XmlQueryProcessor;

public class NativeQuery implements XmlQueryProcessor
{
	public NativeQuery(long _nativeQuery)
	{
		nativeQuery = _nativeQuery;
	}

    public native XmlDocument query(long nativeQuery, XmlDocument doc);

    public XmlDocument query(XmlDocument doc)
    {
    	return query(nativeQuery, doc);
    }

	long nativeQuery = 0L;
}
