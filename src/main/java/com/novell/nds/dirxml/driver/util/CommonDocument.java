/*
 * Serves as the base for wrappers around a DOM document whose ndsElement holds a direction
 * element. Subclasses must set doc, ndsElement, directionElement and directionTag, because the
 * constructor sets none of them and the builder methods dereference them. Status levels map
 * between the ints 0 to 4 and their lowercase names through parallel arrays. addSourceEntryInfo
 * inserts one source/product/contact block ahead of the direction element, after which the build
 * and instance methods can add attributes to product. The status methods append status elements to
 * the direction element and remember the latest one in statusElement, and setEmpty swaps in a
 * fresh direction element.
 */
package com.novell.nds.dirxml.driver.util;

public abstract class CommonDocument
{

 /**
  * Level codes double as indexes into sStatusLevel, so SL_FATAL through SL_SUCCESS must stay 0 to
  * 4 in the same order as the names; SL_UNKNOWN lies outside that range.
  */
 public static final int SL_UNKNOWN = -1;
 public static final int SL_FATAL = 0;
 public static final int SL_RETRY = 1;
 public static final int SL_ERROR = 2;
 public static final int SL_WARNING = 3;
 public static final int SL_SUCCESS = 4;

 /**
  * Indexed by level, so for example sStatusLevel[SL_ERROR], index 2, is "error".
  */
 protected static final String[] sStatusLevel =
              { "fatal", "retry", "error", "warning","success" };
 /**
  * Parallel to sStatusLevel, with each level stored at its own index.
  */
 protected static final int[] iStatusLevel =
              { SL_FATAL, SL_RETRY, SL_ERROR, SL_WARNING, SL_SUCCESS };

 public static final String ASSOCIATED = "associated";
 public static final String NOT_ASSOCIATED = "not-associated";
 public static final String DISABLED = "disabled";
 public static final String PENDING = "pending";
 public static final String MANUAL = "manual";

 public static final String ENTRY_SCOPE = "entry";
 public static final String EVENT_ID = "event-id";
 public static final String SUBORDINATES_SCOPE = "subordinates";
 public static final String SUBTREE_SCOPE = "subtree";

 public static final String T_APP_GENERAL = "app-general";
 public static final String T_APP_AUTHENTICATION = "app-authentication";
 public static final String T_APP_CONNECTION = "app-connection";
 public static final String T_DRIVER_GENERAL = "driver-general";
 public static final String T_PASSWORD_SET_OPERATION = "password-set-operation";

 public static String getStatusLevelString(int someLevel)
 {
  // Out-of-range levels, including SL_UNKNOWN (-1), yield "unknown" instead of raising an index
  // error; for example, 3 returns "warning".
  if ((someLevel < 0) || (someLevel > 4))
     return "unknown";
  return sStatusLevel[someLevel];
 }

 protected static int lookupLevel(String someLevel)
 {
  int l;

  // A null or empty name counts as success, so a status with no level text reads as SL_SUCCESS.
  if (someLevel == null || someLevel.compareTo("")==0)
   return SL_SUCCESS;
  // Scans from success down to fatal, comparing case-insensitively; the matching index is the
  // level itself, so "Retry" gives 1.
  for (l=4; l> -1 ;l--)
  {
   if (sStatusLevel[l].equalsIgnoreCase(someLevel))
    return l;
  }
  // Any other text gives SL_UNKNOWN (-1).
  return SL_UNKNOWN;
 }
 
 public static int getStatusLevel(String someLevel)
 {
	 return lookupLevel(someLevel);
 }

 protected static boolean noValue(String sValue)
 {
  // Only null or the exact empty string count as no value; a string of spaces counts as a value.
  if (sValue == null)
   return true;
  if ("".compareTo(sValue)==0)
   return true;
  return false;
 }

 public static boolean isValue(String sValue)
 {
  return (!noValue(sValue));
 }

 protected org.w3c.dom.Document doc = null;
 protected org.w3c.dom.Element ndsElement = null;
 protected org.w3c.dom.Element directionElement;
 protected String directionTag;
 protected org.w3c.dom.Element source;
 protected org.w3c.dom.Element product;
 protected org.w3c.dom.Element statusElement;

 protected CommonDocument()
 {
 }
 
