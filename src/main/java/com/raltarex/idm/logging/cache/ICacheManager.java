package com.raltarex.idm.logging.cache;

/**
 * Interface to implement cache functionality for loggers
 * 
 *
 */
public interface ICacheManager {

	/**
	 * Indicator of empty cache
	 * 
	 * @return Cache can safely be emptied if this indicator return true
	 */
	boolean isCacheEmpty();

	/**
	 * Writes event to cache
	 * 
	 * @param event Input event to be written to cache
	 */
	void write(String event);

	/**
	 * Method to be called on successful resumption of audit server
	 */
	void publishCachedEvents();

}
