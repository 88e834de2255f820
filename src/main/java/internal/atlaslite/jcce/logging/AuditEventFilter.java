package internal.atlaslite.jcce.logging;

import internal.atlaslite.jcce.xdas.XdasTaxonomy;

/**
 * Decides which audit events pass.
 */
public interface AuditEventFilter {
  boolean isEnabled(XdasTaxonomy taxonomy);
}
