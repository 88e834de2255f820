package com.novell.nds.dirxml.engine;

import com.norberen.database.DB;
import com.norberen.database.DBException;
import com.norberen.database.builder.DatabaseBuilder;
import com.novell.nds.dhutil.Lock;
import com.novell.nds.dirxml.engine.gcv.GCIntegerValue;
import com.novell.nds.dirxml.engine.gcv.GCValue;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * DriverPSStatusCache keeps password sync status times for a driver, in memory
 * and in a persistent store.
 * 
 */

public class DriverPSStatusCache {
	
	// In-memory cache of password sync times by key.
	private HashMap<String, Date> psStatusCache;
	
	//Lock object for this
	private Lock lock; 
	
	//Reference of the driver entry. 
	private DriverEntry driverEntry; 
	
	
	public static final String TREE = "PSYNCTREE";

	public static final String GCV_PS_STAT_PURGE_INTERVAL = "dirxml.engn.ps.stat.purge.interval";
	
	private DB m_db;
	
	private Map<String, Date> BTreeMap;

	private PSyncCachePurger cachePurger;

	private String fileName; 
	
	private int purgeInterval;
	
	/**
	 * The store is named from the entry ID; for example, ID 1234 gives "ps1234". The finally block
	 * creates the purger even when database setup failed, and starts it once a store is open.
	 */
	public DriverPSStatusCache(DriverEntry driverEntry) throws VRDException {
		
		purgeInterval = 5; //default purge interval

		m_db 							= null;
		BTreeMap 						= null;
		cachePurger						= null;
		fileName 						= null;
		
		this.driverEntry = driverEntry;
		this.psStatusCache = new HashMap<String, Date>();
		
		lock = new Lock();
		fileName = "ps" + String.valueOf(driverEntry.getEntryID());
		
		try{
			initializeDB();
		}
		catch(Throwable t){
			handleIt(t);
		}finally{
			//check for GCV here and set purge interval
			GCValue gcvalue = driverEntry.getRegistry().getGCVs().getValue(GCV_PS_STAT_PURGE_INTERVAL);

			// Only an integer GCV replaces the default interval of 5.
			if (gcvalue != null && gcvalue instanceof GCIntegerValue)
				purgeInterval = ((GCIntegerValue)gcvalue).getIntegerValue();

			// The purger must exist before the load step, because that step starts it.
			cachePurger = new PSyncCachePurger(this, purgeInterval);
			
			//Load data into hashmap before we start the purger. 
			if (BTreeMap != null) loadCachedDatafromBTreeMap(BTreeMap);
		}
		
	}
	
	/**
	 * initialization of database component
	 */
	private void initializeDB() throws Throwable {
	
		DatabaseBuilder dbBuilder = DatabaseBuilder.newBuilder()
				.setProperty( "database.zoomdb.dir", fileName );
		
		m_db = dbBuilder.build();
		
		// If the map cannot be opened, the database is closed before the error is passed on.
		try{
			BTreeMap = this.openBTree(TREE);
		}
		catch(Throwable t){
			this.cleanup();
			throw t;
		}
	}
	
