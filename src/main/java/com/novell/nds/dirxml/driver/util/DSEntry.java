package com.novell.nds.dirxml.driver.util;

import com.novell.xml.dom.DOMUtil;
import com.novell.xml.util.NamespaceName;

import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * DSEntry represents a IDM entry.
 *
 */
public class DSEntry
{
  // DirXML operation types
  public static final int UNKNOWN  = 0;
  public static final int ADD      = 1;
  public static final int DELETE   = 2;
  public static final int MODIFY   = 3;
  public static final int RENAME   = 4;
  public static final int MOVE     = 5;
  public static final int QUERY    = 6;
  public static final int PARENT   = 7;
  public static final int INIT_PARAMS = 8;
  public static final int MODIFY_PASSWORD = 9;
  public static final int CHECK_OBJECT_PASSWORD = 10;
  public static final int INSTANCE = 11;
  public static final int QUERY_EX  = 12;
  public static final int QUERY_TOKEN  = 13;

  /**
   * Stays UNKNOWN for any tag the constructor does not list.
   */
  private int  operationType = UNKNOWN;
  private Vector attributes  = null;

  // Association element
  private String sAssociationState = null;
  private String sForeignKey = null;

  private DSEntry parentEntry;

  private String sNewName;

  private String sPassword;
  private String sOldPassword;

  private String sQueryToken;

  private String sRemoveOldName;


  private NamedNodeMap xmlAttributes;

  private Element entry   = null;

