/*
 * Base class for the directory-specific behaviour of an LDAP store. Subclasses must supply
 * attribute and class names, search and naming attributes, and entitlement parsing. They may
 * override hooks for connection setup, login data and policy, DN processing, account creation and
 * effective rights. Static tables index the standard identity attributes by name and by OID.
 * Protected helpers read integers, longs and generalized times from JNDI attributes, falling back
 * to a default or null when a value is missing or malformed.
 */
package internal.atlaslite.jcce.ldap.jndi;

import internal.atlaslite.jcce.identity.IdentityDataSubtype;
import internal.atlaslite.jcce.identity.IdentityDataType;
import internal.atlaslite.jcce.identity.IdentitySchema;
import internal.atlaslite.jcce.logging.LogMessageBuilder;
import internal.atlaslite.jcce.util.CollectionUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TimeZone;

import javax.naming.AuthenticationException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.Attribute;
import javax.naming.ldap.ExtendedRequest;
import javax.naming.ldap.ExtendedResponse;

/**
 * What differs between kinds of LDAP directory: attribute names, login policy, effective rights
 * and account creation. The defaults suit a directory without such extras.
 */
public abstract class LDAPStorePlugin {
  /** The result of checking a user's login policy. */
  public enum LoginPolicyResult {
    /**
     * NO_POLICY is what the default checkLoginPolicy returns. It is distinct from ALLOWED.
     */
    ALLOWED, DENIED, DENIED_ACCOUNT_DISABLED, DENIED_ACCOUNT_EXPIRED, DENIED_ACCOUNT_LOCKED, DENIED_PASSWORD_EXPIRED, NO_POLICY
  }

  /** Integer and numeric string syntaxes. */
  protected static final Collection<? extends String> NUMERIC_SYNTAXES =
      CollectionUtil.finalHashSet("1.3.6.1.4.1.1466.115.121.1.27", "1.3.6.1.4.1.1466.115.121.1.36");

  /**
   * The four standard attributes offered by the default getSchema. Each is built without a length
   * limit.
   */
  protected static final Collection<? extends IdentityAttrId> IDENTITY_ATTRS = CollectionUtil.finalCollection(
      new IdentityAttrId("givenName", "2.5.4.42", IdentityDataType.NAME, IdentityDataSubtype.FIRST_NAME),
      new IdentityAttrId("sn", "2.5.4.4", IdentityDataType.NAME, IdentityDataSubtype.LAST_NAME),
      new IdentityAttrId("cn", "2.5.4.3", IdentityDataType.NAME, IdentityDataSubtype.FULL_NAME),
      new IdentityAttrId("mail", "0.9.2342.19200300.100.1.3", IdentityDataType.SYSTEM, IdentityDataSubtype.EMAIL));

  /**
   * Filled once by the static block below and then wrapped as unmodifiable.
   */
  protected static final Map<? extends String, ? extends IdentityAttrId> IDENTITY_ATTRS_BY_NAME;
  protected static final Map<? extends String, ? extends IdentityAttrId> IDENTITY_ATTRS_BY_OID;

  static {
    Map<String, IdentityAttrId> byName = new HashMap<>(), byOid = new HashMap<>();
    // A later entry with the same name or OID would replace the earlier one. The four entries here
    // are all distinct.
    for (IdentityAttrId a : IDENTITY_ATTRS) {
      byName.put(a.getName(), a);
      byOid.put(a.getOid(), a);
    }
    IDENTITY_ATTRS_BY_NAME = Collections.unmodifiableMap(byName);
    IDENTITY_ATTRS_BY_OID = Collections.unmodifiableMap(byOid);
  }

  protected LDAPStorePlugin() {
  }

  /**
   * Directory-specific names that every subclass must supply.
   */
  public abstract String getDirectoryName();

  public abstract String getGUIDAttributeName();

  public abstract String getEMailAttributeName();

  public abstract String getMemberAttributeName();

  public abstract String getGroupsAttributeName();

  public abstract String getEntitlementsAttributeName();

  public abstract String getFailedLoginCountAttributeName();

  public abstract String getUserClassName();

  public abstract Collection<? extends String> getSearchUserAttrNames();

  public abstract Collection<? extends String> getCreateUserNamingAttrNames();

  public abstract Collection<? extends IEntitlementDescriptor> parseEntitlements(Collection<? extends String> entitlements);

  /**
   * Defaults to the attributes used when creating users. A subclass whose lookup names differ
   * overrides this.
   */
  public Collection<? extends String> getUserNamingAttrNames() { return getCreateUserNamingAttrNames(); }

  public String getDefaultOidpTrustStoreAttributeName() { return null; }

  public Collection<? extends String> getNumericAttributeSyntaxes() { return NUMERIC_SYNTAXES; }

  /** A value that names this directory, or null when it has none. */
  public String getStoreIdentifier(JNDIConnection connection) throws JNDIException { return null; }

  /** The identity attributes this kind of directory offers. */
  public IdentitySchema getSchema(JNDIConnection connection) throws JNDIException {
    IdentitySchema schema = new IdentitySchema();
    // Builds a new schema on each call from the four standard attributes, without reading the
    // connection.
    for (IdentityAttrId a : IDENTITY_ATTRS) schema.addAttribute(a.getName(), a.getOid());
    return schema;
  }

  /**
   * Returns null for any name outside the four standard attributes. The lookup is case-sensitive
   * because it is a plain HashMap.
   */
  protected IdentityAttrId getIdentityIdByName(String name) { return IDENTITY_ATTRS_BY_NAME.get(name); }

