// Stand-in for the maker's LDAP client library: a search continuation reference that was not followed.
package com.novell.ldap;

public class LDAPReferralException extends LDAPException
{
	private final String[] referrals;

	LDAPReferralException(String[] referrals)
	{
		super("Referral", 10, null);
		this.referrals = referrals;
	}

	public String[] getReferrals()
	{
		return referrals;
	}
}
