package com.novell.nds.dirxml.engine.verb;

import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dirxml.engine.verb.spi.IPersistenceDataProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class manages result information used to support chunky results.
 * A chunky result is one where a potentially large amount of logically
 * contiguous data must be passed from the server to the client without
 * requiring the client be able to hold the complete returned data in
 * memory at one time. 
 *  
 * A chunky result is identified by a handle, which selects the data
 * provider, together with an application specific key and sub key.
 * 
 * This class includes a way to signal that the handle is no longer
 * needed, see discardResultHandle.
 */
public class PersistentChunkyResult
{
	/**
	 * Constant int for specifying type in call to get result chunk.
	 */
	public static final int PERSIST_CHUNK_TYPE_SIZE = 1;
	/**
	 * Constant int for specifying type in call to get result chunk.
	 */
	public static final int PERSIST_CHUNK_TYPE_DATA = 2;
	
	
	/**
	 * Providers are keyed by handle. Only handle 1, the value of PERSIST_CHUNK_TYPE_SIZE, is
	 * registered.
	 */
	private Map<Integer,IPersistenceDataProvider> m_dataProviderMap = new HashMap<Integer,IPersistenceDataProvider>();
	/**
	 * Per-query progress is keyed by the string built in getResultMapKey.
	 */
	private Map<String,ResultData> m_results = new HashMap<String,ResultData>();

	/**
	 * Class constructor.
	 */
	PersistentChunkyResult( )
	{
		initHandlers();
	}

	String getResultMapKey(int handle, int key, int subKey)
	{
		// Example: handle 1, key 7 and subKey 0 give "1-7-0".
		return (handle+"-"+key+"-"+subKey);
	}


	private void initHandlers()
	{
		m_dataProviderMap.put( new Integer(PERSIST_CHUNK_TYPE_SIZE), new AssociationCountResultHandler(this));
	}

	
	/**
	 * Cleans up all registered data providers.
	 */
	public void cleanup()
	{
		// Providers stay registered in the map after cleanup.
		Iterator<IPersistenceDataProvider> it = m_dataProviderMap.values().iterator();
		IPersistenceDataProvider prov = null;
		while (it.hasNext())
		{
			prov = it.next();
			prov.cleanup();
		}
	}

	
	/**
	 * Gets a chunk of the result specified by the parameters and using the provider
	 * associated with the handle. This method uses a private hashtable to keep track
	 * of the offset (within the result) of each outstanding query, and keeps track
	 * of how long each query has been inactive. A query that has been inactive for 
	 * a period specified by the timeout parameter is eligible for removal the next 
	 * time it is checked.
	 * 
	 * @param handle associated with the query, used to identify the data provider.
	 * @param timeoutMins timeout period in minutes for the query.
	 * @param key is an application specific key of the query, part of the identifier.
	 * @param subKey is an application specific subkey of the query
	 * @param type the desired type, currently supports size and data.
	 * @param chunkSize the desired size of the chunk, may be modified by the receiver
	 * @throws DSErr
	 */
	public byte[] getResultChunk(int handle, int timeoutMins, int key, int subKey, int type, int chunkSize)
		throws 	DSErr
	{
		// Every Exception raised in this block reaches the caller as -641.
		try
		{
			IPersistenceDataProvider provider = null;
			synchronized (m_dataProviderMap)
			{
				provider = m_dataProviderMap.get(handle);
			}
			if (null == provider)
			{
				throw new DSErr( DSErr.ERR_INVALID_HANDLE );
			}
			// Size requests go straight to the provider and do not change the stored offset or
			// timeout.
			if (PERSIST_CHUNK_TYPE_SIZE == type)
			{
				return provider.getSizeChunk(key, subKey);
			}
			else
			{
				byte[] chunk = provider.getResultChunk(timeoutMins, key, subKey, chunkSize);
				String keyStr = getResultMapKey(handle, key, subKey);
				ResultData data = null;
				boolean done = false;
				synchronized (m_results)
				{
					// The query must have been registered with registerResult first; a missing
					// entry throws NullPointerException here.
					data = m_results.get(keyStr);
					done = data.adjustOffset(chunk.length);
					data.adjustTimeout(timeoutMins);
					// When adjustOffset returns false the entry is dropped, so a later getOffset
					// returns -1.
					if (!done)
					{
						m_results.remove(keyStr);
					}
					else
					{
						m_results.put(keyStr, data);
					}
				}
				return chunk;
			}
		}
		catch (Exception e)
		{
			throw new DSErr( DSErr.ERR_INVALID_REQUEST );
		}
	}


	/**
	 * Method to retrieve the current offset for this result data chunk.
	 *
	 * @param handle associated with the query.
	 * @param key is an application specific key of the query, part of the identifier.
	 * @param subKey is an application specific subkey of the query
	 */
	public int getOffset(int handle, int key, int subKey)
	{
		synchronized (m_results)
		{
			int ret = -1;
			String keyStr = getResultMapKey(handle, key, subKey);
			ResultData res = m_results.get(keyStr);
			// -1 means the query was never registered, was dropped or has expired.
			return (null == res) ? ret : res.getOffset();
		}
	}


	/**
	 * Method to register a new result data chunk
	 * 
	 * @param handle associated with the query.
	 * @param key is an application specific key of the query, part of the identifier.
	 * @param subKey is an application specific subkey of the query
	 * @param size the size of the result data
	 * @param timeoutMins timeout period in minutes for the query.
	 */
	public void registerResult(int handle, int key, int subKey, int size, int timeoutMins)
	{
		String keyStr = getResultMapKey(handle, key, subKey);
		ResultData resData = new ResultData(size, timeoutMins);

		synchronized (m_results)
		{
			// Registering the same handle, key and subKey again replaces the earlier progress.
			m_results.put(keyStr, resData);
		}
	}


	/**
	 * Expired keys are collected first and removed after the scan. Removing during the keySet
	 * iteration would throw ConcurrentModificationException.
	 */
	public void expireResultData( )
	{
		Iterator<String> it;
        List<String> remList = new ArrayList<String>();
        String key;
        
        synchronized (m_results)
        {
            it = m_results.keySet().iterator();
            while (it.hasNext())
            {
                key = it.next();
                if (m_results.get(key).isExpired())
                {
                    remList.add(key);
                }
            }
            
            it = remList.iterator();
            while (it.hasNext())
            {
                m_results.remove(it.next());
            }
        }
	}


	/**
	 * Removes progress for one query, but calls cleanup on the provider for the whole handle.
	 */
	public void discardResultHandle(int handle, int key, int subKey)
	{
		IPersistenceDataProvider provider = null;
		synchronized (m_dataProviderMap)
		{
			provider = m_dataProviderMap.get(handle);
		}
		String keyStr = getResultMapKey(handle, key, subKey);
		synchronized (m_results)
		{
			m_results.remove(keyStr);
			// Provider cleanup runs while the m_results lock is held.
			if (null != provider)
			{
				provider.cleanup();
			}
		}
	}
}
