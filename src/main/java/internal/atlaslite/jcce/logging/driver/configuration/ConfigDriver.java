package internal.atlaslite.jcce.logging.driver.configuration;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.interfaces.base.HasDisplayName;
import internal.atlaslite.jcce.interfaces.base.HasId;

import java.util.Map;
import java.util.logging.Level;

/**
 * The configuration a driver is built from.
 */
public interface ConfigDriver extends HasId, HasDisplayName, HasBuildString {
  Level getLevel();

  /** True when drivers with an equal configuration may be shared. */
  boolean isAllowSharing();

  boolean configEquals(ConfigDriver config);

  void populateMonitorData(Map<String, Object> data);
}
