/*
 * Adapts the generic LDAP store plugin to Active Directory by supplying AD attribute names,
 * merging AD identity attributes into the inherited lookup maps, and turning AD tick counts and
 * userAccountControl bit flags into login data and policy decisions. getUserLoginData and
 * checkLoginPolicy both read the user entry through a JNDIConnection and then decode its values;
 * getUserLoginData also reads maxPwdAge from the domain entry that the root DSE names. Account
 * creation has two steps: preUserAccountCreation gives the attributes for the first write, and
 * postUserAccountCreation gives the password and the final control flags.
 * onCreateConnectionException maps bind failure text to typed exceptions, and getDomainName caches
 * the naming context in a volatile field shared across threads.
 */
package internal.atlaslite.jcce.ldap.jndi;

import internal.atlaslite.jcce.identity.IdentityDataSubtype;
import internal.atlaslite.jcce.identity.IdentityDataType;
import internal.atlaslite.jcce.logging.LogMessageBuilder;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.NumberUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

/**
 * JNDI Active Directory plugin.
 */
public class LDAPStorePluginActiveDirectory extends LDAPStorePlugin
{
  /**
   * Root DSE attribute whose value is the DN of the domain entry; getUserLoginData reads maxPwdAge
   * from that entry and getDomainName caches the value.
   */
  private static final String               DOMAIN_NAME_ATTR                         = "defaultNamingContext";                                       //$NON-NLS-1$

  private static final String               SAM_ACCOUNT_NAME                         = "sAMAccountName";                                             //$NON-NLS-1$
  private static final String               USER_PRINCIPAL_NAME                      = "userPrincipalName";                                          //$NON-NLS-1$

  private static final String               LAST_LOGIN_TIME                          = "lastLogon";                                                  //$NON-NLS-1$
  private static final String               USER_ACCOUNT_CONTROL                     = "userAccountControl";                                         //$NON-NLS-1$
  private static final String               ACCOUNT_EXPIRES                          = "accountExpires";                                             //$NON-NLS-1$
  private static final String               MAX_PWD_AGE                              = "maxPwdAge";                                                  //$NON-NLS-1$
  private static final String               PWD_LAST_SET                             = "pwdLastSet";                                                 //$NON-NLS-1$
  private static final String               BAD_PWD_COUNT                            = "badPwdCount";                                                //$NON-NLS-1$

  /**
   * Returned by getSearchUserAttrNames, so a user can be matched by either the SAM account name or
   * the user principal name.
   */
  private static final Collection< ? extends String>           USER_SEARCH_ATTRS
                                                                                     = CollectionUtil.finalCollection(SAM_ACCOUNT_NAME, USER_PRINCIPAL_NAME);
  private static final Collection< ? extends String>           USER_NAMING_ATTRS
                                                                                     = CollectionUtil.finalCollection("cn");                          //$NON-NLS-1$
  /**
   * Attributes fetched in one read by getUserLoginData; maxPwdAge is absent because it lives on
   * the domain entry, not on the user.
   */
  private static final Collection< ? extends String>           LOGIN_DATA_ATTRS
                                                                                     = CollectionUtil.finalCollection(LAST_LOGIN_TIME,
                                                                                                                      USER_ACCOUNT_CONTROL,
                                                                                                                      PWD_LAST_SET,
                                                                                                                      BAD_PWD_COUNT);
  /**
   * Only the two attributes that checkLoginPolicy tests, which keeps that read small.
   */
  private static final Collection< ? extends String>           LOGIN_POLICY_CHECK_ATTRS
                                                                                     = CollectionUtil.finalCollection(USER_ACCOUNT_CONTROL,
                                                                                                                      ACCOUNT_EXPIRES);
  /**
   * userAccountControl bit flags tested in checkLoginPolicy; for example a value of 514 (512 + 2)
   * has UF_ACCOUNT_DISABLE set and is denied as disabled.
   */
  private static final int                  UF_ACCOUNT_DISABLE                       = 0x0002;
  private static final int                  UF_ACCOUNT_LOCKOUT                       = 0x0010;
  private static final int                  UF_PASSWORD_EXPIRED                      = 0x00800000;

