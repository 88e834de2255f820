package com.novell.nds.dirxml.engine;

import com.novell.nds.dirxml.driver.XmlDocument;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;

import jdbm.btree.BTree;
import jdbm.hash.HTree;
import jdbm.helper.Comparator;
import jdbm.helper.LongComparator;
import jdbm.helper.MRU;
import jdbm.helper.ObjectCache;
import jdbm.helper.Tuple;
import jdbm.helper.TupleBrowser;
import jdbm.recman.RecordManager;

import org.w3c.dom.Document;

/**
The WorkManager keeps the work queue in an embedded JDBM database.
The queue is a B-Tree keyed by increasing sequence IDs, so entries are
returned in the order they were added.
<p>
In addition, the WorkManager class provides support for replicated moves and
variables.  Variables are key-value Serializable pairs stored in the database.
*/
public class WorkManager 
{
	// Fields
	private RecordManager recman;
	private ObjectCache cache;
	private BTree workQueue;
	private HTree replicatedMoves;
	private HTree variables;
	/**
	 * Sequence IDs start at the current time in milliseconds so that keys from a later run usually
	 * sort after entries left by an earlier run. For example, a run starting at T that added 500
	 * entries used T to T+499, and a run starting at T+1000 begins above them.
	 */
	private long workSequenceID = System.currentTimeMillis();
	
	private long driverEntryID;
	private String filename;
	
	// Manifest Constants
	public static final int APPLY_COMMAND_TRANSFORMATION = 1;	// Process the command transformation before applying the document
	public static final int RAW = 2;							// Nothing special about the document
	
	public static final String DB_NAME_PREFIX = "dx";
	public static final String WORK_QUEUE_NAME = "WORKQ";
	public static final String REPLICATED_MOVES_NAME = "REPM";
	public static final String VARIABLES_NAME = "VARS";
	
	public static final String VAR_LAST_DELETED = "dirxml.engine.lastdeleted";

	/**
	Open WorkManager.  Calls initializeDB.
	*/
	WorkManager( long driverEntryID )
	throws VRDException
	{	
		this.driverEntryID = driverEntryID;
		// Base name of the database files, for example driverEntryID 42 gives "dx42", and killDB
		// deletes "dx42.db" and "dx42.lg".
		filename = new StringBuffer()
						.append( DB_NAME_PREFIX )
						.append( String.valueOf( driverEntryID ) )
						.toString();
		try { initializeDB(); }
		catch ( Throwable t ) { handleIt( t ); }
	}
	
	private void initializeDB()
	throws Throwable
	{
		recman = new RecordManager( filename );
		// One MRU cache of 100 objects is shared by all three trees.
		cache = new ObjectCache( recman, new MRU( 100 ) );
		// If any tree fails to open, the record manager is closed and the error rethrown, so no
		// half-open database is left behind.
		try
		{
			// Keys of the work queue are Long sequence IDs, so the comparator must compare longs.
			workQueue = openBTree( WORK_QUEUE_NAME, new LongComparator() );
			replicatedMoves = openHTree( REPLICATED_MOVES_NAME );
			variables = openHTree( VARIABLES_NAME );
			// New sequence IDs continue above any key still pending in the work queue.
			TupleBrowser browser = workQueue.browse();
			Tuple tuple = new Tuple();
			while ( browser.getNext( tuple ) )
				workSequenceID = Math.max( workSequenceID, ( (Long) tuple.getKey() ).longValue() + 1 );
		}
		catch ( Throwable t ) { cleanup(); throw t; }
		// The legacy import runs only after the trees exist, because it queues through addWork.
		loadLegacyQueue();
	}
	
	private BTree openBTree( String name, Comparator comparator )
	throws IOException
	{
		long recid = recman.getNamedObject( name );
		BTree tree;
		// A recid of 0 means the name is not yet registered. A new tree is then created, and its
		// recid is stored under the name and committed so the next open loads the same tree.
		if ( recid != 0 )
			tree = BTree.load( recman, cache, recid );
		else
		{
			tree = new BTree( recman, cache, comparator );
			recman.setNamedObject( name, tree.getRecid() );
			recman.commit();
		}
		return tree;
	}
	
