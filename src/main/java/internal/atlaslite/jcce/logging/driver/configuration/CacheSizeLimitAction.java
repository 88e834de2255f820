package internal.atlaslite.jcce.logging.driver.configuration;

import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

/**
 * What to do with new entries once the cache is full.
 */
public enum CacheSizeLimitAction implements XMLEnum<CacheSizeLimitAction> {
  DROP, BLOCK;

  @Override
  public CacheSizeLimitAction[] enumValues() { return values(); }

  @Override
  public CacheSizeLimitAction fromXml(String value) { return XMLEnumImpl.fromXml(value, this); }

  @Override
  public String toXml() { return name().toLowerCase(); }
}
