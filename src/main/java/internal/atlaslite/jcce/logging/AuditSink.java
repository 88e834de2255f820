/*
 * Declares a check by taxonomy and level and a method that receives audit events.
 */
package internal.atlaslite.jcce.logging;

import internal.atlaslite.jcce.xdas.XdasTaxonomy;

import java.util.logging.Level;

/**
 * Takes audit events.
 */
public interface AuditSink {
  boolean isAuditable(XdasTaxonomy taxonomy, Level level);

  void audit(AuditEvent event);
}