  /**
  * Constructor method.
  *
  *<p>This constructor method accepts a parameter of type <i>Element</i> that represents
  * an element in an NDS XDS document.</p>
  * @param   element  an element in an XDS document.
  */
  public DSEntry( Element element )
  {
    // entry keeps the operation element itself. Because the parameter is later reassigned to child
    // elements, getDOMElement depends on this assignment coming first.
    entry = element;
    String sTagName = element.getTagName();

    // Tag names are matched ignoring case, so "Add" and "ADD" both give ADD. A tag not listed here
    // leaves operationType at UNKNOWN, but the children below are still parsed.
    if ( sTagName.equalsIgnoreCase( "add" ))
    {
        operationType = ADD;
    }
    else if ( sTagName.equalsIgnoreCase( "delete" ))
    {
        operationType = DELETE;
    }
    else if ( sTagName.equalsIgnoreCase( "modify" ))
    {
      operationType = MODIFY;
    }
    else if ( sTagName.equalsIgnoreCase( "rename" ))
    {
      operationType = RENAME;
    }
    else if ( sTagName.equalsIgnoreCase( "move" ))
    {
      operationType = MOVE;
    }
    else if ( sTagName.equalsIgnoreCase( "query" ))
    {
      operationType = QUERY;
    }
    else if ( sTagName.equalsIgnoreCase( "query-ex" ))
    {
      operationType = QUERY_EX;
    }
    else if ( sTagName.equalsIgnoreCase( "query-token" ))
    {
      // A query-token operation tag gives QUERY_TOKEN. A query-token child element is a separate
      // case and fills sQueryToken.
      operationType = QUERY_TOKEN;
    }
    else if ( sTagName.equalsIgnoreCase( "parent" ))
    {
      operationType = PARENT;
    }
    else if ( sTagName.equalsIgnoreCase( "init-params" ))
    {
      operationType = INIT_PARAMS;
    }
    else if ( sTagName.equalsIgnoreCase( "modify-password" ))
    {
      operationType = MODIFY_PASSWORD;
    }
    else if ( sTagName.equalsIgnoreCase( "check-object-password" ))
    {
      operationType = CHECK_OBJECT_PASSWORD;
    }
    else if ( sTagName.equalsIgnoreCase( "instance" ))
    {
      operationType = INSTANCE;
    }

    // Read before the loop below, which reuses the element parameter for each child. If this line
    // moved after the loop, it would hold the last child's attributes instead of the operation
    // element's.
    xmlAttributes = element.getAttributes();

    NodeList elements = element.getChildNodes();
    // With no child list, attributes stays null. getAttributes and getFirstDSAttribute must
    // therefore cope with null as well as with an empty Vector.
    if ( elements == null )
    {
        return;
    }

    // Once a child list exists, an entry with no matching children gets an empty Vector rather
    // than null.
    attributes = new Vector();
    int elementCount = elements.getLength();
    for ( int i=0 ; i<elementCount ; i++ )
    {
        Node node = elements.item( i );
        short nodeType = node.getNodeType();
        if ( nodeType == Node.ELEMENT_NODE )
        {
            // This reassigns the constructor parameter, not the entry field. From here on, element
            // means the current child, not the operation element.
            element = (Element) (elements.item(i));
            sTagName = element.getTagName();
            // Association, parent, new-name, password, old-password and query-token children are
            // stored in fields and never appear in attributes. A parent child becomes a nested
            // DSEntry whose own tag is "parent", so its type is PARENT; a second parent child
            // replaces the first.
            if ( sTagName.equalsIgnoreCase( "association" ))
            {
                sAssociationState =
                    element.getAttribute( "state" );
                // DOM getAttribute yields "" for a missing attribute, so a missing state and an
                // empty state both become null.
                if ( sAssociationState != null && sAssociationState.equals("") )
                    sAssociationState = null;

                // With several association children, the state always comes from the last one. The
                // key is replaced only when that child yields text, so an empty later association
                // keeps the earlier key.
                Text t = InputDocument.getFirstChildText( element );
                if ( t != null )
                    sForeignKey = t.getData();
            }
            else if ( sTagName.equalsIgnoreCase( "parent" ))
            {
                // parent element
                parentEntry = new DSEntry( element );
            }
            else if ( sTagName.equalsIgnoreCase( "new-name" ))
            {
                // Only text from getFirstChildText is kept. When it returns null, the field keeps
                // whatever an earlier element of the same name set, or stays null.
                Text t = InputDocument.getFirstChildText( element );
                if ( t != null )
                    sNewName = t.getData();
            }
            else if ( sTagName.equalsIgnoreCase( "password" ))
            {
                Text t = InputDocument.getFirstChildText( element );
                if ( t != null )
                    sPassword  = t.getData();
            }
            else if ( sTagName.equalsIgnoreCase( "old-password" ))
            {
                Text t = InputDocument.getFirstChildText( element );
                if ( t != null )
                    sOldPassword  = t.getData();
            }
            else if ( sTagName.equalsIgnoreCase( "query-token" ))
            {
                Text t = InputDocument.getFirstChildText( element );
                if ( t != null )
                    sQueryToken  = t.getData();
            }
            else
            {
              // Any other child element becomes a DSAttribute owned by this entry, kept in
              // document order, with no check of its tag name.
              attributes.addElement( new DSAttribute( this, sTagName, element ));
            }
        }
    }
  }
  /**
  * This method returns the current operation type.
  * The values include ADD, DELETE, MODIFY, and etc.
  * @return an integer representing the operation type.
  */
  public int getOperationType()
  {
      return operationType;
  }

  /**
  * This method returns XmlAttributes.
  * @return an NamedNodeMap of  XML attributes.
  */
  public NamedNodeMap getXmlAttributes()
  {
      return xmlAttributes;
  }

  /**
   * Looks up an attribute of the operation element by its full node name, ignoring case. For
   * example, "SRC-DN" finds src-dn, but "src-dn" does not find a prefixed a:src-dn. Returns the
   * first match in map order, or null when there is none.
   */
  public String getXmlAttrValue( String sAttrName )
  {
    if ( xmlAttributes == null )
        return null;

    Node node = null;
    Attr attribute = null;
    String nodeName = null;

    int attributeCount = xmlAttributes.getLength();
    for( int i=0; i<attributeCount; i++ )
    {
      node = xmlAttributes.item(i);

      attribute = (Attr) node;
      nodeName = attribute.getNodeName();

      if ( nodeName.equalsIgnoreCase( sAttrName ))
      {
        return attribute.getNodeValue();
      }
    }

    return null;
  }

