package novell.jclient;

/**
 * A search expression. A leaf holds one value: the attribute, and its operation says how the
 * value is matched (for example 17 on "Object Class", where the value "*" matches any class). A
 * compound joins the expressions of a JCSearchSubExp with OR (1) or AND (2).
 */
public class JCSearchExp
{
  public static final int OR  = 1;
  public static final int AND = 2;

  public int            operator;
  public JCValue        value;
  public JCSearchSubExp subExp;

  public JCSearchExp(JCValue value)
  {
    this.value = value;
  }

  public JCSearchExp(int operator, JCSearchSubExp subExp)
  {
    this.operator = operator;
    this.subExp = subExp;
  }
}