  /**
   * When this bit is set in userAccountControl, getUserLoginData skips the password age lookup and
   * reports an expiry that never arrives.
   */
  private static final int                  DONT_EXPIRE_PASSWORD                     = 0x00010000;
  /**
   * FILETIME tick count at the Java epoch; fromFileTime subtracts it before dividing by 10000, so
   * a value of JAVA_EPOCH_IN_FILETIME + 10000 maps to 1 ms after the Java epoch.
   */
  private static final long                 JAVA_EPOCH_IN_FILETIME                   = 116444736000000000L;

  /**
   * Foundation identity attributes for Active Directory.
   */
  private static final Collection< ? extends IdentityAttrId>   AD_IDENTITY_ATTRS       = CollectionUtil.finalCollection(
                                                                                            new IdentityAttrId(SAM_ACCOUNT_NAME, "1.2.840.113556.1.4.221",  //$NON-NLS-1$
                                                                                                               IdentityDataType.SYSTEM,
                                                                                                               IdentityDataSubtype.PREFERRED_NAME, 1),
                                                                                            new IdentityAttrId(USER_PRINCIPAL_NAME, "1.2.840.113556.1.4.656",  //$NON-NLS-1$
                                                                                                               IdentityDataType.SYSTEM,
                                                                                                               IdentityDataSubtype.PREFERRED_NAME, 2),
                                                                                            new IdentityAttrId("displayName", "1.2.840.113556.1.2.13",  //$NON-NLS-1$  //$NON-NLS-2$
                                                                                                               IdentityDataType.NAME,
                                                                                                               IdentityDataSubtype.FULL_NAME),
                                                                                            new IdentityAttrId("memberOf", "1.2.840.113556.1.2.102",  //$NON-NLS-1$ //$NON-NLS-2$
                                                                                                               IdentityDataType.SYSTEM,
                                                                                                               IdentityDataSubtype.GROUP_MEMBERSHIP));

  /**
   * Base identity attributes plus the AD ones, keyed by LDAP name and by OID; built once in the
   * static block and then read-only.
   */
  private static final Map< ? extends String, ? extends IdentityAttrId> AD_IDENTITY_ATTRS_BY_NAME;
  private static final Map< ? extends String, ? extends IdentityAttrId> AD_IDENTITY_ATTRS_BY_OID;

  static
  {
    // Sizing to (entries * 100 / 75) keeps the map under the default 0.75 load factor so it never
    // rehashes while filling; 10 entries give a capacity of 13.
    final Map< ? extends String, ? extends IdentityAttrId> ADIdentityAttrsByName = new HashMap<String, IdentityAttrId>((IDENTITY_ATTRS.size()
                                                                                                                       + AD_IDENTITY_ATTRS.size())
                                                                                                                      * 100
                                                                                                                      / 75);
    final Map< ? extends String, ? extends IdentityAttrId> ADIdentityAttrsByOid = new HashMap<String, IdentityAttrId>((IDENTITY_ATTRS.size()
                                                                                                                      + AD_IDENTITY_ATTRS.size())
                                                                                                                     * 100
                                                                                                                     / 75);

    ((HashMap<String, IdentityAttrId>) ADIdentityAttrsByName).putAll(IDENTITY_ATTRS_BY_NAME);
    ((HashMap<String, IdentityAttrId>) ADIdentityAttrsByOid).putAll(IDENTITY_ATTRS_BY_OID);

    // The AD entries are put after the inherited ones, so an AD attribute with the same name or
    // OID replaces the base entry.
    for (final IdentityAttrId identityAttr : AD_IDENTITY_ATTRS)
    {
      ((HashMap<String, IdentityAttrId>) ADIdentityAttrsByName).put(identityAttr.getName(), identityAttr);
      ((HashMap<String, IdentityAttrId>) ADIdentityAttrsByOid).put(identityAttr.getOid(), identityAttr);
    }

    // Wrapped as unmodifiable because the maps are shared by every instance and read without
    // locking.
    AD_IDENTITY_ATTRS_BY_NAME = Collections.unmodifiableMap(ADIdentityAttrsByName);
    AD_IDENTITY_ATTRS_BY_OID = Collections.unmodifiableMap(ADIdentityAttrsByOid);
  }