  /**
   * Compares the local name ignoring case and the namespace exactly. A null sNameSpace matches
   * only attributes with no namespace, and an empty NamespaceName counts as no namespace.
   * Attributes with the right local name in another namespace are skipped and the scan continues.
   */
  public String getXmlAttrValueInNameSpace( String sAttrName, String sNameSpace )
  {
    if ( xmlAttributes == null )
        return null;

    Node node = null;
    Attr attribute = null;
    String nodeName = null;

    int attributeCount = xmlAttributes.getLength();
    for( int i=0; i<attributeCount; i++ )
    {
      node = xmlAttributes.item(i);

      attribute = (Attr) node;
      nodeName = DOMUtil.getLocalName (attribute);
      if ( nodeName.equalsIgnoreCase( sAttrName ))
      {
          String nameSpace = null;
          NamespaceName nameSpaceName = DOMUtil.getNamespaceName (attribute);
          if ( nameSpaceName != null && !nameSpaceName.isEmpty() )
              nameSpace = nameSpaceName.getString();
          if ( (nameSpace != null && nameSpace.equals (sNameSpace) ) ||
               (sNameSpace==null && nameSpace == null) )
              return attribute.getNodeValue();
      }
    }

    return null;
  }

  /**
  * Returns the value of src-dn attribute of operation element.
  *
  *<p>This methods returns a String or null if there is no
  *   <b>src-dn</b> attribute.</p>
  *@return the value of src-dn attribute.
  */
  public String getSrcDnValue()
  {
      return getXmlAttrValue("src-dn");
  }

  /**
  * Returns the value of dest-dn attribute of operation element.
  *
  *<p>This methods returns a String or null if there is no
  *   <b>dest-dn</b> attribute.</p>
  *@return the value of dest-dn attribute.
  */
  public String getDestDnValue()
  {
      return getXmlAttrValue("dest-dn");
  }

  /**
  * Returns the value of scope attribute of operation element.
  *
  *<p>This methods returns a String or null if there is no
  *   <b>scope</b> attribute.</p>
  *@return the value of scope attribute.
  */
  public String getScopeValue()
  {
      return getXmlAttrValue("scope");
  }

  /**
  * Returns the value of class-name attribute of operation element.
  *
  *<p>This methods returns a String or null if there is no
  *   <b>class-name</b> attribute.</p>
  *@return the value of class-name attribute.
  */
  public String getClassName()
  {
      return getXmlAttrValue("class-name");
  }

   /**
  * Returns the value of remove-old-name attribute of operation element.
  *
  *<p>This methods returns a String or null if there is no
  *   <b>remove-old-name</b> attribute.</p>
  *@return the value of remove-old-name attribute.
  */
  public String getRemoveOldName()
  {
      return getXmlAttrValue("remove-old-name");
  }

  /**
  * Returns the value of old-src-dn attribute of operation element.
  *
  *<p>This methods returns a String or null if there is no
  *   <b>old-src-dn</b> attribute.</p>
  *@return the value of old-src-dn attribute.
  */
  public String getOldSrcDnValue()
  {
      return getXmlAttrValue("old-src-dn");
  }

  /**
  * Returns the value of event-id attribute of operation element.
  *
  *<p>This methods returns a String or null if there is no
  *   <b>event-id</b> attribute.</p>
  *@return the value of event-id attribute.
  */
  public String getEventID()
  {
      return getXmlAttrValue("event-id");
  }

  /**
  * Returns the value of src-entry-id attribute of operation element.
  *
  *<p>This methods returns a String or null if there is no
  *   <b>src-entry-id</b> attribute.</p>
  *@return the value of src-entry-id attribute.
  */
  public String getSrcEntryID()
  {
      return getXmlAttrValue("src-entry-id");
  }

  /**
  * Returns the value of dest-entry-id attribute of operation element.
  *
  *<p>This methods returns a String or null if there is no
  *   <b>dest-entry-id</b> attribute.</p>
  *@return the value of dest-entry-id attribute.
  */
  public String getDestEntryID()
  {
      return getXmlAttrValue("dest-entry-id");
  }

  /**
  * Returns the value of qualified-src-dn attribute of operation element.
  *
  *<p>This methods returns a String or null if there is no
  *   <b>qualified-src-dn</b> attribute.</p>
  *@return the qualified-src-dn attribute.
  */
  public String getQualifiedSrcDn()
  {
      return getXmlAttrValue("qualified-src-dn");
  }

