package internal.atlaslite.jcce.validation;

import internal.atlaslite.jcce.validation.items.ValidationItem;

import java.util.Collection;

/**
 * An object that checks itself and reports into validation messages.
 */
public interface HasValidation {
  void validate(ValidationMessages messages);

  String getValidationName();

  Collection<ValidationItem> getValidationItems(Collection<ValidationItem> items);
}
