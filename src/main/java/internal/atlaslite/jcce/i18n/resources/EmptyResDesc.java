package internal.atlaslite.jcce.i18n.resources;

import java.util.Collections;

/**
 * A descriptor with no bundles: every key looked up through it is unmappable.
 */
public class EmptyResDesc extends ResDesc {
  public EmptyResDesc(String groupId) {
    super(groupId, groupId, Collections.<ResBundleDesc>emptyList());
  }
}