	/**
	 * destroy current database 
	 * @throws DBException
	 */
	private void killDB() throws DBException {

		if(m_db != null ){
			m_db.close(); m_db = null; 
		}
		BTreeMap = null;
		// Delete db file
		File file = new File(fileName);
		
		deleteTree(file);

	}

	
	private static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) deleteTree(child);
		}
		f.delete();
	}

	/**
	 * The memory cache is updated before the persistent map. Exceptions are caught here and not
	 * passed to the caller.
	 */
	public void addPSyncTimeEntry(String key, Date value){
		
		lock.lockForWrite();
		
		try{
			psStatusCache.put(key, value);
			this.addToBTree(BTreeMap, key, value);
		}
		catch(Exception e){

		}
		finally{
			lock.unlockForWrite();
		}
		
	}
	
	public void purgePSyncTimeEntry(String key){
		
		lock.lockForWrite();
		
		try{
			psStatusCache.remove(key);

			this.removeFromBTree(BTreeMap,key);
			
		}
		catch(Exception e){
			
		}
		finally{
			lock.unlockForWrite();
		}
		
	}
	public Date getPSyncEntryTime(String key ) {
		
		lock.lockForRead();
		
		try{
			return(psStatusCache.get(key));
		}
		finally{
			lock.unlockForRead();
		}
		
	}
	/**
	 * Purges all entries in the cache that are less than the driver's last cached transaction time.
	 */
	public void purgePSyncTimeEntries()
	{
		lock.lockForWrite();
		
		try
		{
			Date lastCachedTransactionTime = this.driverEntry.driver.lastCachedTransactionTime;
			
			if (lastCachedTransactionTime != null)
			{
				Iterator<String> it					= this.psStatusCache.keySet().iterator();
				String key 							= null;
				Date val 							= null;
				
				while(it.hasNext())
				{
					key = it.next();
					val = this.psStatusCache.get(key);
					
					// Only entries strictly older than the last cached transaction time are
					// removed; an entry with an equal time is kept. Removal goes through the
					// iterator so the HashMap walk stays valid.
					if (val.before(lastCachedTransactionTime))
					{						
						//Iterator to remove
						it.remove();
					
						//now remove from BTree.
						this.removeFromBTree(this.BTreeMap, key);
					}			
				}
			}
			
		}
		catch(Exception e)
		{		
		}
		finally{
			lock.unlockForWrite();
		}
	
	}
	
	
	//Database Operations. 
	/**
	 * open the persistent map of the given name
	 * @throws IOException
	 */
	private Map<String, Date> openBTree( String name ) throws IOException {

		Map<String, Date> treeMap = (Map<String, Date>)m_db.createHashMap( name ).make(); 

		return treeMap;		
	}
	
	/**
	 * add to persistent cache 
	 * @throws VRDException
	 */
	private void addToBTree(Map<String, Date> treeMap, String key, Date value) throws VRDException{

		try {
			treeMap.put(key, value);
		} catch (Throwable t) {//Probably need to be more selective of what exceptions we try to recover from
			// handleIt deletes and recreates the store, which leaves it empty, and then the put is
			// retried once. A second failure becomes a VRDException.
			handleIt(t);
			try{
				BTreeMap.put(key, value);
			}
			catch(Throwable t2){
				throw new VRDException(t2);
			}
		}
		
	}
	

	private void removeFromBTree(Map<String, Date> treeMap, String key) throws VRDException{
		
		try {
			treeMap.remove(key);
		} catch (Throwable t) {//Probably need to be more selective of what exceptions we try to recover from
			handleIt(t);
		}
		
	}

	private void clearCachedDatafromBTreeMap(Map<String, Date> treeMap) throws VRDException{
		
		int numEntries = treeMap.size();

		long entryCount = 0; 
		
		try{				
			while( entryCount < numEntries ){
				Iterator<Map.Entry<String, Date>> browser = treeMap.entrySet().iterator();
				Map.Entry<String, Date> tuple = null;
				while(  browser.hasNext() ) {
					tuple = browser.next(); 
					treeMap.remove(tuple.getKey());
					entryCount += 1; 
				}
			}
			
		}
		catch(Throwable t){	//Probably need to be more selective of what exceptions we try to recover from
			handleIt(t);
				
		}
	}
	/**
	 * Copies the persisted entries into memory. The purger is started in finally even if loading
	 * fails.
	 */
	private void loadCachedDatafromBTreeMap(Map<String, Date> treeMap) throws VRDException{ 

		int numEntries = treeMap.size();

		long entryCount = 0; 
		
		try{				
			while( entryCount < numEntries ){
				Iterator<Map.Entry<String, Date>> browser = treeMap.entrySet().iterator();
				Map.Entry<String, Date> tuple = null;
				while(  browser.hasNext() ) {
					tuple = browser.next(); 
					psStatusCache.put(tuple.getKey(), tuple.getValue());
					entryCount += 1; 
				}
			}
			
		}
		catch(Throwable t){	//Probably need to be more selective of what exceptions we try to recover from
			handleIt(t);
				
		}
		finally{
			cachePurger.start();
		}
	}


	/**
	 * Logs the failure, closes and deletes the store, and opens a fresh one. The in-memory cache
	 * is not touched.
	 */
	private void handleIt(Throwable t) throws VRDException{
		try{

			StatusLog.log(new VRDException(t));			
			killDB();
			initializeDB();
			
		}
		catch(Throwable t2){
			throw new VRDException(t2);
		}
		
	}
	
	/**
	 * cleanup routine
	 */
	public void cleanup(){
		try{
			if(m_db != null ) m_db.close();
			
			BTreeMap						= null;
			
			cachePurger.shutdown();
			
		}
		catch(Throwable t){
			StatusLog.log(new VRDException(t));			
		}

	}
	
}
