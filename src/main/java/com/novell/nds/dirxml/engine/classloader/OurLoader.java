package com.novell.nds.dirxml.engine.classloader;

/**
 * Holds the one class loader the engine loads drivers, scripts and extensions through.
 */
public class OurLoader
{
	private static DriverClassLoader loader;

	/**
	 * @return the engine's shared driver class loader, created on first use
	 */
	public static synchronized DriverClassLoader getLoader()
	{
		if (loader == null) {
			loader = new DriverClassLoader();
		}
		return loader;
	}
}