  /**
   * Written once under the instance lock in getDomainName and read without locking; volatile makes
   * the stored value visible to other threads.
   */
  private volatile String        m_domainName;

  /**
   * The getters below give the fixed AD attribute and class names that the base plugin uses to
   * build searches and entries.
   */
  @Override
  public String getDirectoryName()
  {
    return "Microsoft Active Directory"; //$NON-NLS-1$
  }

  @Override
  public String getGUIDAttributeName()
  {
    return "objectGUID"; //$NON-NLS-1$
  }

  @Override
  public String getEMailAttributeName()
  {
    return "mail"; //$NON-NLS-1$
  }

  @Override
  public String getMemberAttributeName()
  {
    return "member"; //$NON-NLS-1$
  }

  @Override
  public String getGroupsAttributeName()
  {
    return "memberOf"; //$NON-NLS-1$
  }

  /**
   * Active Directory entitlements are not supported.
   */
  @Override
  public String getEntitlementsAttributeName()
  {
    // Null signals that there is no entitlements attribute to read; parseEntitlements matches this
    // by always returning an empty list.
    return null;
  }

  /**
   * @return The name of the failed login count attribute for use in LDAP search
   *         conditions.
   */
  @Override
  public String getFailedLoginCountAttributeName()
  {
    return BAD_PWD_COUNT;
  }

  @Override
  public String getUserClassName()
  {
    return "User"; //$NON-NLS-1$
  }

  @Override
  public Collection< ? extends String> getSearchUserAttrNames()
  {
    return USER_SEARCH_ATTRS;
  }

  @Override
  public Collection< ? extends String> getCreateUserNamingAttrNames()
  {
    return USER_NAMING_ATTRS;
  }

  /**
   * Builds login data from one user read: the last logon and bad password count are copied across,
   * while the password date is worked out from userAccountControl, pwdLastSet and the domain's
   * maxPwdAge.
   */
  @Override
  public LDAPUserLoginData getUserLoginData(final String userName, final JNDIConnection connection) throws JNDIException
  {
    final SearchResult result = connection.getObject(userName, LOGIN_DATA_ATTRS);

    Date lastPasswordChange = null;
    // -1 is the fallback passed in, and it selects the branch that leaves the password date null.
    int userAccountControl = fromLdapInt(result.getAttributes().get(USER_ACCOUNT_CONTROL), -1);

    if (userAccountControl == -1)
    {
      // No UAC, probably no expiry policy
      lastPasswordChange = null;
    }
    else if ((userAccountControl & DONT_EXPIRE_PASSWORD) != 0)
    {
      // Expiry not enforced
      lastPasswordChange = new Date(Long.MAX_VALUE);
    }
    else
    {
      final Date pwdLastSet = fromFileTime(result.getAttributes()
                                                 .get(PWD_LAST_SET));

      if (pwdLastSet != null)
      {
        // The domain DN comes from the root DSE on each call; if it is missing or empty, the
        // password date stays null.
        final String directoryDomainName = connection.getRootDseValue(DOMAIN_NAME_ATTR);

        if (StringUtil.isDefined(directoryDomainName))
        {
          try
          {
            final Attributes domainPolicyAttrs = connection.getDirContext()
                                                           .getAttributes(directoryDomainName, new String[] { MAX_PWD_AGE });
            final Attribute maxPwdAgeAttr = domainPolicyAttrs.get(MAX_PWD_AGE);

            if (null != maxPwdAgeAttr)
            {
              // maxPwdAge is a negative count of 100-nanosecond ticks; -1 is the fallback value.
              final long maxPwdAge = fromLdapLong(maxPwdAgeAttr, -1L);

              if (maxPwdAge != Long.MIN_VALUE)
              {
                // Negative times are relative; expiry is last set time plus maximum age
                final long pwdLifetime = maxPwdAge / -10000L;

                // The stored value is the moment the password expires, i.e. pwdLastSet plus the
                // domain maximum age.
                lastPasswordChange = new Date(pwdLastSet.getTime() + pwdLifetime);
              }
              else
              {
                // Only a maxPwdAge equal to Long.MIN_VALUE reaches here, and it is treated as no
                // age limit.
                lastPasswordChange = new Date(Long.MAX_VALUE);
              }
            }
          }
          catch (final NamingException ne)
          {
            // Do nothing
          }
        }
      }
    }

    // A missing or unparsable lastLogon gives null, because fromFileTime returns null instead of
    // throwing.
    final Date lastLoginTime = fromFileTime(result.getAttributes()
                                                  .get(LAST_LOGIN_TIME));
    final int failedLoginCount = fromLdapInt(result.getAttributes()
                                                   .get(BAD_PWD_COUNT), -1);
    return new LDAPUserLoginData(userName, lastLoginTime, lastPasswordChange, failedLoginCount);
  }

