/*
 * Holds one bundle's id, base name, search sources and locale types. The constructor copies each
 * collection it is given, or substitutes a one-element default when it is null. The getters return
 * the stored lists directly.
 */
package internal.atlaslite.jcce.i18n.resources;

import internal.atlaslite.jcce.interfaces.base.HasId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Names a resource bundle, where to look for it (directories, or "%AS-CLASSPATH-RESOURCE%" plus a
 * class-path prefix) and the locales to try.
 */
public class ResBundleDesc implements HasId {
  private final String m_id;
  private final String m_baseBundleName;
  private final List<String> m_sources;
  private final List<ResLocaleType> m_localeTypes;

  public ResBundleDesc(String id, String baseBundleName, Collection<String> sources, Collection<? extends ResLocaleType> localeTypes) {
    m_id = id;
    m_baseBundleName = baseBundleName;
    // A null collection falls back to the class-path marker alone; an empty one stays empty.
    m_sources = sources != null ? new ArrayList<>(sources) : Collections.singletonList("%AS-CLASSPATH-RESOURCE%");
    // Likewise, a null locale list means only SPECIFIED, the requested locale.
    m_localeTypes = localeTypes != null ? new ArrayList<>(localeTypes) : Collections.singletonList(ResLocaleType.SPECIFIED);
  }

  @Override
  public String getId() { return m_id; }

  public String getBaseBundleName() { return m_baseBundleName; }

  public Collection<String> getBundleSources() { return m_sources; }

  public Collection<ResLocaleType> getLocaleTypes() { return m_localeTypes; }
}
