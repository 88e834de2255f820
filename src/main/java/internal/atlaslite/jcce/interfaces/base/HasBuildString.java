package internal.atlaslite.jcce.interfaces.base;

/**
 * Builds an indented, readable description of itself.
 */
public interface HasBuildString {
  StringBuilder buildString(StringBuilder sb, int indent);
}
