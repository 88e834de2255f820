/*
 * Creates JWJsonNodeValue instances that hold an arbitrary parsed JSON tree for generic JW body
 * entries, either empty for parsing or from a given node; INSTANCE is a shared factory.
 */
package internal.atlaslite.jcce.jw.value;

import internal.atlaslite.jcce.json.tree.JSONNode;

public class JWJsonNodeValueFactory
    implements JWValueFactory<JSONNode> {

  public static final JWJsonNodeValueFactory INSTANCE;


  static {
    INSTANCE = new JWJsonNodeValueFactory();
  }


  public JWJsonNodeValueFactory() {
    super();
    return;
  }


  @Override
  public Class<? extends JSONNode> getValueClass() {
    return JSONNode.class;
  }


  @Override
  public JWValue<JSONNode> newValue() {
    return new JWJsonNodeValue();
  }


  @Override
  public JWValue<JSONNode> newValue(JSONNode value) {
    return new JWJsonNodeValue(value);
  }

}
