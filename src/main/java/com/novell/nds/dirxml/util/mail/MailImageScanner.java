package com.novell.nds.dirxml.util.mail;

import java.io.File;
import java.io.FileFilter;

/**
 * Finds the image files of a mail template directory, which an HTML mail may embed as
 * <code>cid:</code> resources. Each call looks again, so images added later are seen.
 */
public class MailImageScanner
{
	private static final String[] IMAGE_EXTENSIONS = { ".gif", ".jpg", ".jpeg", ".png", ".bmp" };

	private final File directory;

	private MailImageScanner(File directory)
	{
		this.directory = directory;
	}

	public static MailImageScanner getInstance(String dir)
	{
		return new MailImageScanner(new File(dir).getAbsoluteFile());
	}

	/**
	 * Returns the image files of the directory, or null if it cannot be read.
	 */
	public File[] getImageFiles()
	{
		return directory.listFiles(new FileFilter()
		{
			public boolean accept(File file)
			{
				if (!file.isFile())
					return false;
				String name = file.getName().toLowerCase();
				for (int i = 0; i < IMAGE_EXTENSIONS.length; i++)
				{
					if (name.endsWith(IMAGE_EXTENSIONS[i]))
						return true;
				}
				return false;
			}
		});
	}
}
