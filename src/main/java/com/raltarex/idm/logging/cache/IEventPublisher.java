package com.raltarex.idm.logging.cache;

/**
 * Interface to connect to respective audit server
 * 
 *
 */
public interface IEventPublisher {

	boolean isAuditServerUp();

	/**
	 * fromCache is true when replaying lines from cache files and false for direct writes.
	 */
	boolean publishEvent(String event, boolean fromCache);

}