	private HTree openHTree( String name )
	throws IOException
	{
		// Same load-or-create rule as openBTree.
		long recid = recman.getNamedObject( name );
		HTree tree;
		if ( recid != 0 )
			tree = HTree.load( recman, cache, recid );
		else
		{
			tree = new HTree( recman, cache );
			recman.setNamedObject( name, tree.getRecid() );
			recman.commit();
		}
		return tree;
	}
		
	/**
	 * Deleting both files means the next initializeDB starts with empty trees, so all queued work,
	 * replicated moves and variables are lost.
	 */
	private void killDB()
	{
		if ( recman != null )
		{
			// The files are deleted next, so a failure to close is of no consequence.
			try { recman.close(); } catch ( Throwable t ) {}
			recman = null;
		}
		cleanup();
		File dbFile = new File( new StringBuffer().append( filename ).append( ".db" ).toString() );
		dbFile.delete();
		File lgFile = new File( new StringBuffer().append( filename ).append( ".lg" ).toString() );
		lgFile.delete();
	}
	
	/**
	Add a key-document pair to the BTree.  If the add fails, try again.
	*/
	synchronized void addToBTree( BTree tree, Object key, Object value )
	throws VRDException
	{
		try
		{
			// With replace set to true, an existing key keeps only the new value.
			tree.insert( key, value, true );
			recman.commit();
		}
		catch ( Throwable t )
		{
			// handleIt rebuilds the database empty before the retry, and a second failure is
			// thrown to the caller.
			boolean isWorkQueue = ( tree == workQueue );
			handleIt( t );
			if ( isWorkQueue ) tree = workQueue;
			try
			{
				tree.insert( key, value, true );
				recman.commit();
			}
			catch ( Throwable tt ) { throw new VRDException( tt ); }
		}
	}

	/**
	Get the first document from the BTree.  If the get fails, call handleIt and
	continue with a null return value.
	*/
	synchronized Object getFirstFromBTree( BTree tree )
	throws VRDException
	{
		try
		{
			// An empty tree returns null without opening a browser.
			if ( tree.size() == 0 ) return null;
			TupleBrowser browser = tree.browse();
			Tuple tuple = new Tuple();
			if ( ! browser.getNext( tuple ) ) return null;
			return tuple.getValue();
		}
		catch ( Throwable t )
		{
			// After a failure the database has been rebuilt empty, so null is returned just as for
			// an empty queue.
			handleIt( t );
			return null;
		}
	}
	
	synchronized Object getFromBTree( BTree tree, Object key )
	throws VRDException
	{
		try { return tree.find( key ); }
		catch ( Throwable t ) { handleIt( t ); return null; }
	}
	
	/**
	Remove the work which was just processed.  If the remove fails, call handleIt 
	and continue (ignoring the error).
	*/
	synchronized void removeFirstFromBTree( BTree tree )
	throws VRDException
	{
		try
		{
			if ( tree.size() == 0 ) return;
			TupleBrowser browser = workQueue.browse();
			Tuple tuple = new Tuple();
			if ( ! browser.getNext( tuple ) ) return;		
			tree.remove( tuple.getKey() );
			// The removal is committed at once, so a processed entry is not returned again after a
			// restart.
			recman.commit();
		}
		catch ( Throwable t ) { handleIt( t ); }
	}
	
	synchronized Object removeFromBTree( BTree tree, Object key )
	throws VRDException
	{
		try { return tree.remove( key ); }
		catch ( Throwable t ) { handleIt( t ); return null; }
	}
	
	/**
	Add work to the queue.  The work entry contains the flags which will be used
	in processing it.  Generated work sequence IDs are increasing longs starting
	at the current time in milliseconds.  This has the side effect of automatically
	keeping the work list in sequential order.
	<p>
	@param flags numeric flags such as APPLY_COMMAND_TRANSFORMATION and RAW
	@param doc the XDS document for the work
	*/
	void addWork( int flags, XmlDocument doc ) 
	throws VRDException
	{
		// Post-increment gives this entry the current ID and the next call one more, for example
		// 1000, then 1001.
		addToBTree( workQueue, new Long( workSequenceID++ ), new WorkEntry( flags, doc ) );
	}