  /**
  * Returns the value of qualified-old-src-dn attribute of operation element.
  *
  *<p>This methods returns a String or null if there is no
  *   <b>qualified-old-src-dn</b> attribute.</p>
  *@return the qualified-old-src-dn attribute.
  */
  public String getQualifiedOldSrcDn()
  {
      return getXmlAttrValue("qualified-old-src-dn");
  }

  /**
  * Returns the value of timestamp attribute of operation element.
  *
  *<p>This methods returns a String or null if there is no
  *   <b>timestamp</b> attribute.</p>
  *@return the timestamp attribute.
  */
  public String getTimeStamp()
  {
      return getXmlAttrValue("timestamp");
  }

  /**
  * Returns the value of from-merge attribute of operation element.
  *
  *<p>This methods returns a String or null if there is no
  *   <b>from-merge</b> attribute.</p>
  *@return the from-merge attribute.
  */
  public String getFromMergeValue()
  {
      return getXmlAttrValue("from-merge");
  }

  /**
  * Returns the value of template-dn attribute of operation element.
  *
  *<p>This methods returns a String or null if there is no
  *   <b>template-dn</b> attribute.</p>
  *@return the template-dn attribute.
  */
  public String getTemplateDN()
  {
      return getXmlAttrValue("template-dn");
  }

  /**
  * Returns the value of max-result-count attribute of operation element.
  *
  *<p>This methods returns a String or null if there is no
  *   <b>max-result-count</b> attribute.</p>
  *@return the max-result-count attribute.
  */
  public String getMaxResultCount()
  {
      return getXmlAttrValue("max-result-count");
  }

  /**
  * Returns the value of cancel attribute of operation element.
  *
  *<p>This methods returns a String or null if there is no
  *   <b>cancel</b> attribute.</p>
  *@return the cancel attribute.
  */
  public String getCancelAttrValue()
  {
      return getXmlAttrValue("cancel");
  }

  /**
   * These getters, like those above, return the raw attribute text or null. Flags and numbers are
   * not parsed, so callers must interpret values such as "true" themselves.
   */
  public String getCertifyUserFlag()
  {
      return getXmlAttrValue("certify-user");
  }

  public String getRecertifyUserFlag()
  {
      return getXmlAttrValue("recertify-user");
  }

  public String getCreateMailFlag()
  {
      return getXmlAttrValue("create-mail");
  }

  public String getMailFileTemplate()
  {
      return getXmlAttrValue("mailfile-template");
  }

  public String getMailFileACLLevel()
  {
      return getXmlAttrValue("mailfile-acl-level");
  }

  public String getCertIDValue()
  {
      return getXmlAttrValue("cert-id");
  }

  public String getCertPwdValue()
  {
      return getXmlAttrValue("cert-pwd");
  }

  public String getOldCertIDValue()
  {
      return getXmlAttrValue("old-cert-id");
  }

  public String getOldCertPwdValue()
  {
      return getXmlAttrValue("old-cert-pwd");
  }

  public String getMinimumPwdLen()
  {
      return getXmlAttrValue("minimum-pwd-len");
  }

  public String getUserPwdValue()
  {
      return getXmlAttrValue("user-pwd");
  }

  public String getUserIDFileValue()
  {
      return getXmlAttrValue("user-id-file");
  }

  public String getUserIDPathValue()
  {
      return getXmlAttrValue("user-id-path");
  }

  public String getExtendedOU()
  {
      return getXmlAttrValue("extended-ou");
  }

  public String getMailFileInheritFlag()
  {
      return getXmlAttrValue("mail-file-inherit-flag");
  }

  public String getMailFileQuota()
  {
      return getXmlAttrValue("mail-file-quota");
  }

  public String getStoreUserIDFileInAB()
  {
      return getXmlAttrValue("store-useridfile-in-ab");
  }

  public String getUpdateAddressBook()
  {
      return getXmlAttrValue("update-addressbook");
  }

  public String getExpireTerm()
  {
      return getXmlAttrValue("expire-term");
  }

  public String getCertExpireDate()
  {
      return getXmlAttrValue("cert-expire-date");
  }

