/*
 * Wraps an XML document whose root is a persistent-data element, treating the root's child
 * elements as sections keyed by expanded name. The document is either an existing DOM, checked for
 * that root, or a new empty one. Writes drop the first same-named section before appending at the
 * end.
 */
package com.novell.nds.dirxml.engine;

import com.novell.xml.dom.DocumentFactory;
import com.novell.xml.dom.DocumentImpl;
import com.novell.xml.dom.ElementImpl;
import com.novell.xml.util.ExpandedQName;
import com.novell.xml.util.NamespaceName;

/**
 * An abstraction of the document that holds persistent data sections.
 */
public class PersistentData {

  static final ExpandedQName PERSISTENT_DATA =
      new ExpandedQName(NamespaceName.NULL_NAMESPACE, "persistent-data");

  DocumentImpl document;
  ElementImpl topLevel;

  /**
   * Creates a persistence wrapper object for the given XML representation.
   * @param document the XML object.
   * @throws VRDException if <code>document</code> does not represent persistent data.
   */
  PersistentData(DocumentImpl document)
    throws VRDException
  {
    this.document = document;

    topLevel = document.getDocumentElementEx();
    // A missing or wrongly named root raises VRDException, citing the persistent-data name.
    if (topLevel == null || !topLevel.getExpandedName().equals(PERSISTENT_DATA))
      throw new VRDException(Errors.E_MISSING_ELEMENT,
      PERSISTENT_DATA.getLocalPart());
  }

  /**
   * Creates an empty persistent data object.
   */
  PersistentData() {
    document = DocumentFactory.newDocumentEx();
    topLevel = document.createElementEx(PERSISTENT_DATA);
    document.appendChild(topLevel);
  }

  DocumentImpl toXml() {
    return document;
  }

  ElementImpl getSection(ExpandedQName sectionName) {
    return XdsUtil.getFirstChildElementByTagNameEx(topLevel, sectionName);
  }

  ElementImpl createSection(ExpandedQName sectionName) {
    // Drops the first same-named section, so the new element usually becomes the one getSection
    // finds.
    removeSection(sectionName);
    ElementImpl sectionParent = document.createElementEx(sectionName);
    topLevel.appendChild(sectionParent);
    return sectionParent;
  }

  void putSection(ElementImpl sectionParent) {
    ElementImpl currentSection = getSection(sectionParent.getExpandedName());
    // Already in place; removing and re-appending would only move it to the end.
    if (currentSection == sectionParent) {
      return;
    }
    if (currentSection != null) {
      topLevel.removeChild(currentSection);
    }
    if (sectionParent.getOwnerDocumentEx() == document) {
      topLevel.appendChild(sectionParent);
    } else {
      // Elements from another document are deep-copied in, so the caller's element itself stays
      // outside this document.
      topLevel.appendChild(document.importNode(sectionParent, true));
    }
  }

  boolean removeSection(ExpandedQName sectionName) {
    ElementImpl sectionParent = getSection(sectionName);
    if (sectionParent != null) {
      topLevel.removeChild(sectionParent);
    }
    return (sectionParent != null);
  }
}