  /**
   * Converts Windows FILETIME to Java System Time (Active Directory stores
   * values in FILETIME units which represent the number of 100 nanosecond
   * ticks from Jan 1 1601).
   * <p>
   * Returns the corresponding Java time value for a given FILETIME attribute.
   * Never throws an exception. Returns null on error.
   * 
   * @param value Attribute containing Windows FILETIME 64 bit value.
   */
  public static Date fromFileTime(final Attribute value)
  {
    // The Throwable catch also covers a non-numeric value and a failing Attribute.get(), so every
    // error path returns null.
    try
    {
      Object rawValue;

      if ((value == null) || ((rawValue = value.get()) == null))
      {
        return null;
      }

      // The value is parsed from its string form, so attributes returned as either String or
      // Number are both accepted.
      final long fileTime = Long.parseLong(rawValue.toString());
      // Subtract the epoch offset, then divide by 10000 ticks per millisecond; a FILETIME of
      // JAVA_EPOCH_IN_FILETIME + 20000 gives 2 ms.
      final long millis = (fileTime - JAVA_EPOCH_IN_FILETIME) / 10000L;

      return new Date(millis);
    }
    catch (final Throwable t)
    {
      return null;
    }
  }

  @Override
  protected IdentityAttrId getIdentityIdByName(final String name)
  {
    // Lookups go to the merged map, so both base and AD attribute names resolve here; an unknown
    // name gives null.
    return AD_IDENTITY_ATTRS_BY_NAME.get(name);
  }

  @Override
  protected IdentityAttrId getIdentityIdByOid(final String oid)
  {
    return AD_IDENTITY_ATTRS_BY_OID.get(oid);
  }

  /**
   * Active Directory entitlements are not supported.
   */
  @Override
  public Collection< ? extends IEntitlementDescriptor> parseEntitlements(final Collection< ? extends String> entitlements)
  {
    return Collections.emptyList();
  }

  /**
   * Sets the JNDI referral property to follow, so operations that hit referrals are chased by JNDI
   * rather than stopping there.
   */
  @Override
  public void onCreateConnection(final Hashtable<String, Object> environment)
  {
    environment.put(Context.REFERRAL, "follow"); //$NON-NLS-1$
  }

  @Override
  public Map< ? extends String, ? extends Collection< ? extends Object>> preUserAccountCreation(final String userName,
                                                                                                final String password,
                                                                                                final String domain,
                                                                                                final Collection< ? extends Map.Entry< ? extends String, ? extends Collection< ? extends Object>>> userAttributes)
  {
    // Case-insensitive keys match LDAP attribute name semantics, so a caller's "CN" and this map's
    // "cn" count as the same attribute.
    final Map<String, Collection< ? extends Object>> preLoginAttributes = new TreeMap<String, Collection< ? extends Object>>(StringUtil.CS_CASE_IGNORE_COMPARATOR);

    // objectClass, cn and sAMAccountName are added only when the caller has not already supplied
    // that value, so caller input is not duplicated.
    if (!alreadyHaveAttrValue("objectClass", getUserClassName(), userAttributes)) //$NON-NLS-1$
    {
      preLoginAttributes.put("objectClass", Collections.singleton(getUserClassName())); //$NON-NLS-1$
    }

    if (!alreadyHaveAttrValue("cn", userName, userAttributes)) //$NON-NLS-1$
    {
      preLoginAttributes.put("cn", Collections.singleton(userName)); //$NON-NLS-1$
    }

    if (!alreadyHaveAttrValue(SAM_ACCOUNT_NAME, userName, userAttributes))
    {
      preLoginAttributes.put(SAM_ACCOUNT_NAME, Collections.singleton(userName));
    }

    // 512 normal, 32 -> no password required (pre-login),
    // userAccountControl then overwritten (post-login)
    preLoginAttributes.put(USER_ACCOUNT_CONTROL, Collections.singleton(Integer.toString(512 + 32)));
    // userAccountControl is always included, as the string "544".
    return preLoginAttributes;
  }

