package com.novell.nds.dhutil;

/**
 * Reader/Writer lock.
 * <p>
 * <code>Lock</code> allows a number of threads to hold the lock for
 * read (shared) or a single thread to hold it for write (exclusive).
 * The lock is not reentrant: a thread that already holds the lock and
 * then requests a write lock waits until the lock is released.
 * @see SharedSync
 */
public class Lock
{
	/**
	 * Readers wait only while a writer holds the lock. A writer that is waiting does not stop new
	 * readers.
	 */
	public void lockForRead()
	{
		synchronized(this)
		{
			// Wait while there is a writer
			while(writer)
			{
				try
				{
					// Interrupts are swallowed and the loop waits again, so this method returns
					// only once the lock is taken.
					wait();
				}
				catch(InterruptedException x)
				{
				}
			}
			readers++;
		}
	}

	public void unlockForRead()
	{
		synchronized(this)
		{
			// Ignore an attempted unlock of lock already unlocked.
			if(readers > 0)
			{
				readers--;
				if(readers == 0)
				{
					this.notifyAll();
				}
			}
		}		
	}

	public void lockForWrite()
	{
		synchronized(this)
		{
			// Wait while there is either a writer or any readers.
			while(writer || (readers > 0))
			{
				try
				{
					wait();
				}
				catch(InterruptedException x)
				{
				}
			}
			writer = true;
		}	
	}

	public void unlockForWrite()
	{
		synchronized(this)
		{
			writer = false;
			this.notifyAll();
		}	
	}
	private int readers = 0;
	private boolean writer = false;
}
