package novell.jclient;

/**
 * The operands of a compound JCSearchExp.
 */
public class JCSearchSubExp
{
  public JCSearchExp[] expressions;

  public JCSearchSubExp(JCSearchExp[] expressions)
  {
    this.expressions = expressions;
  }
}
