package internal.atlaslite.jcce.ldap.jndi;

import internal.atlaslite.jcce.enumerations.TernaryValue;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.Date;

/**
 * Class representing the login status of an LDAP user
 *
 */
public class LDAPUserLoginData
    implements HasBuildString
{
    // Properties
    private final String m_dn;
    private final Date m_lastLoginTime;
    /**
     * The Date objects are stored and returned as passed, without copying.
     */
    private final Date m_passwordExpiration;
    private final int m_failedLoginCount;
    private final int m_graceLoginCount;
    private final int m_graceLoginsRemaining;

    /**
     * Constructor
     *
     * @param sDN                     DN of user
     */
    public LDAPUserLoginData(String sDN)
    {
        // Unset counts default to -1, which getters document as "not defined" and buildString
        // omits.
        this(sDN, null, null);
    }

    /**
     * Constructor
     *
     * @param sDN                     DN of user
     * @param dtLastLoginTime         last login timestamp
     */
    public LDAPUserLoginData(String sDN,
                             Date dtLastLoginTime)
    {
        this(sDN, dtLastLoginTime, null);
    }

    /**
     * Constructor
     *
     * @param sDN                     DN of user
     * @param dtLastLoginTime         last login timestamp
     * @param dtPasswordExpiration    timestamp password expires
     */
    public LDAPUserLoginData(String sDN,
                             Date dtLastLoginTime,
                             Date dtPasswordExpiration)
    {
        this(sDN, dtLastLoginTime, dtPasswordExpiration, -1, -1, -1);
    }

    /**
     * Constructor
     *
     * @param sDN                     DN of user
     * @param dtLastLoginTime         last login timestamp
     * @param dtPasswordExpiration    timestamp password expires
     * @param nFailedLoginCount       number of failed logins
     */
    public LDAPUserLoginData(String sDN,
                             Date dtLastLoginTime,
                             Date dtPasswordExpiration,
                             int nFailedLoginCount)
    {
        this(sDN, dtLastLoginTime, dtPasswordExpiration, nFailedLoginCount, -1, -1);
    }

    /**
     * Constructor
     *
     * @param sDN                     DN of user
     * @param dtLastLoginTime         last login timestamp
     * @param dtPasswordExpiration    timestamp password expires
     * @param nFailedLoginCount       number of failed logins
     * @param nGraceLoginCount        grace logins count
     * @param nGraceLoginsRemaining   grace logins remaining count
     */
    public LDAPUserLoginData(String sDN,
                             Date dtLastLoginTime,
                             Date dtPasswordExpiration,
                             int nFailedLoginCount,
                             int nGraceLoginCount,
                             int nGraceLoginsRemaining)
    {
        m_dn = sDN;
        m_lastLoginTime = dtLastLoginTime;
        m_passwordExpiration = dtPasswordExpiration;
        m_failedLoginCount = nFailedLoginCount;
        m_graceLoginCount = nGraceLoginCount;
        m_graceLoginsRemaining = nGraceLoginsRemaining;
    }

    /**
     * Get DN of user
     *
     * @return user DN
     */
    public String getDN()
    {
        return m_dn;
    }

    /**
     * Get last login time
     *
     * @return last login time
     */
    public Date getLastLoginTime()
    {
        return m_lastLoginTime;
    }

    /**
     * Get password expiration
     *
     * @return password expiration
     */
    public Date getPasswordExpiration()
    {
        return m_passwordExpiration;
    }

    /**
     * Get whether password expires
     *
     * @return TRUE if password expires; FALSE if not; UNDEFINED otherwise
     */
    public TernaryValue doesPasswordExpire()
    {
        // A null expiration means unknown. The Long.MAX_VALUE sentinel means it never expires; any
        // other time means it does.
        return (getPasswordExpiration() == null)
                                ? TernaryValue.UNDEFINED
                                : ((getPasswordExpiration().getTime() == Long.MAX_VALUE)
                                                                    ? TernaryValue.FALSE
                                                                    : TernaryValue.TRUE);
    }

    /**
     * Get number of failed logins against user
     *
     * @return failed login count; -1 if not defined
     */
    public int getFailedLoginCount()
    {
        return m_failedLoginCount;
    }

    /**
     * Get number of grace logins allowed
     *
     * @return grace login count; -1 if not defined
     */
    public int getGraceLoginCount()
    {
        return m_graceLoginCount;
    }

    /**
     * Get number of grace logins remaining
     *
     * @return grace login remaining count; -1 if not defined
     */
    public int getGraceLoginsRemaining()
    {
        return m_graceLoginsRemaining;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * internal.atlaslite.jcce.interfaces.base.HasBuildString#buildString(java.lang
     * .StringBuilder, int)
     */
    @Override
    public StringBuilder buildString(StringBuilder sbResult, int nIndentLevel)
    {
        StringUtil.toStringSimpleClass(sbResult, this, nIndentLevel);

        StringUtil.toString(sbResult, "DN", getDN(), nIndentLevel+1);

        StringUtil.toString(sbResult, "Last login time", getLastLoginTime(), nIndentLevel+1);

        // Only TRUE prints the date; the FALSE sentinel date is never shown as a timestamp.
        switch (doesPasswordExpire())
        {
            case TRUE:
                StringUtil.toString(sbResult, "Password expires", getPasswordExpiration(), nIndentLevel + 1);
                break;

            case FALSE:
                StringUtil.message(sbResult, "Password does not expire", nIndentLevel + 1);
                break;

            default:
                StringUtil.message(sbResult, "Unknown if password expires", nIndentLevel + 1);
                break;
        }

        // A negative count is treated as not defined and left out of the output.
        if (getFailedLoginCount() >= 0)
        {
            StringUtil.toString(sbResult, "Failed login count", getFailedLoginCount(), nIndentLevel + 1);
        }

        if (getGraceLoginCount() >= 0)
        {
            StringUtil.toString(sbResult, "Grace login count", getGraceLoginCount(), nIndentLevel + 1);
        }

        if (getGraceLoginsRemaining() >= 0)
        {
            StringUtil.toString(sbResult, "Grace logins remaining", getGraceLoginsRemaining(), nIndentLevel + 1);
        }

        return sbResult;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString()
    {
        // 256 is only an initial capacity hint; the builder grows as needed.
        return buildString(new StringBuilder(256), 0).toString();
    }
}
