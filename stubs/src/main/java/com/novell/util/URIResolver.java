// Stand-in for the maker's utility library: resolves a URI reference against a base URI.
package com.novell.util;

import java.io.File;
import java.net.URI;

public class URIResolver
{
	/** The reference resolved against base; a plain file name without a base becomes a file URL. */
	public static String resolveURI(String href, String base)
	{
		if (href == null)
			return base;
		try
		{
			URI ref = new URI(href.replace('\\', '/').replace(" ", "%20"));
			if (ref.isAbsolute() && ref.getScheme().length() > 1)
				return ref.toString();
			if (base == null || base.length() == 0)
				return new File(href).getAbsoluteFile().toURI().toString();
			return new URI(base.replace('\\', '/').replace(" ", "%20")).resolve(ref).toString();
		}
		catch (Exception e)
		{
			return href;
		}
	}
}