  public String getNameExpireDate()
  {
      return getXmlAttrValue("name-expire-date");
  }

  public String getNameExpireDays()
  {
      return getXmlAttrValue("name-expire-days");
  }

  public String getCertIDType()
  {
      return getXmlAttrValue("cert-id-type");
  }

  public String getNamedCertPwdValue()
  {
      return getXmlAttrValue("named-cert-pwd");
  }

  public String getNamedOldCertPwdValue()
  {
      return getXmlAttrValue("named-old-cert-pwd");
  }

  public String getDrvParamCertPwdValue()
  {
      return getXmlAttrValue("drv-param-cert-pwd");
  }

  public String getDrvParamOldCertPwdValue()
  {
      return getXmlAttrValue("drv-param-old-cert-pwd");
  }

  public String getDrvParamCertIDValue()
  {
      return getXmlAttrValue("drv-param-cert-id");
  }

  public String getDrvParamOldCertIDValue()
  {
      return getXmlAttrValue("drv-param-old-cert-id");
  }

  public String getRemoveAllGroupMembershipValue()
  {
      return getXmlAttrValue("remove-all-group-membership");
  }

  public String getDenyAccessGroupNameValue()
  {
      return getXmlAttrValue("deny-access-group-name");
  }

  public String getDenyAccessGroupIDValue()
  {
      return getXmlAttrValue("deny-access-group-id");
  }

  public String getDeleteWindowsGroupValue()
  {
      return getXmlAttrValue("delete-windows-group");
  }

  public String getDeleteWindowsUserValue()
  {
      return getXmlAttrValue("delete-windows-user");
  }

  public String getRenameWindowsUserValue()
  {
      return getXmlAttrValue("rename-windows-user");
  }

  public String getAdminPServerValue()
  {
      return getXmlAttrValue("adminp-server");
  }

  public String getTellAdminPProcessValue()
  {
      return getXmlAttrValue("tell-adminp-process");
  }

  public String getAllowAdminPSupportValue()
  {
      return getXmlAttrValue("allow-adminp-support");
  }

  public String getImmediateValue()
  {
      return getXmlAttrValue("immediate");
  }

  public String getAutoApproveValue()
  {
      return getXmlAttrValue("auto-approve");
  }

  public String getMailFileActionValue()
  {
      return getXmlAttrValue("mail-file-action");
  }

  public String getAllowNameChangeValue()
  {
      return getXmlAttrValue("allow-name-change");
  }

  public String getNotesPasswordCheckSettingValue()
  {
      return getXmlAttrValue("notes-password-check-setting");
  }

  public String getNotesPasswordChangeIntervalValue()
  {
      return getXmlAttrValue("notes-password-change-interval");
  }

  public String getNotesPasswordGracePeriodValue()
  {
      return getXmlAttrValue("notes-password-grace-period");
  }

  public String getInternetPasswordForceChangeValue()
  {
      return getXmlAttrValue("internet-password-force-change");
  }

  public String getAltOrgUnitValue()
  {
      return getXmlAttrValue("alt-org-unit");
  }

  public String getAltOrgUnitLangValue()
  {
      return getXmlAttrValue("alt-org-unit-lang");
  }

  public String getCertifierNameValue()
  {
      return getXmlAttrValue("certifier-name");
  }

  public String getOldCertifierNameValue()
  {
      return getXmlAttrValue("old-certifier-name");
  }

  public String getEnforceUniqueShortNameValue()
  {
      return getXmlAttrValue("enforce-unique-short-name");
  }

  public String getMailCreateFTIndexValue()
  {
      return getXmlAttrValue("mail-create-ft-index");
  }

  public String getNoIDFileValue()
  {
      return getXmlAttrValue("no-id-file");
  }

  public String getRoamingUserValue()
  {
      return getXmlAttrValue("roaming-user");
  }

  public String getStoreIDInMailfileValue()
  {
      return getXmlAttrValue("store-id-in-mailfile");
  }

  public String getSyncInternetPasswordValue()
  {
      return getXmlAttrValue("sync-internet-password");
  }

  public String getUseCertificateAuthorityValue()
  {
      return getXmlAttrValue("use-certificate-authority");
  }

