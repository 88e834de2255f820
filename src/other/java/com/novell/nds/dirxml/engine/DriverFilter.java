package com.novell.nds.dirxml.engine;

import com.novell.nds.dirxml.io.EndianInputStream;
import com.sun.java.util.collections.HashSet;
import com.sun.java.util.collections.Iterator;

import java.util.Enumeration;
import java.util.Hashtable;

import novell.jclient.JCContext;
import novell.jclient.JCException;
import novell.jclient.JClient;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Holds a driver filter as a table from a case-insensitive class name to the set of
 * case-insensitive attribute names allowed for that class. A class that is present with an empty
 * set allows the class but none of its attributes.
 */
class DriverFilter
{
  /**
   * Stays null unless a filter with at least one class is read. Every lookup treats null as
   * allowing nothing.
   */
  private Hashtable classes;
  private boolean wildCardFlag = false;
  static String wildCard = "*";

  /**
   * Construct a <CODE>DriverFilter</CODE> object based on a
   *   driver filter's entry.
   *
   * @param ncSession An open connection on which to send requests.
   *
   * @param filterEntry The entry containing the driver filter attribute.
   *    If this argument is <code>null</code>, then the filter stays
   *    empty and allows no classes.
   *
   * @exception VRDException An error attempting to read the filter.
   */
  DriverFilter(JCContext ncSession, Entry filterEntry) throws VRDException
  {
    if (filterEntry != null)
    {
      initFilterList(ncSession, filterEntry);
    }
  }

  /**
   * Check if access via a particular attribute is allowed.
   *
   * @param className Class of the object being accessed.
   *
   * @param attrName Name of the attribute being accessed.
   *
   * @return True if the filter allows access via this attribute.
   */
  boolean checkAttrFilter(String className, String attrName)
  {
    if (classes != null)
    {
      // Verify if the class has an entry in the filter list
      HashSet attrHS = (HashSet)classes.get(new CaseIgnoreStringKey(className));

      if (attrHS != null)
        return (attrHS.contains(new CaseIgnoreStringKey(attrName)));
    }

    return false;
  }

  /**
   * Check if a particular class name is allowed by the filter.
   *
   * @param className The class being queried.
   *
   * @return True if the filter allows the class.
   */
  boolean checkClassFilter(String className)
  {
    if (classes != null)
    {
      return classes.containsKey(new CaseIgnoreStringKey(className));
    }

    return false;
  }

