/*
 * Orders files by last-modified time, oldest first. When either argument is not a File, including
 * null, it returns 1.
 */
package internal.atlaslite.jcce.logging.driver.javautil.impl;

import java.io.File;
import java.util.Comparator;

public class JavaUtilModifiedTimeComparator implements Comparator<File>
{
	@Override
	public int compare(File pLhs, File pRhs)
	{
		// The default -1 covers a strictly older left file.
		int iRetVal = -1;
		
		if ((pLhs instanceof File) && (pRhs instanceof File))
		{
			long latLhsModifiedTime = pLhs.lastModified();
			long latRhsModifiedTime = pRhs.lastModified();
			if (latLhsModifiedTime == latRhsModifiedTime)
			{
				iRetVal = 0;
			}
			else if (latLhsModifiedTime > latRhsModifiedTime)
			{
				iRetVal = 1;
			}
		}
		else
		{
			iRetVal = 1;
		}
		
		return iRetVal;
	}
}
