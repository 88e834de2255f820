// Stand-in for the maker's XML library: XML name check and file-name-to-URL helper.
package com.novell.xml.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.xerces.util.XMLChar;

public class XMLUtil
{
	public static boolean isXMLName(String s)
	{
		return s != null && XMLChar.isValidName(s);
	}

	public static URL filenameToURL(String filename)
	{
		try
		{
			return new File(filename).getAbsoluteFile().toURI().toURL();
		}
		catch (MalformedURLException e)
		{
			throw new IllegalArgumentException(e.getMessage());
		}
	}
}
