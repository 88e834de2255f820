package com.novell.nds.dirxml.driver.jdbc.util;

/**
 * The basic representation of a Relative Distinguished Name.  An RDN has an
 * identifier name and a value which is either an identifier or a string
 * literal.
 */
public class JDBCRDN {

  /**
   * Represents the name of this member of the relative distinguished name.
   */
  private JDBCIdentifier name;

  /**
   * If this RDN was constructed in such a way that its value was an
   * identifier, this is that value.  Otherwise, this is null.
   */
  private JDBCIdentifier identifierValue;

  /**
   * Represents the value of this member of the relative distinguished name.
   */
  private String literalValue;

  /**
   * Creates a new JDBCRDN with the given name and value.
   *
   * @param name The name of the JDBCRDN, must be an identifier.
   * @param value The value of the JDBCRDN, must be an identifier.
   */
  JDBCRDN (JDBCIdentifier name, JDBCIdentifier value) {
    this.name = name;
    this.identifierValue = value;
    // The identifier's text is also kept as the literal value, so getLiteralValue returns text for
    // both constructors.
    this.literalValue = value.toString();
  }

  /**
   * Creates a new JDBCRDN with the given name and value.
   *
   * @param name The name of the JDBCRDN, must be an identifier.
   * @param value The value of the JDBCRDN, a string literal.
   */
  JDBCRDN (JDBCIdentifier name, String value) {
    this.name = name;
    this.literalValue = value;
    // A null identifier value marks this RDN as literal-based; toString and normalize test for it.
    this.identifierValue = null;
  }

  /**
   * Returns true if this RDN has the same name as the given identifier.
   *
   * @param identifier The JDBCIdentifier to compare this RDN's name with.
   * @return true if this RDN has the same name as the given identifier.
   */
  public boolean hasName (JDBCIdentifier identifier) {
    // Compares the name only; the value plays no part.
    return name.equals(identifier);
  }

  /**
   * Returns the name of this RDN.
   *
   * @return the name of this RDN.
   */
  public JDBCIdentifier getName() {
    return name;
  }

  /**
   * Sets the name of this RDN.
   *
   * @param name The new name of this RDN.
   */
  void setName (JDBCIdentifier name) {
    this.name = name;
  }

  /**
   * Returns the value of this RDN as an identifier.  If this RDN is based
   * on string literals, this will return null.  Otherwise, it will return
   * the value of this RDN as an identifier.
   *
   * @return the value of this RDN as an identifier.
   */
  public JDBCIdentifier getIdentifierValue() {
    return identifierValue;
  }

  /**
   * Returns the value of this RDN as an String literal.
   *
   * @return the value of this RDN as an String.
   */
  public String getLiteralValue() {
    return literalValue;
  }

  /**
   * Renders this RDN in a format which can be used to reconstruct the RDN.
   *
   * @return Returns a String representation of the RDN.
   */
  public String toString() {
    // Both branches render name=value without quoting or escaping, so name cn with literal Smith
    // gives cn=Smith.
    if (identifierValue == null)
      return new StringBuffer().append(name.toString()).append('=').append(literalValue).toString();
    else
      return new StringBuffer().append(name.toString()).append('=').append(identifierValue).toString();
  }

  /**
   * Normalizes the identifier values of this RDN.
   */
  void normalize() {
    // Literal values and the name are left as they are; only an identifier value is normalized.
    if (identifierValue != null)
      identifierValue.normalize();
  }

  /**
   * Returns the normalized SQL String representation of this RDN.
   *
   * @return Returns SQL representation of this RDN.
   */
  String toNormalCase() {
    // Only the literal branch puts the name in normal case; the other branch keeps the name as
    // written.
    if (identifierValue != null)
      return new StringBuffer().append(name.toString()).append('=').append(identifierValue.toNormalCase()).toString();
    else
      return new StringBuffer().append(name.toNormalCase()).append('=').append(literalValue).toString();
  }

}