	void addWork( int flags, Document doc )
	throws VRDException
	{
	addWork( flags, new XmlDocument( doc ) );	
	}

	/**
	Get the first work entry in the queue without removing it, or null if the
	queue is empty.  Use removeWork to remove the entry once it has been
	processed, and then call getWork again for the next operation to process.
	*/
	WorkEntry getWork()
	throws VRDException
	{
		// Every value stored in the work queue is a WorkEntry.
		return( WorkEntry ) getFirstFromBTree( workQueue );
	}

	/**
	Remove the first work entry from the queue.
	*/
	void removeWork()
	throws VRDException
	{
		removeFirstFromBTree( workQueue );
	}

	/**
	Close the database files
	*/
	synchronized void cleanup()
	{
		// Close errors are logged rather than thrown, so callers such as killDB can still go on to
		// delete the files.
		try
		{
			if ( recman != null ) recman.close();
			workQueue = null;
			replicatedMoves = null;
			cache = null;
			recman = null;
		}
		catch ( Throwable t ) { StatusLog.log( new VRDException( t ) ); }
	}

	/**
	A WorkEntry contains the XmlDocument and its flags.
	*/
	public static class WorkEntry
	implements Serializable
	{
		/**
		 * The whole entry, including the document, is serialized when JDBM stores it.
		 */
		int flags;
		XmlDocument doc;
		
		public WorkEntry()
		{
			flags = 0;
			doc = null;
		}
		
		public WorkEntry( int flags, Document doc )
		{
			this.flags = flags;
			this.doc = new XmlDocument( doc );
		}
		
		public WorkEntry( int flags, XmlDocument doc )
		{
			this.flags = flags;
			this.doc = doc;
		}
		
		public Document getDocument() { return doc == null ? null : doc.getDocument(); }
		public int getFlags() { return flags; }
	}
	
	// **************************** Legacy Queue Importer ****************************
	
	private void loadLegacyQueue()
	{
		// The legacy file name is the driver entry ID followed by ".wbq". A missing or unreadable
		// file means there is nothing to import.
		File f = new File( new StringBuffer().append( String.valueOf( driverEntryID ) ).append( ".wbq" ).toString() );
		if ( ! f.canRead() ) return;
		RandomAccessFile raf = null;
		// Any error is logged and ends the import, and records already queued stay in the queue.
		try
		{
			raf = new RandomAccessFile( f, "r" );
			int size = (int)raf.length();
			if ( size > 0 )
			{
				raf.seek( 0 );
				// The first int gives the header length in bytes. Records follow it, each made of
				// a 4-byte length, 4-byte flags and that many document bytes.
				int headerSize = raf.readInt();
				raf.seek( (long)headerSize );
				int pos = headerSize;
				while ( pos < size )
				{
					int docLength = raf.readInt();
					int flags = raf.readInt();
					byte b[] = new byte[ docLength ];
					raf.readFully( b );
					addWork( flags, new XmlDocument( b ) );
					// Each record advances by 8 bytes of length and flags plus the document, for
					// example a 100-byte document moves pos from 16 to 124.
					pos = pos + 8 + docLength;
				}
			}
			// Once all its records are queued the file is removed, so it is imported only once.
			raf.close();
			f.delete();
		}
		catch ( Throwable t ) { StatusLog.log( new VRDException( Errors.E_READ_WRITEBACK_QUEUE, t ) ); }
		finally { if ( raf != null ) try { raf.close(); } catch ( IOException ioe ) {} }
	}
	
	// ****************************** Replicated Moves *******************************
	
	/**
	Add a key-value pair to the HTree.  If the add fails, try again.
	*/
	synchronized void addToHTree( HTree tree, Object key, Object value )
	throws VRDException
	{
		try
		{
			// put replaces any value already stored under the key.
			tree.put( key, value );
			recman.commit();
		}
		catch ( Throwable t )
		{
			boolean isMoves = ( tree == replicatedMoves );
			boolean isVariables = ( tree == variables );
			handleIt( t );
			if ( isMoves ) tree = replicatedMoves;
			else if ( isVariables ) tree = variables;
			try
			{
				tree.put( key, value );
				recman.commit();
			}
			catch ( Throwable tt ) { throw new VRDException( tt ); }
		}
	}