 /**
  * Returns the first direct child that is a text node, skipping elements or other nodes before it,
  * and returns null when there is none. Only that one node is returned, so text split across
  * several nodes is not joined.
  */
 public static org.w3c.dom.Text getFirstChildText(org.w3c.dom.Element someElement)
 {
  short nodeType;
  org.w3c.dom.NodeList children = someElement.getChildNodes();
  
  if (children == null)
   return null;
  
  int noOfChildren = children.getLength();
  for (int i = 0; i < noOfChildren; i++)
  {
   nodeType = (children.item(i)).getNodeType();

   if (nodeType == org.w3c.dom.Node.TEXT_NODE)
   {
    return (org.w3c.dom.Text) (children.item(i));
   }
  }
  return null;
 }

 public void addSourceEntryInfo(String asn1id, String sVersion, String sProduct,
                                String sContact)
 {
  org.w3c.dom.Text text;

  // Nothing happens until ndsElement exists. Only the first call builds a source block; later
  // calls return early, so new product details passed to them are dropped.
  if (ndsElement == null)
   return;
  if (source != null)
   return;

  // create source element
  source = doc.createElement("source");
  product = doc.createElement("product");

  // add asn1 id
  if (!noValue(asn1id))
  {
   // The asn1id attribute is written only when non-empty, whereas version below is set
   // unconditionally.
   product.setAttribute("asn1id", asn1id);
  }

  // add version
  product.setAttribute("version", sVersion);

  // create product name
  text = doc.createTextNode(sProduct);
  product.appendChild(text);

  // add product to source
  source.appendChild(product);

  // create contact
  org.w3c.dom.Element contact = doc.createElement("contact");

  text = doc.createTextNode(sContact);
  contact.appendChild(text);

  // add contact to source
  source.appendChild(contact);

  // Places source ahead of the direction element; per DOM, a null directionElement makes
  // insertBefore append at the end instead.
  ndsElement.insertBefore(source, directionElement);
 }

 public void addSourceEntryInfo(String sVersion, String sProduct)
 {
  // Passing the empty string for asn1id makes noValue suppress that attribute, and the contact
  // text is fixed.
  addSourceEntryInfo("", sVersion, sProduct, "Example Vendor");
 }

 public void addProductBuildInfo(String sBuild)
 {
  // Needs a prior addSourceEntryInfo to have created product; without it, or with an empty build,
  // the call does nothing.
  if ((product != null) && (!noValue(sBuild)))
    product.setAttribute("build", sBuild);
 }

 public void addProductInstanceInfo(String sInstance)
 {
  if ((product != null) && (!noValue(sInstance)))
    product.setAttribute("instance", sInstance);
 }

 public void addNameSpaceInfo(String name, String space)
 {
  // Sets an attribute whose name is given by name on ndsElement, such as a namespace declaration;
  // a null name or value makes the call do nothing.
  if ((ndsElement != null) && (name != null) && (space != null))
    ndsElement.setAttribute(name, space);
 }

 public org.w3c.dom.Element getSourceElement()
 {
  return source;
 }

 public void setEmpty()
 {
  // Builds an empty element with the same tag and swaps it in, discarding every status and other
  // child of the old one. The field is updated so later status calls append to the new element.
  org.w3c.dom.Element newElement = doc.createElement(directionTag);

  ndsElement.replaceChild(newElement, directionElement);
  directionElement = newElement;
 }

 protected static boolean isEmpty(org.w3c.dom.Node node)
 {
  // A node counts as empty only when it is null or has no child nodes at all, so a whitespace text
  // child makes it non-empty.
  if (node == null)
   return true;
   
  org.w3c.dom.NodeList children = node.getChildNodes();
  if (children == null)
   return true;

  int noOfEntries = children.getLength();
  if (noOfEntries == 0)
  {
   return true;
  }
  return false;
 }

 public org.w3c.dom.Document getDOMDocument()
 {
  return doc;
 }

 public com.novell.nds.dirxml.driver.XmlDocument toXML()
 {
  return new com.novell.nds.dirxml.driver.XmlDocument(doc);
 }

 public void addStatusErrorInfo(String msg, int iStatusLevel, String eventID)
 {
  org.w3c.dom.Text msgNode;

  // Levels above success are ignored, and the level indexes sStatusLevel directly to give the
  // level attribute.
  if (iStatusLevel >= sStatusLevel.length)
   return;

  // create status element
  statusElement = doc.createElement("status");
  statusElement.setAttribute("level", sStatusLevel[iStatusLevel]);
  if (eventID != null)
    statusElement.setAttribute("event-id", eventID);

  // add message
  msgNode = doc.createTextNode(msg);
  // The message becomes direct text of the status element, unlike addStatusDoc, which wraps it in
  // a description child.
  statusElement.appendChild(msgNode);

  // Each call appends another status and overwrites statusElement, so getStatusElement sees only
  // the latest one.
  directionElement.appendChild(statusElement);
 }

