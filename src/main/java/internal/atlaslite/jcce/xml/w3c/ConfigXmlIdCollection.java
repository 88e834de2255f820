/*
 * Collection of configuration objects that carry ids; it adds a check that no id repeats to the
 * usual collection validation.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.validation.ValidationMessages;

import java.util.Collection;

import org.w3c.dom.Element;

/**
 * A collection of configuration objects whose ids must be unique.
 */
public abstract class ConfigXmlIdCollection<T extends XMLBase & HasId> extends ConfigXmlCollection<T> {
  /**
   * Each constructor passes straight to the matching ConfigXmlCollection constructor.
   */
  protected ConfigXmlIdCollection(Collection<? extends T> source, String elementName, Namespace namespace) {
    super(source, elementName, namespace);
  }

  protected ConfigXmlIdCollection(ConfigXmlCollection<? extends T> source) {
    super(source);
  }

  protected ConfigXmlIdCollection(Element source) {
    super(source);
  }

  /**
   * Runs the inherited checks first, then reports each repeated non-null id among getValues().
   */
  @Override
  public void validate(ValidationMessages messages) {
    super.validate(messages);
    validateNoDuplicateIds(messages, getValues());
  }
}
