/*
 * Wraps an AuditEvent for one event of the LDAP subsystem. The constructor records the level, the
 * event name and the initiating component, and each setter writes a named entry into the audit and
 * returns this, so calls can chain. The name, taxonomy and level are also kept here so they can be
 * read back without consulting the audit.
 */
package internal.atlaslite.jcce.ldap.jndi;

import internal.atlaslite.jcce.logging.AuditEvent;
import internal.atlaslite.jcce.xdas.XdasOutcome;
import internal.atlaslite.jcce.xdas.XdasTaxonomy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.logging.Level;

/**
 * An audit event of the LDAP subsystem, built fluently.
 */
public class JNDIAuditEvent {
  private final String m_name;
  private final XdasTaxonomy m_taxonomy;
  private Level m_level;
  private final AuditEvent m_audit;

  public JNDIAuditEvent(String name, XdasTaxonomy taxonomy, Level level) {
    m_name = name;
    m_taxonomy = taxonomy;
    m_level = level;
    m_audit = new AuditEvent(taxonomy);
    // The level is stored both in m_level and in the audit. setLevel updates both so they stay in
    // step.
    m_audit.level(level).put("event", name).initiatorSvcComp("JNDI SubSystem");
  }

  public String getName() { return m_name; }

  public XdasTaxonomy getTaxonomy() { return m_taxonomy; }

  public Level getLevel() { return m_level; }

  public AuditEvent getAudit() { return m_audit; }

  public JNDIAuditEvent setLevel(Level level) {
    m_level = level;
    m_audit.level(level);
    return this;
  }

  public JNDIAuditEvent setDescription(String s) { m_audit.eventDescription(s); return this; }

  public JNDIAuditEvent setOutcome(XdasOutcome outcome) { m_audit.put("outcome", outcome); return this; }

  /**
   * Only the throwable's toString is stored, so the stack trace is not recorded. A null throwable
   * stores a null entry.
   */
  public JNDIAuditEvent setException(Throwable t) { m_audit.put("exception", t != null ? t.toString() : null); return this; }

  public JNDIAuditEvent setTargetData(String target, String user) {
    m_audit.put("targetData", target).put("targetUser", user);
    return this;
  }

  public JNDIAuditEvent setTargetServiceName(String s) { m_audit.put("targetServiceName", s); return this; }

  public JNDIAuditEvent setTargetServiceComponent(String s) { m_audit.put("targetServiceComponent", s); return this; }

  public JNDIAuditEvent setTargetAttrNames(String name) {
    // A single name becomes a one-element list, so both overloads share the same encoding. A null
    // name passes through as null.
    return setTargetAttrNames(name != null ? Collections.singletonList(name) : null);
  }

  public JNDIAuditEvent setTargetAttrNames(Collection<? extends String> names) {
    // Names are joined with commas and no spaces: cn and sn become "cn,sn". A null collection
    // stores a null entry.
    m_audit.put("targetAttrNames", names != null ? String.join(",", names) : null);
    return this;
  }

  /**
   * Records only the attribute names and never their values. Duplicate keys are kept, in iteration
   * order.
   */
  public JNDIAuditEvent setTargetAttrs(Collection<? extends Map.Entry<? extends String, ? extends Collection<? extends Object>>> attrs) {
    // The cast selects the Collection overload, since a bare null would be ambiguous between the
    // String and Collection forms.
    if (attrs == null) return setTargetAttrNames((Collection<String>) null);
    Collection<String> names = new ArrayList<>();
    for (Map.Entry<? extends String, ?> e : attrs) names.add(e.getKey());
    return setTargetAttrNames(names);
  }
}
