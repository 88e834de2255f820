package internal.atlaslite.jcce.i18n.resources;

import java.util.Locale;

/**
 * Which locale a resource bundle is looked up in: the requested one, its language only, the
 * system default, none, or a fixed locale.
 */
public class ResLocaleType {
  public static final ResLocaleType SPECIFIED = new ResLocaleType();
  public static final ResLocaleType SPECIFIED_LANGUAGE_ONLY = new ResLocaleType();
  public static final ResLocaleType SYSTEM_DEFAULT = new ResLocaleType();
  public static final ResLocaleType NO_LOCALE = new ResLocaleType();

  private final Locale m_fixedLocale;

  public ResLocaleType() {
    this(null);
  }

  public ResLocaleType(Locale fixedLocale) {
    m_fixedLocale = fixedLocale;
  }

  public boolean isFixedLocale() { return m_fixedLocale != null; }

  public Locale getFixedLocale() { return m_fixedLocale; }
}
