package internal.atlaslite.jcce.logging.driver;

import internal.atlaslite.jcce.logging.driver.configuration.ConfigDriver;

/**
 * Tells whether this driver can also serve another configuration.
 */
public interface HasIsShareableByConfig {
  boolean isShareable(ConfigDriver config);
}
