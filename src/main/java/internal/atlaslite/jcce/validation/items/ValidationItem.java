package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;

/**
 * One definition the validation engine checks: an attribute, an element, content or a rule.
 */
public interface ValidationItem extends HasBuildString {
  @Override
  default StringBuilder buildString(StringBuilder sb, int indent) {
    if (sb == null) sb = new StringBuilder();
    return sb.append(" ".repeat(Math.max(0, indent))).append(getClass().getSimpleName()).append('\n');
  }
}