  protected IdentityAttrId getIdentityIdByOid(String oid) { return IDENTITY_ATTRS_BY_OID.get(oid); }

  /**
   * The default null means the directory offers no login data.
   */
  public LDAPUserLoginData getUserLoginData(String userDN, JNDIConnection connection) throws JNDIException { return null; }

  public LoginPolicyResult checkLoginPolicy(String userDN, JNDIConnection connection, LogMessageBuilder message, int indent) throws JNDIException {
    return LoginPolicyResult.NO_POLICY;
  }

  /**
   * By default the DN is returned unchanged.
   */
  public String processDN(String dn, JNDIConnection connection) throws JNDIException { return dn; }

  /**
   * The connection hooks are empty by default. The exception hooks neither rethrow nor translate
   * the exception.
   */
  public void onCreateConnection(Hashtable<String, Object> environment) {}

  public void onCreateConnectionException(AuthenticationException e) throws JNDIException {}

  public void onCreateConnectionException(OperationNotSupportedException e) throws JNDIException {}

  /** Attributes to add to a new user account, or null. */
  public Map<? extends String, ? extends Collection<? extends Object>> preUserAccountCreation(String userName, String password, String context,
      Collection<? extends Map.Entry<? extends String, ? extends Collection<? extends Object>>> attrs) {
    return null;
  }

  /** Attributes to set once a user account exists, or null. */
  public Map<? extends String, ? extends Collection<? extends Object>> postUserAccountCreation(String userName, String password, String context) {
    return null;
  }

  /**
   * While this is false, the two request builders below throw UnsupportedOperationException and
   * both rights readers return 0. As a result, every has...Rights check is false.
   */
  public boolean supportsEffectiveRightsRetrieval() { return false; }

  public ExtendedRequest getEntryEffectiveRightsExtendedRequest(String dn, String trusteeDN) {
    throw new UnsupportedOperationException(getDirectoryName() + " has no effective rights operation");
  }

  public ExtendedRequest getAttributeEffectiveRightsExtendedRequest(String dn, String attrName) {
    throw new UnsupportedOperationException(getDirectoryName() + " has no effective rights operation");
  }

  /**
   * The default 0 pairs with the has...Rights defaults, which all answer false.
   */
  public int getEntryEffectiveRights(ExtendedResponse response) { return 0; }

  public int getAttributeEffectiveRights(ExtendedResponse response) { return 0; }

  public boolean hasEntrySupervisorRights(int rights) { return false; }

  public boolean hasEntryBrowseRights(int rights) { return false; }

  public boolean hasEntryRenameRights(int rights) { return false; }

  public boolean hasEntryDeleteRights(int rights) { return false; }

  public boolean hasEntryAddRights(int rights) { return false; }

  public boolean hasAttributeCompareRights(int rights) { return false; }

  public boolean hasAttributeReadRights(int rights) { return false; }

  public boolean hasAttributeWriteRights(int rights) { return false; }

  public boolean hasAttributeSelfRights(int rights) { return false; }

  public boolean hasAttributeSupervisorRights(int rights) { return false; }

  /**
   * Takes both the entry rights and the attribute rights, unlike the single-value checks above.
   */
  public boolean hasObjectSearchRights(int entryRights, int attrRights) { return false; }

  /** True when the attributes already hold the value under the name (names compared without case). */
  protected boolean alreadyHaveAttrValue(String name, String value,
      Collection<? extends Map.Entry<? extends String, ? extends Collection<? extends Object>>> attrs) {
    // name must not be null. Null attrs or a null value collection count as absent. Values are
    // compared by their toString, ignoring case.
    if (attrs != null) for (Map.Entry<? extends String, ? extends Collection<? extends Object>> e : attrs) {
      if (name.equalsIgnoreCase(e.getKey()) && e.getValue() != null) {
        for (Object v : e.getValue()) if (v != null && v.toString().equalsIgnoreCase(value)) return true;
      }
    }
    return false;
  }

  private static Object first(Attribute a) {
    try {
      // Returns the first value, or null when the attribute is missing, empty or cannot be read.
      // Each of the three readers below builds on this.
      return a == null || a.size() == 0 ? null : a.get();
    } catch (NamingException e) {
      return null;
    }
  }

  protected int fromLdapInt(Attribute a, int defaultValue) {
    Object v = first(a);
    try {
      // Whitespace is trimmed before parsing, so " 3 " gives 3. "3.5" or a number outside the int
      // range falls back to the default.
      return v == null ? defaultValue : Integer.parseInt(v.toString().trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  protected long fromLdapLong(Attribute a, long defaultValue) {
    Object v = first(a);
    try {
      // Same rules as fromLdapInt, with the wider long range.
      return v == null ? defaultValue : Long.parseLong(v.toString().trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /** Reads a generalized time (yyyyMMddHHmmssZ); null when missing or not a time. */
  protected Date fromLdapTime(Attribute a) {
    Object v = first(a);
    if (v == null) return null;
    String s = v.toString().trim();
    // Fractional seconds are cut: a value shaped yyyyMMddHHmmss.fffZ loses everything from the dot
    // on, and the Z is appended again. A leading dot is left alone because dot must be above 0.
    int dot = s.indexOf('.');
    if (dot > 0) s = s.substring(0, dot) + "Z";
    // A new formatter is made on each call because SimpleDateFormat holds parse state. The pattern
    // needs a literal Z, so a numeric offset without a fraction makes the parse fail and return
    // null.
    SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
    // The literal Z means UTC, so the formatter must not use the local zone.
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    try {
      return f.parse(s);
    } catch (ParseException e) {
      return null;
    }
  }
}
