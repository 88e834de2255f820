package internal.atlaslite.jcce.expressions.select;

import java.util.Collection;

/**
 * Gives the values of the source object's attributes.
 */
public interface SourceAttrValues {
  Collection<? extends String> getValues(String attrName);
}
