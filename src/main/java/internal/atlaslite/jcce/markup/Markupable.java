package internal.atlaslite.jcce.markup;

/**
 * An object that markup items can be attached to.
 */
public interface Markupable {
}
