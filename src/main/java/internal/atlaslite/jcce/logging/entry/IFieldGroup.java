package internal.atlaslite.jcce.logging.entry;

import java.util.Collection;

/**
 * A named group of log entry fields.
 */
public interface IFieldGroup {
  String getIdentifier(FieldNameFormat format);

  Collection<? extends IField> getGroupMembers();
}
