/*
 * Lists the choices for control characters in plain-text output and maps each to and from its XML
 * spelling.
 */
package internal.atlaslite.jcce.logging.driver.configuration;

import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

/**
 * What to do with control characters in plain-text log output.
 */
public enum ControlCharacterAction implements XMLEnum<ControlCharacterAction> {
  ALLOW, REMOVE, HEX, INVALID;

  @Override
  public ControlCharacterAction[] enumValues() { return values(); }

  @Override
  public ControlCharacterAction fromXml(String value) { return XMLEnumImpl.fromXml(value, this); }

  /**
   * The XML form is the constant's name in lower case, so HEX is written as hex.
   */
  @Override
  public String toXml() { return name().toLowerCase(); }
}
