package internal.atlaslite.jcce.markup;

/**
 * A group markup items can belong to.
 */
public interface MarkupGroup {
}
