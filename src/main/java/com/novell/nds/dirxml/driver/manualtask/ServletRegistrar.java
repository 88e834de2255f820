package com.novell.nds.dirxml.driver.manualtask;

import java.util.HashMap;
import java.util.Map;

/**
 * This class maps string keys to the set of data objects
 * needed by a servlet to provide certain configuration information.
 * Since servlets are instantiated outside the control of the Driver
 * Framework, we need an out-of-band way to provide persistent
 * objects to these servlets that tie them to a particular Driver
 * or or Subscriber driven instantiation.
 */

public class ServletRegistrar
{
	/**
	 * Key used to associate the PublisherData object with a servlet.
	 */

	public static final String PUBLISHER_KEY = "PUBLISHER";

	/**
	 * One map for the whole class loader, guarded by the synchronized static methods; a key reused
	 * by another instance replaces the earlier entry.
	 */
	private static Map map = new HashMap();

	/**
	 * Retrieve Publisher data.
	 * 
	 * @param key registration key associated with the data.
	 * @return the associated data.
	 */

	public synchronized static PublisherData getPublisherData(String key)
	{
		// Null when the key was never registered or has been unregistered.
		return (PublisherData) map.get(key);
	}

	/**
	 * Register Publisher data.
	 * 
	 * @param key registration key associated with the data.
	 * @param publisherData to be associated with the key.
	 */

	public synchronized static void registerPublisher(
		String key,
		PublisherData publisherData)
	{
		map.put(key, publisherData);
	}

	/**
	 * Unregister Publisher data.  For proper Driver instance
	 * shutdown.
	 * 
	 * @param key registration key associated with the data.
	 */

	public synchronized static void unregisterPublisher(String key)
	{
		map.remove(key);
	}
}
