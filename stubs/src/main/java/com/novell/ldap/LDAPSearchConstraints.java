// Stand-in for the maker's LDAP client library: search limits and referral handling of a connection.
package com.novell.ldap;

public class LDAPSearchConstraints
{
	int timeLimit;
	int maxResults;
	boolean followReferrals;

	/** Milliseconds; 0 means no limit. */
	public void setTimeLimit(int msec)
	{
		timeLimit = msec;
	}

	public void setMaxResults(int max)
	{
		maxResults = max;
	}

	public void setReferralFollowing(boolean follow)
	{
		followReferrals = follow;
	}

	/** Results are always read in full before search returns, so the batch size changes nothing. */
	public void setBatchSize(int size)
	{
	}
}