  /**
   * Look through the passed XDS tree and remove references to
   *    objects that the driver doesn't have rights to read.
   *
   * @param ncSession An open connection on which to send requests.
   *
   * @param driverDN DN of driver object.
   *
   * @param xdsTree An XML tree containing XDS commands.
   *
   * @exception VRDException If an unexpected error occurs.
   */
  static void filterByDriverRights(JCContext ncSession, String driverDN,
                                     Node xdsTree)
    throws VRDException
  {
    JCContext ncDriverSession = null;
    Element child;

    try
    {
      ncDriverSession = ncSession.duplicate();

      Node kid = xdsTree.getFirstChild();
      while (kid != null)
      {
        // Take the next sibling before any removal. A removed node is detached, so its
        // getNextSibling would return null and end the loop early.
        Node tmpNode = kid;
        kid = kid.getNextSibling();

        if (tmpNode instanceof Element)
        {
          child = (Element)tmpNode;
          // Delete commands are never checked against rights and always stay in the tree.
          if (!child.getNodeName().equals("delete"))
          {
            Entry srcEntry = XdsUtil.getSrcEntry(child);
            // Commands without a source entry are left unchanged.
            if (srcEntry == null)
              continue;

            try
            {
              srcEntry.goTo(ncDriverSession);
              long rights =
                ncDriverSession.getEffectivePrivileges(driverDN,
                                                             "[Entry Rights]");

              // Objects on which the driver has entry bit 0x10 are not checked
              if ( (rights & 0x10L) == 0 )
              {
                // Without entry bit 0x1 the whole command is dropped, not only its attributes.
                if ((rights & 0x1L) == 0)
                {
                  if (Trace.traceLevel > 0)
                  {
                    Trace.trace("Driver object has insufficient rights to " +
                                   "read "
                                   + srcEntry.getDN());
                  }

                  xdsTree.removeChild(child);
                }
                else
                {
                  // Check rights on all attributes.
                  Element[] attrElements =
                    XdsUtil.getElementsByTagNameWithAttr(child, "*",
                                                          "attr-name");
                  // Set only when at least one attribute survives. A command with no attribute
                  // elements at all leaves this false.
                  boolean attrsLeft = false;

                  for (int i = 0; i < attrElements.length; i++)
                  {
                    String attrName =
                      attrElements[i].getAttribute("attr-name");
                    rights = ncDriverSession.getEffectivePrivileges(driverDN,
                      attrName);
                    if ( (rights & 0x2L) == 0)
                    {
                      if (Trace.traceLevel > 0)
                      {
                        Trace.trace (
                          "Driver object has insufficient rights to read "
                          + srcEntry.getDN()
                          + "#" + attrName);
                      }
                      Node parent = attrElements[i].getParentNode();
                      parent.removeChild(attrElements[i]);
                    }
                    else
                      attrsLeft = true;
                  }

                  // Only modify commands are dropped when emptied. Other command types stay even
                  // with no attributes left.
                  if ( (!attrsLeft) &&
                      (child.getNodeName().equals("modify")) )
                  {
                    xdsTree.removeChild(child);
                  }
                }
              }
            }
            catch (JCException jce)
            {
              VRDException vrdExcept = new VRDException(jce);
              // A retry-severity error aborts the whole pass. Any other error on one entry drops
              // only that command, and the loop continues.
              if (vrdExcept.getSeverity().equals("retry"))
                throw vrdExcept;

              xdsTree.removeChild(child);
            }
          }
        }
      }
    }
    catch (JCException jce)
    {
      throw new VRDException(jce);
    }
    finally
    {
      // The duplicated session is freed on every path, including a rethrown retry.
      if (ncDriverSession != null)
        ncDriverSession.free();
    }
  }

  /**
   * Parse and remove class and attributes that are not allowed by the filter.
   *
   * @param doc          The XDS document to be filtered.
   *
   * @return             The filtered XDS Document.
   */
  Document filterDocument(Document doc) throws VRDException
  {
    // The matches come back as an array, so removing elements from the tree does not disturb this
    // loop.
    Element[] destEls = XdsUtil.getElementsByTagNameWithAttr(doc, "*",
                                                                "class-name");
    for (int j = 0; j < destEls.length; j++)
    {
      Element classEl = destEls[j];
      String destClass = classEl.getAttribute("class-name");
      if (checkClassFilter(destClass))
      {
        // Remove any attributes not allowed
        Element[] destAttrEls = XdsUtil.getElementsByTagNameWithAttr(classEl,
                                                                        "*",
                                                                  "attr-name");
        // A class element with no attribute elements is kept even for modify, because the
        // emptiness test below is reached only when there were attributes.
        if (destAttrEls.length != 0)
        {
          // Counts the attributes that survive. For example, 3 attribute elements with all 3
          // rejected gives 0, which removes a modify.
          int kids = destAttrEls.length;

          for (int k = 0; k < destAttrEls.length; k++)
          {
            Element destAttrEl = destAttrEls[k];
            String attrName = destAttrEl.getAttribute("attr-name");
            if (!checkAttrFilter(destClass, attrName))
            {
              Node parent = destAttrEl.getParentNode();
              parent.removeChild(destAttrEl);
              kids--;
            }
          }

          // If all attributes were removed from a modify operation,
          // remove the XDS element
          if (kids == 0)
          {
            String opName = classEl.getNodeName();
            if (opName.equals("modify"))
            {
              Node parent = classEl.getParentNode();
              parent.removeChild(classEl);
            }
          }
        }
      }
      else
      {
        // Not allowed by filter, remove the class
        Node parent = classEl.getParentNode();
        parent.removeChild(classEl);
      }
    }

    return doc;
  }

