/*
 * Holds one schema class definition in final fields: its name, flag word, superclass, containment,
 * naming, mandatory and optional lists, default ACL values and an ASN.1 identifier. Each value is
 * fixed at construction and there are no setters.
 */
package novell.jclient;

/**
 * A class definition of the directory schema, as read by JClient.readClassDef. The
 * characteristics are the class flags (0x1 container, 0x2 effective, 0x4 nonremovable, 0x8
 * ambiguous naming, 0x10 ambiguous containment, 0x20 auxiliary, ...).
 */
public class JCClassDef
{
  private final String       name;
  private final long         characteristics;
  private final String[]     superClasses;
  private final String[]     containmentClasses;
  private final String[]     namingAttributes;
  private final String[]     mandatoryAttributes;
  private final String[]     optionalAttributes;
  /**
   * Each default ACL is a JCAclValue, whose getAttributeName returns the protected attribute name.
   */
  private final JCAclValue[] defaultAcls;
  private final byte[]       asnOneID;

  /**
   * Stores each array as passed, without copying, and every getter returns that same array, so
   * later changes by the caller or by a reader show through in this object.
   */
  public JCClassDef(String name, long characteristics, String[] superClasses,
                    String[] containmentClasses, String[] namingAttributes,
                    String[] mandatoryAttributes, String[] optionalAttributes,
                    JCAclValue[] defaultAcls, byte[] asnOneID)
  {
    this.name = name;
    this.characteristics = characteristics;
    this.superClasses = superClasses;
    this.containmentClasses = containmentClasses;
    this.namingAttributes = namingAttributes;
    this.mandatoryAttributes = mandatoryAttributes;
    this.optionalAttributes = optionalAttributes;
    this.defaultAcls = defaultAcls;
    this.asnOneID = asnOneID;
  }

  public String getName()
  {
    return name;
  }

  public long getCharacteristics()
  {
    return characteristics;
  }

  public String[] getSuperClasses()
  {
    return superClasses;
  }

  public String[] getContainmentClasses()
  {
    return containmentClasses;
  }

  public String[] getNamingAttributes()
  {
    return namingAttributes;
  }

  public String[] getMandatoryAttributes()
  {
    return mandatoryAttributes;
  }

  public String[] getOptionalAttributes()
  {
    return optionalAttributes;
  }

  public JCAclValue[] getDefaultAcls()
  {
    return defaultAcls;
  }

  public byte[] getAsnOneID()
  {
    return asnOneID;
  }

  public String toString()
  {
    // Shows only the name and characteristics; the lists, ACLs and ASN.1 identifier are left out.
    return "JCClassDef{name=" + name + ", characteristics=" + characteristics + "}";
  }
}