	synchronized Object getFromHTree( HTree tree, Object key )
	throws VRDException
	{
		try { return tree.get( key ); }
		catch ( Throwable t ) { handleIt( t ); return null; }
	}
	
	synchronized void removeFromHTree( HTree tree, Object key )
	throws VRDException
	{
		try { tree.remove( key ); }
		catch ( Throwable t ) { handleIt( t ); }
	}
	
	void addReplicatedMove( long entryID, String oldDN )
	throws VRDException
	{
		// Moves are keyed by the Long entry ID, so lookups must use the same key.
		addToHTree( replicatedMoves, new Long( entryID ), oldDN );
	}
	
	String getReplicatedMove( long entryID )
	throws VRDException
	{
		return( String ) getFromHTree( replicatedMoves, new Long( entryID ) );
	}
	
	void removeReplicatedMove( long entryID )
	throws VRDException
	{
		removeFromHTree( replicatedMoves, new Long( entryID ) );
	}
	
	// *********************************** Variables *********************************
	
	void addVariable( String name, Serializable value )
	throws VRDException
	{
		// A null value removes the variable, so getVariable then returns null as for a name never
		// set.
		if ( value == null ) removeFromHTree( variables, name );
		else addToHTree( variables, name, value );
	}
	
	Object getVariable( String name )
	throws VRDException
	{
		return getFromHTree( variables, name );
	}
	
	void removeVariable( String name )
	throws VRDException
	{
		removeFromHTree( variables, name );
	}
	
	/**
	Log the exception and reinitialize the database.
	@param t the Throwable to log
	*/
	private void handleIt( Throwable t )
	throws VRDException
	{
		try
		{
			// The database is deleted and reopened empty, and if that fails the error is thrown as
			// a VRDException.
			StatusLog.log( new VRDException( t ) );
			killDB();
			initializeDB();
		}
		catch ( Throwable tt ) { throw new VRDException( tt ); }
	}

	// ********************************** Test Harness **********************************
	
	/**
	For test purposes.
	*/
	public static void main( String[] args )
	{
		try
		{
			WorkManager q = new WorkManager( 0 );
			if ( args.length > 0 )
			{
				if ( args[0].equals( "1" ) )
				{
					// Queues 26 documents, <a/> through <z/>, in order.
					for ( char i = 'a'; i <= 'z'; i++ )
					{
						XmlDocument doc = new XmlDocument( new StringBuffer().append( "<" ).append( i ).append( "/>" ).toString() );
						q.addWork( 0, doc );
					}
				}
				else if ( args[0].equals( "2" ) )
				{
					WorkEntry work;
					while ( ( work = q.getWork() ) != null )
					{
						System.out.println( ( new XmlDocument( work.getDocument() ) ).getDocumentString() );
						q.removeWork();
					}
				}
				else if ( args[0].equals( "3" ) )
				{
					Thread t = new Thread()
					{
						public void run()
						{
							try
							{
								while ( true )
								{
									WorkEntry work;
									// Polls every 100 ms while the queue is empty.
									if ( ( ( work = q.getWork() ) == null ) ) { Thread.sleep( 100 ); continue; }
									Document doc = work.getDocument();
									System.out.println( ( new XmlDocument( doc ) ).getDocumentString() );
									q.removeWork();
									// "z" is the last document queued, so the consumer stops after
									// it.
									if ( doc.getDocumentElement().getNodeName().equals( "z" ) ) break;
								}
							}
							catch ( Exception e ) { e.printStackTrace(); }
						}
					};
					t.start();
					for ( char i = 'a'; i <= 'z'; i++ )
					{
						XmlDocument doc = new XmlDocument( new StringBuffer().append( "<" ).append( i ).append( "/>" ).toString() );
						q.addWork( 0, doc );
					}
					// Waits until the consumer has drained the queue before closing the database.
					while ( ( q.getWork() ) != null )
					{
						try { Thread.sleep( 100 ); } catch ( InterruptedException ie ) {}
					}
					q.cleanup();
				}
			}
		}
		catch ( Exception e ) { e.printStackTrace(); }
	}
}
