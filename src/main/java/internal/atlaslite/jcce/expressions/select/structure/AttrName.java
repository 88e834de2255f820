/*
 * An operand carrying an attribute name fixed at construction; toString gives the bare name.
 */
package internal.atlaslite.jcce.expressions.select.structure;

/**
 * An operand naming an attribute.
 */
public abstract class AttrName extends Operand {
  private final String m_name;

  protected AttrName(String name) { m_name = name; }

  public String getName() { return m_name; }

  @Override
  public String toString() { return m_name; }
}
