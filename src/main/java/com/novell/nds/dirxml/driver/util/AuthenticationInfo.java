/*
 * Holds a server name, user name and password as strings. Each setter ignores null, so an earlier
 * value survives, and each getter returns null until its setter has been given a non-null value.
 */
package com.novell.nds.dirxml.driver.util;

public class AuthenticationInfo
{
	private String sServerName;
	private String sUserName;
	private String sPWD;
	
	public void setServerName(String sServerName)
	{
		if (sServerName == null) return;
		this.sServerName = new String(sServerName);
	}

	public void setUserName(String sUserName)
	{
		if (sUserName == null) return;
		this.sUserName = new String(sUserName);
	}

	public void setPassword(String sPWD)
	{
		if (sPWD == null) return;
		this.sPWD = new String(sPWD);
	}
	
	public String getServerName()
	{
		return sServerName;
	}
	
	public String getUserName()
	{
		return sUserName;
	}
	
	public String getPassword()
	{
		return sPWD;
	}
	
}
