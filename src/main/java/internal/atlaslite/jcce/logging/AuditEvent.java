package internal.atlaslite.jcce.logging;

import internal.atlaslite.jcce.xdas.XdasTaxonomy;

/**
 * A log entry for the audit trail, classified by its XDAS event type.
 */
public class AuditEvent extends LogEntry {
  private final XdasTaxonomy m_taxonomy;

  public AuditEvent(XdasTaxonomy taxonomy) {
    m_taxonomy = taxonomy;
  }

  public XdasTaxonomy getXdasTaxonomy() { return m_taxonomy; }
}
