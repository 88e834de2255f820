/*
 * Carries the outcome of a privilege check: the trustee object, the attribute name and the needed
 * privilege bits as its own fields, with the target object kept in the inherited object slot.
 */
package com.novell.nds.dirxml.engine.job;

import com.novell.nds.dirxml.job.CheckPrivilegesResult;
import com.novell.nds.dirxml.job.DirectoryObject;

class CheckPrivilegesResultImpl extends JobResultImpl implements CheckPrivilegesResult
{
	private DirectoryObject trusteeObject = null;
	private int privileges = 0;
	private String attrName = null;

	public DirectoryObject getTrusteeObject() 
	{
		return trusteeObject;
	}
	public void setTrusteeObject(DirectoryObject trustee) 
	{
		trusteeObject = trustee;
	}

	/**
	 * The target has no field here, so getTargetObject and getObject always return the same value.
	 */
	public DirectoryObject getTargetObject() 
	{
		return getObject();
	}
	public void setTargetObject(DirectoryObject target) 
	{
		setObject(target);
	}

	public String getAttributeName() 
	{
		return attrName;
	}
	public void setAttributeName(String attrName) 
	{
		this.attrName = attrName;
	}

	/**
	 * Stays 0 until setNeededPrivileges is called.
	 */
	public int getNeededPrivileges() 
	{
		return privileges;
	}
	public void setNeededPrivileges(int privileges) 
	{
		this.privileges = privileges;
	}

}