  @Override
  public Map< ? extends String, ? extends Collection< ? extends Object>> postUserAccountCreation(final String userName,
                                                                                                 final String password,
                                                                                                 final String domain)
  {
    // Holds the attributes applied after the entry exists: the password and the final control
    // flags.
    final Map<String, Collection< ? extends Object>> postLoginAttributes = new TreeMap<String, Collection< ? extends Object>>(StringUtil.CS_CASE_IGNORE_COMPARATOR);

    try
    {
      // Setting password is a special case
      final byte[] unicodePassword = StringUtil.toBytes("\"" + password + "\"", Charset.forName("UTF-16LE")); //$NON-NLS-1$  //$NON-NLS-2$//$NON-NLS-3$

      postLoginAttributes.put("unicodePwd", Collections.singleton(unicodePassword)); //$NON-NLS-1$

      // Normal account (512) with password expired flag set (8388608)
      final int userAccountControl = UF_PASSWORD_EXPIRED + 512;

      postLoginAttributes.put(USER_ACCOUNT_CONTROL, Collections.singleton(Integer.toString(userAccountControl)));
    }
    catch (final Throwable t)
    {
      // Do nothing
    }

    return postLoginAttributes;
  }

  /**
   * Checks in a fixed order (account expiry, disabled, locked, password expired) and returns the
   * first denial found, otherwise ALLOWED; a NamingException is rethrown as JNDIException.
   */
  @Override
  public LoginPolicyResult checkLoginPolicy(final String userName,
                                            final JNDIConnection connection,
                                            final LogMessageBuilder message,
                                            final int messageIndentLevel) throws JNDIException
  {
    try
    {
      StringUtil.labelTerse(message, "Get Active Directory login policy check attributes", messageIndentLevel); //$NON-NLS-1$

      final SearchResult result = connection.getObject(userName, LOGIN_POLICY_CHECK_ATTRS, message, messageIndentLevel + 1);
      final Attribute accountExpiresAttr = result.getAttributes().get(ACCOUNT_EXPIRES);

      if ((null != accountExpiresAttr) && (null != accountExpiresAttr.get()))
      {
        // -1 is the fallback for an unparsable value, so that case, 0 and Long.MAX_VALUE all skip
        // the expiry test.
        final Long accountExpires = NumberUtil.parseLong(accountExpiresAttr.get().toString(), -1L);

        if ((accountExpires > 0) && (accountExpires != Long.MAX_VALUE))
        {
          // Current time in 100 nanosecond ticks since Jan 1 1601
          final Date startDate = new GregorianCalendar(1601, 0, 1).getTime();
          final Date currentDate = new GregorianCalendar().getTime();
          final long elapsed = currentDate.getTime() - startDate.getTime();
          // Multiplying milliseconds by 10000 gives 100-nanosecond ticks, the unit of
          // accountExpires; 1 ms elapsed gives 10000 ticks.
          final long timeTicks = (elapsed * (long) 10000);

          // Denial happens when the expiry tick count is at or before now.
          if (accountExpires <= timeTicks)
          {
            return LoginPolicyResult.DENIED_ACCOUNT_EXPIRED;
          }
        }
      }

      // A value that cannot be parsed becomes 0, which has no flags set and lets the checks below
      // pass.
      final long userAccountControl = NumberUtil.parseLong(result.getAttributes().get(USER_ACCOUNT_CONTROL).get().toString(), 0L);

      if ((userAccountControl & UF_ACCOUNT_DISABLE) != 0)
      {
        return LoginPolicyResult.DENIED_ACCOUNT_DISABLED;
      }

      if ((userAccountControl & UF_ACCOUNT_LOCKOUT) != 0)
      {
        return LoginPolicyResult.DENIED_ACCOUNT_LOCKED;
      }

      if ((userAccountControl & UF_PASSWORD_EXPIRED) != 0)
      {
        return LoginPolicyResult.DENIED_PASSWORD_EXPIRED;
      }

      return LoginPolicyResult.ALLOWED;
    }
    catch (final NamingException ne)
    {
      throw new JNDIException(ne);
    }
  }

