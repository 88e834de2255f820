package internal.atlaslite.jcce.logging.entry;

import internal.atlaslite.jcce.logging.entry.metadata.FieldMetadata;

/**
 * One field of a log entry.
 */
public interface IField {
  String getIdentifier(FieldNameFormat format);

  IFieldGroup getGroup();

  Class<?> getType();

  FieldMetadata getMetadata();
}