  public String getUseOldCertificateAuthorityValue()
  {
      return getXmlAttrValue("old-cert-use-certificate-authority");
  }

  public String getCertificateAuthorityOrgValue()
  {
      return getXmlAttrValue("certificate-authority-org");
  }

  public String getOldCertificateAuthorityOrgValue()
  {
      return getXmlAttrValue("old-certificate-authority-org");
  }

  public String getMailACLManagerNameValue()
  {
      return getXmlAttrValue("mail-acl-manager-name");
  }

  public String getMailACLManagerIDValue()
  {
      return getXmlAttrValue("mail-acl-manager-id");
  }

  public String getMailQuotaWarningThresholdValue()
  {
      return getXmlAttrValue("mail-quota-warning-threshold");
  }

  public String getMailSystemValue()
  {
      return getXmlAttrValue("mail-system");
  }

  public String getNotesPolicyNameValue()
  {
      return getXmlAttrValue("notes-policy-name");
  }

  public String getRoamingCleanupPeriodValue()
  {
      return getXmlAttrValue("roaming-cleanup-period");
  }

  public String getRoamingCleanupSettingValue()
  {
      return getXmlAttrValue("roaming-cleanup-setting");
  }

  public String getRoamingServerValue()
  {
      return getXmlAttrValue("roaming-server");
  }

  public String getMailFileSubdirValue()
  {
      return getXmlAttrValue("mail-file-subdir");
  }

  public String getMailServerValue()
  {
      return getXmlAttrValue("mail-server");
  }

  public String getRoamingSubdirValue()
  {
      return getXmlAttrValue("roaming-subdir");
  }

  public String getReturnOnFirstMatchValue()
  {
      return getXmlAttrValue("return-on-first-match");
  }

  /**
   * Null when there is no association child, or when its state was missing or empty.
   */
  public String getAssociationState()
  {
      return sAssociationState;
  }

  /**
   * Text of the last association child that yielded text; null when none did.
   */
  public String getAssociationKey()
  {
      return sForeignKey;
  }

  /**
  * This method returns all child <i>DSAttribute</i> objects.
  * @return an object of <i>Vector</i> class.
  */
  public Vector getAttributes()
  {
      // Returns the field itself, so adding or removing elements through it changes this entry.
      return attributes;
  }

  /**
  * This method returns the first <i>DSAttribute</i> object.
  * @return an object of <i>DSAttribute</i> class or null if bad index.
  */
  public DSAttribute getFirstDSAttribute()
  {
      // attributes is null when the element had no child list. For an empty Vector, elementAt(0)
      // throws, and that is turned into null below.
      if ( attributes == null )
        return null;
      DSAttribute dsAttr = null;
      try {
          dsAttr = (DSAttribute) (attributes.elementAt(0));
      } catch( ArrayIndexOutOfBoundsException e) {
          return null;
      }

      return dsAttr;
  }

  /**
  * This method returns the parent's <i>DSEntry</i> object.
  * @return an object of <i>DSEntry</i> class or null if there is no parent <i>DSEntry</i>.
  */
  public DSEntry getParentDSEntry()
  {
      // The nested entry built from a parent child; its getOperationType is PARENT.
      return parentEntry;
  }

  /**
  * This method returns the new name of a rename operation.
  * @return new name of the <i>DSEntry</i> object or null if there is no new-name element.
  */
  public String getNewName()
  {
      return sNewName;
  }

  /**
  * This method returns the password of the entry.
  * @return password of the <i>DSEntry</i> object or null if there is no password element.
  */
  public String getPassword()
  {
      return sPassword;
  }

  /**
  * This method returns the old password of the entry.
  * @return old password of the <i>DSEntry</i> object or null if there is no old-password element.
  */
  public String getOldPassword()
  {
      return sOldPassword;
  }

  /**
  * This method returns the query token of the entry.
  * @return query token of the <i>DSEntry</i> object or null if there is no query-token element.
  */
  public String getQueryToken()
  {
      return sQueryToken;
  }

  /**
  * This method returns the corresponding Element.
  * @return The corresponding Element.
  */
  public Element getDOMElement()
  {
      // Always the element passed to the constructor, never one of its children.
      return entry;
  }

}
