package com.novell.nds.dirxml.engine.classloader;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.StringTokenizer;

/**
 * Loads driver classes from the .jar and .zip files in the directory holding the jar of this
 * class, asking the system class loader first as URLClassLoader does.
 */
public class DriverClassLoader extends URLClassLoader implements FilenameFilter
{
	/**
	 * urls contains the CodeSource's of all jars and class archives loaded as
	 * part of the java.class.path. It is used to ensure we don't have
	 * duplicate Code Source's added by this class loader.
	 */
	private HashSet	urls = new HashSet();
	
	/**
	 * Used to read the signature of jar/zip files
	 */
	private byte[]	sigBuffer = new byte[4];		
	
	/**
	 * HAHA_SIG indicates that jar/zip has ha module type encoding algo
	 */
	private static byte[]	HAHA_SIG = {-114, -28, -74, -6};

	private File baseDir = null;

	public DriverClassLoader() 
	{
		// Starts with no URLs; the constructor and refresh() add them.
		super (new URL[0], ClassLoader.getSystemClassLoader());
		
		baseDir = getBaseDir();

		// init the urls hashset
		String classpath = System.getProperty("java.class.path");
		String pathSep = System.getProperty("path.separator");
		StringTokenizer tokenizer = new StringTokenizer(classpath, pathSep);

		while (tokenizer.hasMoreTokens()) 
		{
			try 
			{
				File component = new File(tokenizer.nextToken());
				// Extract the file path.
				String path = component.getCanonicalPath();
				// The empty host gives file: plus the canonical path, the same form refresh()
				// builds for the same file, so the urls set can match it.
				URL url = new URL("file", "", path);

				// Only jars/zips are considered
				if (accept(component, path))
				{
				   	// A class-path jar whose first four bytes equal HAHA_SIG is also added here
				   	// under the vnd.nds.haha scheme; other class-path entries are left to the
				   	// parent loader.
				   	if (useHaha(url))
					{
						// Advertise jars/zips as being haha-enabled
					   	url = new URL("vnd.nds.haha", "", path);
						addURL(url);
					}
				}
								
				// Recorded whether or not it was added, so refresh() never adds a second code
				// source for a class-path entry. An entry that throws is skipped silently.
				urls.add(url);
			} 
			catch (Throwable t) 
			{ 
				// do nothing
			}
		}

		// perform the initial refresh
		refresh();
	}

	/**
	 * refresh() scans the lib dir for loose jars/zips; if any previously
	 * unknown codesource's are found they are added to this classloader for
	 * class resolution. Note that the urls variable is consulted here to ensure
	 * that we don't switch codesources for a given class.
	 */
	public synchronized void refresh() 
	{
		if (baseDir != null) 
		{
			// Only names passing accept() are returned; null if baseDir cannot be listed.
			String[] jarFiles = baseDir.list(this);

			if (jarFiles != null && jarFiles.length > 0) 
			{
				for (int i = 0; i < jarFiles.length; i++) 
				{
					try {
						String path = (new File(baseDir, jarFiles[i])).getCanonicalPath();
						URL url = new URL("file", "", path);
					
						if (useHaha(url))
							url = new URL("vnd.nds.haha", "", path);
						
						// The key must match the constructor's form exactly, with the same scheme
						// and canonical path, or a class-path jar would be added a second time.
						if (!urls.contains(url))
							addURL(url);
					} 
					catch (Throwable t) 
					{
						// ignore
					}
				}
			}
		}
	}
	
	public void setAsCurrentThreadContextClassLoader() {
		Thread.currentThread().setContextClassLoader(this);
	}

	// interface FilenameFilter
	public boolean accept(File dir, String name) 
	{
		// Only the name's ending counts and case is ignored, so LIB.JAR passes; dir is not used.
		String lowerName = name.toLowerCase();
		
		return (lowerName.endsWith(".jar")
				|| lowerName.endsWith(".zip"));
	}

	/**
	 * Return a File for our baseDir uses our resource URL (as it is in lib/..)
	 * and is robust to a null codesource path
	 */
	protected File getBaseDir() 
	{
		try 
		{
			URL thisURL = getClass().getResource("DriverClassLoader.class");

			if (thisURL != null)
			{
				String fileString = thisURL.getFile();
				
				// We could be in a jar or in a container where we need to decode the urls
				try
				{
					fileString = URLDecoder.decode(fileString, "UTF-8");
				}
				catch(Throwable t) {}
													
				// Jar form: "file:/opt/x/lib/a.jar!/com/..." cut at '!' and stripped of "file:"
				// gives /opt/x/lib/a.jar, whose parent /opt/x/lib becomes the base directory. With
				// no '!' the substring throws and null is returned.
				if (fileString.indexOf("file:") == 0)
				{
					fileString = fileString.substring(0, fileString.indexOf('!'));
					fileString = fileString.substring(fileString.indexOf("file:") + 5);
					
					File libDir = new File(fileString);
					
					return new File(libDir.getParent());
				}
				else
				{
					int index;
					
					// Otherwise the path must hold ZIP or FILE, then a number and '/'. The number
					// is a zero-based index into java.class.path, so "ZIP2/..." picks the third
					// entry. Integer.decode also takes 0x and # hex forms.
					if ((index = fileString.indexOf("ZIP")) != -1)
					{
						fileString = fileString.substring(index+3);
					}
					else if ((index = fileString.indexOf("FILE")) != -1)
						fileString = fileString.substring(index+4);
					else
						return null;
					
					index = fileString.indexOf('/');
					
					if (index == -1)
					{
						return null;
					}
					
					String numberString = fileString.substring(0, index);
					
					int jarIndex;
					
					try
					{
						jarIndex = Integer.decode(numberString);
					}
					catch(NumberFormatException e){ return null; }
					
					// Find the claspath elt corresponding to this index
					String classpath = System.getProperty("java.class.path");
					String pathSep = System.getProperty("path.separator");
					StringTokenizer tokenizer = new StringTokenizer(classpath, pathSep);
					
					while (tokenizer.hasMoreTokens()) 
					{
						// An index past the last entry ends the loop and null is returned.
						if (jarIndex == 0)
						{
							// This is the spot - make a libDir from it
							return new File(new File(tokenizer.nextToken()).getParent());
						}
						
						// skip the rest of the elements
						tokenizer.nextToken();
						jarIndex--;
					}
				}
			}
		} 
		catch (Throwable t) 
		{
			t.toString();
		}

		// With null, refresh() adds nothing.
		return null;
	}
	
	protected boolean useHaha(URL url)
	{
		try
		{
			InputStream is = url.openStream();
			
			try
			{
				// Any read shorter than four bytes counts as no match.
				if (is.read(sigBuffer) != sigBuffer.length)
					return false;
				
				for(int i = 0; i < HAHA_SIG.length; i++)
					if (sigBuffer[i] != HAHA_SIG[i])
						return false;
				
				return true;
			}
			finally
			{
				is.close();
			}
		}
		catch(IOException e){}
		
		return false;
	}
}