  /**
   * Looks for " error code 49 " in the bind failure message and then for a "data" code after it;
   * the first code that matches selects which typed exception is thrown.
   */
  @Override
  public void onCreateConnectionException(final AuthenticationException ae) throws JNDIException
  {
    final String message = ae.getMessage();
    final int errorCodeIndex = (message == null) ? -1 : message.indexOf(" error code 49 "); //$NON-NLS-1$

    if (errorCodeIndex == -1)
    {
      // A null message, or one without error code 49, returns normally and nothing is thrown here.
      return;
    }

    // Matching is done only on the text from the error code onward, so earlier parts of the
    // message cannot trigger a match.
    final String errorCodeText = message.substring(errorCodeIndex);

    if (errorCodeText.indexOf("data 52e") != -1) { throw new JNDIExceptionIncorrectPassword(ae, ae.getLocalizedMessage()); } //$NON-NLS-1$
    if (errorCodeText.indexOf("data 533") != -1) { throw new JNDIExceptionDisabledAccount(ae, ae.getLocalizedMessage()); } //$NON-NLS-1$
    if (errorCodeText.indexOf("data 530") != -1) { throw new JNDIExceptionRestrictedAccount(ae, ae.getLocalizedMessage()); } //$NON-NLS-1$
    if (errorCodeText.indexOf("data 532") != -1) { throw new JNDIExceptionExpiredPassword(ae, ae.getLocalizedMessage()); } //$NON-NLS-1$
    if (errorCodeText.indexOf("data 775") != -1) { throw new JNDIExceptionIntruderDetection(ae, ae.getLocalizedMessage()); } //$NON-NLS-1$
    if (errorCodeText.indexOf("data 773") != -1) //$NON-NLS-1$
    {
      // Thrown without the cause, with a grace count of 1 and none remaining.
      final JNDIExceptionExpiringPassword expiringPassword = new JNDIExceptionExpiringPassword("Limited number of grace logins remaining."); //$NON-NLS-1$

      expiringPassword.setGraceLoginCount(1);
      expiringPassword.setGraceLoginRemainingCount(0);
      throw expiringPassword;
    }
  }

  /**
   * Reads the default naming context on the first call and caches it; later calls return the
   * cached value without touching the connection.
   */
  protected String getDomainName(final JNDIConnection connection) throws JNDIException
  {
    String domainName = m_domainName;

    // Use cached domain name if available
    if (domainName == null)
    {
      // The root DSE read happens outside the lock, so threads arriving at the same time may each
      // read it, but only the first one under the lock stores its value.
      final SearchResult result = connection.getObject("", Collections.singletonList(DOMAIN_NAME_ATTR)); //$NON-NLS-1$
      final Attribute domainNameAttr = result.getAttributes()
                                             .get(DOMAIN_NAME_ATTR);

      // Single instance synchronization, and still cache if another
      // thread does this concurrently
      synchronized (this)
      {
        // Re-checked under the lock so that a value stored by another thread is reused and not
        // overwritten.
        domainName = m_domainName;

        if (domainName == null)
        {
          try
          {
            domainName = m_domainName = domainNameAttr.get().toString();
          }
          catch (final NamingException ne)
          {
            throw new JNDIException(ne);
          }
        }
      }
    }

    return domainName;
  }

  /**
   * The domain DN serves as the store identifier, so every store that reaches the same domain
   * reports the same identifier.
   */
  @Override
  public String getStoreIdentifier(final JNDIConnection connection) throws JNDIException
  {
    return getDomainName(connection);
  }
}