 /**
  * Same as the three-argument form, but no event-id attribute is written.
  */
 public void addStatusErrorInfo(String msg, int iStatusLevel)
 {
  org.w3c.dom.Text msgNode;

  if (iStatusLevel >= sStatusLevel.length)
   return;

  // create status element
  statusElement = doc.createElement("status");
  statusElement.setAttribute("level", sStatusLevel[iStatusLevel]);

  // add message
  msgNode = doc.createTextNode(msg);
  statusElement.appendChild(msgNode);

  directionElement.appendChild(statusElement);
 }

 /**
  * Creates an empty status element and returns it so the caller can fill in content; returns null
  * for a level above success.
  */
 public org.w3c.dom.Element addStatusInfo(int iStatusLevel, String eventID)
 {
  if (iStatusLevel >= sStatusLevel.length)
   return null;

  // create status element
  statusElement = doc.createElement("status");
  statusElement.setAttribute("level", sStatusLevel[iStatusLevel]);
  if (eventID != null)
   statusElement.setAttribute("event-id", eventID);

  directionElement.appendChild(statusElement);
  return statusElement;
 }

 /**
  * Builds a structured status. The code goes both into a code attribute and a code child, then
  * description and object-dn children follow in that order, each only when non-null. Returns the
  * whole document, or null with nothing appended when the level is above success.
  */
 public org.w3c.dom.Document addStatusDoc(String msg, String type, String code,
                                  int iStatusLevel, String objectDN, String eventID)
 {
  org.w3c.dom.Element elementNode;
  org.w3c.dom.Text textNode;

  if (iStatusLevel >= sStatusLevel.length)
   return null;

  // create status element
  statusElement = doc.createElement("status");
  statusElement.setAttribute("level", sStatusLevel[iStatusLevel]);
  if (type != null)
   statusElement.setAttribute("type", type);

  if (code != null)
  {
   statusElement.setAttribute("code", code);
   // add code
   elementNode = doc.createElement("code");
   textNode = doc.createTextNode(code);
   elementNode.appendChild(textNode);
   statusElement.appendChild(elementNode);
  }

  if (msg != null)
  {
   // add message
   elementNode = doc.createElement("description");
   textNode = doc.createTextNode(msg);
   elementNode.appendChild(textNode);
   statusElement.appendChild(elementNode);
  }

  if (objectDN != null)
  {
   // add object
   elementNode = doc.createElement("object-dn");
   textNode = doc.createTextNode(objectDN);
   elementNode.appendChild(textNode);
   statusElement.appendChild(elementNode);
  }

  if (eventID != null)
   statusElement.setAttribute("event-id", eventID);

  directionElement.appendChild(statusElement);
  return doc;
 }
 
 public org.w3c.dom.Document addStatusDoc(String msg, String type, String code,
                                  int iStatusLevel, String objectDN)
 {
	 return addStatusDoc(msg, type, code, iStatusLevel, objectDN, null);
 }

 public org.w3c.dom.Document addStatusDoc(String msg, String type, String code,
                                  int iStatusLevel)
 {
	 return addStatusDoc(msg, type, code, iStatusLevel, null, null);
 }

 /**
  * Like addStatusErrorInfo, but with an optional type attribute and a message that may be null,
  * and it returns the document.
  */
 public org.w3c.dom.Document addStatusDoc2(String msg, String type, int iStatusLevel)
 {
  org.w3c.dom.Text textNode;

  if (iStatusLevel >= sStatusLevel.length)
   return null;

  // create status element
  statusElement = doc.createElement("status");
  statusElement.setAttribute("level", sStatusLevel[iStatusLevel]);
  if (type != null)
   statusElement.setAttribute("type", type);

  if (msg != null)
  {
   // add message
   textNode = doc.createTextNode(msg);
   statusElement.appendChild(textNode);
  }

  directionElement.appendChild(statusElement);
  return doc;
 }

 public org.w3c.dom.Element getStatusElement()
 {
  return statusElement;
 }

}
