/*
 * Content definition that trims the content before handing it to the base validation.
 */
package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.validation.ValidationMessages;

/**
 * Content that is checked with surrounding white space removed.
 */
public abstract class ContentDefTrimmedItem extends ContentDefItem {
  protected ContentDefTrimmedItem(Required required) {
    super(required);
  }

  /**
   * Null stays null; otherwise "  42 " is checked as "42", so surrounding padding is never seen by
   * the base check.
   */
  @Override
  public ValidationResultValue validate(String elementName, String content, ValidationMessages messages) {
    return super.validate(elementName, content != null ? content.trim() : null, messages);
  }
}