  /**
   * Get an array of attributes to query, based on a class.
   *
   * @param className The class for which to get the allowed attrs.
   *
   * @return An array containing the the attributes to query.  This
   *     array will never be <code>null</code>.
   */
  String[] getClassAttrs(String className)
  {
    String[] sArray = null;

    if (classes != null)
    {
      HashSet attrSet = (HashSet)classes.get(new CaseIgnoreStringKey(className));

      if ((attrSet != null) && (attrSet.size() > 0))
      {
        int j = 0;

        sArray = new String[attrSet.size()];
        for (Iterator it = attrSet.iterator(); it.hasNext();)
        {
          Object obj = it.next();
          sArray[j++] = ((CaseIgnoreStringKey)obj).toString();
        }
      }
    }

    // An unknown class, no filter, or an empty attribute set all give a one-element array holding
    // a single empty string, never null and never empty.
    if (sArray == null)
    {
      sArray = new String[1] ;
      sArray[0] = "";
    }

    return sArray;
  }

  /**
   * Initialize the structure from the driver filter.
   *
   * @param ncSession An open connection on which to send requests.
   *
   * @param filterEntry The entry containing the driver filter attribute.
   *
   * @exception VRDException An error reading the driver filter.
   */
  private void initFilterList(JCContext ncSession, Entry filterEntry)
    throws VRDException
  {
    JCContext ncFilterSession = null;

    try
    {
      long streamLen;
      int classCount;
      int attrCount;
      byte[] streamBytes;
      EndianInputStream dais;
      String clsName;
      String attrName;
      CaseIgnoreStringKey caiKey;
      HashSet attrSet;

      // Open and read the text in the driver filter attribute
      byte[] attrPad = new byte[8];

      if (Trace.traceLevel > 0)
      {
        Trace.trace("Reading filter from " + filterEntry.getDN());
      }

      // goTo positions this duplicate, not the caller's session. The duplicate is freed in
      // finally.
      ncFilterSession = ncSession.duplicate();
      filterEntry.goTo(ncFilterSession);

      // Opening the stream yields its length
      streamLen = JClient.openStream(ncFilterSession, "DirXML-DriverFilter",
                                     1);

      // The stream length is cast to int, and the whole value is read into memory at once.
      streamBytes = new byte[(int)streamLen];
      JClient.readStream(ncFilterSession, 0L, streamLen, streamBytes);
      JClient.closeStream(ncFilterSession);

      dais = new EndianInputStream(streamBytes);

      // Read the header information
      dais.readLoHiInt();
      // The first two header ints are read and discarded. Only the third, the class count, is
      // kept.
      dais.readLoHiInt();
      classCount = dais.readLoHiInt();

      if (Trace.traceLevel > 0)
      {
        Trace.trace(" Class Count " + classCount);
      }

      if (classCount > 0)
      {
        classes = new Hashtable(classCount);

        // Read a Class information block
        while (classCount-- > 0)
        {
          // Read in the Class Name
          int clsLen;

          clsLen = dais.readLoHiInt();
          clsName = dais.readLoHiChars();

          // Skip the padding required to make the length a multiple of 4
          int pad;  // number to skip

          // Skips clsLen % 4 bytes after the name. For example, a length of 6 skips 2 bytes, 7
          // skips 3, and 8 skips none.
          pad = (clsLen % 4);
          if (pad != 0)
            dais.read(attrPad, 0, pad);

          if (Trace.traceLevel > 0)
          {
            Trace.trace("  Class Name " + clsName);
          }

          // If classname entry not already created
          caiKey = new CaseIgnoreStringKey(clsName);
          // A class listed twice merges its attribute lists into one set rather than replacing it.
          attrSet = (HashSet)classes.get(caiKey);
          if (attrSet == null)
          {
            attrSet = new HashSet();

            classes.put(caiKey, attrSet);
          }

          //  If current classname is a wildcard
          if (!wildCardFlag && (clsName.equalsIgnoreCase(wildCard)))
          {
            wildCardFlag = true;
          }

          // Read the Attribute information
          attrCount = dais.readLoHiInt();

          if (Trace.traceLevel > 0)
          {
            Trace.trace("   Attr Count " + attrCount);
          }

          // A class with zero attributes still gets an empty set. checkClassFilter then allows it,
          // while checkAttrFilter rejects all of its attributes.
          if (attrCount > 0)
          {
            // Read attribute info block
            while (attrCount-- > 0)
            {
              int attrLen;
              int attrPadLen;

              attrLen = dais.readLoHiInt();
              attrName = dais.readLoHiChars();

              // Skip the padding required to make Attr length
              // a multiple of 4
              attrPadLen = (attrLen % 4);
              if (attrPadLen != 0)
                dais.read(attrPad, 0, attrPadLen);

              attrSet.add(new CaseIgnoreStringKey(attrName));

              if (Trace.traceLevel > 0)
              {
                Trace.trace("    Attr Name " + attrName);
              }
            }
          }
        }

        // If a wildcard class was read, add its attributes to all other
        //     classes.
        if (wildCardFlag)
        {
          // The merge runs only after every class has been read, so classes listed before or after
          // the wildcard are treated alike.
          HashSet wcHashSet = (HashSet)classes.get(wildCard);

          if (wcHashSet != null)
          {
            Enumeration clsNames = classes.keys();
            while (clsNames.hasMoreElements())
            {
              Iterator attrSetItr = wcHashSet.iterator();
              caiKey = (CaseIgnoreStringKey)clsNames.nextElement();
              HashSet attrSetTemp = (HashSet)classes.get(caiKey);

              while (attrSetItr.hasNext())
              {
                attrSetTemp.add((CaseIgnoreStringKey)attrSetItr.next());
              }
            }
          }
          classes.remove(wildCard);
        }
      }
    }
    catch (JCException jce)
    {
      switch (jce.getErrorCode())
      {
        // A missing entry, value or attribute is not an error. classes stays null and the filter
        // allows nothing.
        case -601:  // no such entry
        case -602:  // no such value
        case -603:  // no such attribute
          if (Trace.traceLevel > 0)
          {
            Trace.trace("No filter for " + filterEntry.getDN());
          }

          break;

        default:
          throw new VRDException("Error reading filter for "
                                    + filterEntry.getDN() + ": "
                                    + jce.getErrorCode() + " "
                                    + jce.getErrorText());
      }
    }
    catch (Exception e)
    {
      // Any other exception while reading or parsing the stream is wrapped with the entry DN.
      throw new VRDException("Error reading filter for "
                                + filterEntry.getDN() + ": " + e.toString());
    }
    finally
    {
      if (ncFilterSession != null)
        ncFilterSession.free();
    }
  }

