/*
 * Collects the DSEntry operations of one transaction together with an ID, a manual flag and an
 * isolation level, and steps through those operations with a cursor. The cursor starts before the
 * first operation: getNextOp moves it forward, and getCurrentOp reads the operation under it, or
 * the first operation if getNextOp has not yet been called.
 */
package com.novell.nds.dirxml.driver.jdbc.util;

import com.novell.nds.dirxml.driver.util.DSEntry;

import java.util.ArrayList;

public class JDBCTransaction
{
	private String id = null;
	private int current = -1;
	private TransactionIsolationLevel level;
	private TransactionIsolationLevel defaultLevel;
	private ArrayList operations;
	private boolean manual = true;

	public JDBCTransaction( TransactionIsolationLevel defaultLevel )
	{
		this.level = null;
		this.defaultLevel = defaultLevel;
		this.operations = new ArrayList( 10 );
	}

	public void setID( String id )
	{
		this.id = id;
	}

	public String getID()
	{
		return this.id == null ? "" : this.id;
	}

	/**
	 * Only the first non-null level takes effect; later calls are ignored until then, and after
	 * that the level stays fixed.
	 */
	public void setIsolationLevel( TransactionIsolationLevel level )
	{
		if ( this.level == null ) this.level = level;
		return;
	}

	public TransactionIsolationLevel getIsolationLevel()
	{
		return this.level == null ? this.defaultLevel : this.level;
	}

	public void setManual( boolean manual )
	{
		this.manual = manual;
	}

	public boolean isManual()
	{
		return this.manual;
	}

	public void addOperation( DSEntry operation )
	{
		this.operations.add( operation );
		return;
	}

	public DSEntry getCurrentOp()
	{
		if ( this.current != -1 )
		{
			return (DSEntry) this.operations.get( this.current );
		}
		else if ( ! this.operations.isEmpty() )
		{
			return (DSEntry) this.operations.get( 0 );
		}
		else
		{
			return null;
		}
	}

	/**
	 * At the end of the list the cursor steps back, so it stays on the last operation. For
	 * example, with two operations the calls return op0, op1 and then null, and getCurrentOp still
	 * returns op1.
	 */
	public DSEntry getNextOp()
	{
		this.current += 1;
		if ( this.current < this.operations.size() )
		{
			return (DSEntry) this.operations.get( this.current );
		}
		else
		{
			this.current -= 1;
			return null;
		}
	}
}
