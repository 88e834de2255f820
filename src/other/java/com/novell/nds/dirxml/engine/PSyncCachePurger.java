/*
 * A background thread that periodically purges expired entries from a password sync status cache.
 * It sleeps on a monitor for the interval, then purges, and repeats until shutdown sets its flags
 * and wakes it.
 */
package com.novell.nds.dirxml.engine;

import com.novell.nds.dhutil.Lock;

/**
 * Thread which runs periodically to purge expired entries from the
 * password sync status cache.
 */
public class PSyncCachePurger extends Thread {

	private int _purgeInterval = 0;
	private DriverPSStatusCache _cache = null;
	private Object timer = new Object();
	private Lock lock=null;
	volatile boolean purgeEntries = true;
	volatile boolean shutDown = false;
	
	public PSyncCachePurger(DriverPSStatusCache PSstatusCache, int purgeInterval) {
		_cache = PSstatusCache;		
		//Convert purgeInterval from minutes to miliseconds
		_purgeInterval = purgeInterval * 60 * 1000;
		lock = new Lock();		
	}
	
     @Override
     public void run() {	    
    	try{
	    while(!shutDown) {
	    		synchronized(timer) {
	    			// The flag is checked under the monitor, and shutdown sets it before
	    			// notifying, so a shutdown that comes before the wait is not missed.
	    			if(!shutDown)
	    				timer.wait(_purgeInterval);
	    		}
	    		// Shutdown clears this flag, so its wake-up skips the purge.
	    		if(purgeEntries)
	    			_cache.purgePSyncTimeEntries();	    		
		}
    	} catch (InterruptedException e) {
			e.printStackTrace();
		}    	
    	
     }
     
     public void shutdown() {
    	 shutDown = true;
     	 purgeEntries = false;    	 
    	 synchronized(timer) {
    		 timer.notify();    		 
    	 }    	     	
     }
}