  /**
   * Convert a filter list to an XML representation.
   *
   * @param parent An XML Element to which the filter should be
   *               appended, as a child of the parent.
   */
  void toXML(Element parent)
  {
    Document doc = parent.getOwnerDocument();

    // The driver-filter element is always appended, even when there are no classes. Classes and
    // attributes appear in hash iteration order, not stream order.
    Element filter = doc.createElement("driver-filter");
    parent.appendChild(filter);

    if (classes != null)
    {
      Enumeration clsNames = classes.keys();
      while (clsNames.hasMoreElements())
      {
        // For each class, create an XML element
        CaseIgnoreStringKey caiKey =
          (CaseIgnoreStringKey)clsNames.nextElement();

        Element clsElem = doc.createElement("allow-class");
        filter.appendChild(clsElem);

        clsElem.setAttribute("class-name", caiKey.toString());

        HashSet attrSet = (HashSet)classes.get(caiKey);

        if (attrSet != null)
        {
          Iterator attrSetItr = attrSet.iterator();
          while (attrSetItr.hasNext())
          {
            CaseIgnoreStringKey attrKey =
              (CaseIgnoreStringKey)attrSetItr.next();

            Element attrElem = doc.createElement("allow-attr");
            clsElem.appendChild(attrElem);

            attrElem.setAttribute("attr-name",
                                          attrKey.toString());
          }
        }
      }
    }
  }
}
