/*
 * Builds an output document as a DOM tree with an nds root and one output element, and appends
 * status, association, query-token, instance, schema-def and init-params elements to it in call
 * order. Several builders keep state: fields such as instanceElement, attrElement,
 * structuredValueElement, classDefElement and the three state elements hold the element that is
 * currently open. Nested calls attach to whatever the last addInstanceInfo or Begin call created.
 * End methods clear that field, so later nested calls are ignored or need a new Begin. The getters
 * scan status elements and map their level strings to indexes of the inherited sStatusLevel table.
 */
package com.novell.nds.dirxml.driver.util;

import com.novell.xml.dom.DocumentFactory;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * This class is used to create and manipulate the XML DOM tree that represents
 * the DirXML output document.
 */
public class OutputDocument extends CommonDocument
{
    /**
     * Instance element from the latest addInstanceInfo call, and the parent of control,
     * association, parent and attr children. It is never cleared, so children always go to the
     * newest instance.
     */
    private Element			instanceElement;
    /**
     * Attr element opened by addInstanceAttrInfoBegin and the target of the value methods. It is
     * null again after addInstanceAttrInfoEnd.
     */
    private Element			attrElement;
    /**
     * Open structured value element that component calls append to. It is created on first use and
     * cleared by addInstanceAttrValueEnd or addInstanceAttrInfoEnd.
     */
    private Element			structuredValueElement;
    /**
     * Latest schema-def element and the parent for class definitions. It is never cleared.
     */
    private Element			schemaDefElement;
    /**
     * Open class-def element. Attr definitions are added only while it is non-null.
     */
    private Element			classDefElement;
    /**
     * Last attr-def created. It stays set after addClassDefInfoEnd.
     */
    private Element			attrDefElement;
    /**
     * Open subscriber-state element, non-null only between addSubscriberStateInfoBegin and
     * addSubscriberStateInfoEnd.
     */
    private Element			subscriberStateElement;
    private Element			publisherStateElement;
    private Element			driverStateElement;
    /**
     * Syntax given to addInstanceAttrInfoBegin. It decides whether plain values or components are
     * accepted. It is not reset by addInstanceAttrInfoEnd, so it carries over until the next
     * Begin.
     */
    private String			sAttrSyntax;

    /**
     * Constructor. Create a new OutputDocument.
     */
    public OutputDocument()
    {
        super();
        // Construct a new document with the basic DTD structure
        doc = DocumentFactory.newDocument();
        // The skeleton is an nds root carrying the two version attributes, with a single empty
        // output child; every append below goes under that child.
        ndsElement = doc.createElement("nds");
        doc.appendChild(ndsElement);
        ndsElement.setAttribute("ndsversion", "8.x");
        ndsElement.setAttribute("dtdversion", "2.0");
        directionElement = doc.createElement("output");
        directionTag = "output";
        ndsElement.appendChild(directionElement);
    }

    /**
     * Add a status element with the OK level and return the document.
     */
    public Document createStatusOKDoc()
    {
    	// Index 4 of sStatusLevel serves as the OK level across this class, matching the starting
    	// value in getWorstStatusLevel. Each call appends a new status element and repoints
    	// statusElement at it.
    	statusElement = doc.createElement("status");
        statusElement.setAttribute("level", sStatusLevel[4]);
        directionElement.appendChild(statusElement);
        return doc;
    }

    /**
     * Add a status element and return the document, or null if the level is out of range.
     * @param msg the message to be included in the status element.
     * @param iStatusLevel the status level.
     */
    public Document createStatusErrorDoc(String msg, int iStatusLevel)
    {
    	// A level at or past the end of sStatusLevel returns null and leaves the document
    	// unchanged.
    	if ( iStatusLevel >= sStatusLevel.length )
    	{
    		return (null);
    	}

    	statusElement = doc.createElement("status");
        statusElement.setAttribute("level", sStatusLevel[iStatusLevel]);
        if ( msg != null )
        {
            // Here the message is stored as a description attribute. createStatusDoc uses a
            // description child element instead, and createStatusDoc2 uses direct text.
            statusElement.setAttribute("description", msg);
        }
        directionElement.appendChild(statusElement);
        return doc;
    }

    /**
     * Add a status element and return the document, or null if the level is out of range.
     * @param msg the message to be included in the status element.
     * @param type the type of status (error or warning).
     * @param iStatusLevel the status level.
     */
    public Document createStatusDoc( String    msg,
    						         String    type,
    						         String    code,
    						         int     iStatusLevel )
    {
    	if ( iStatusLevel >= sStatusLevel.length )
        {
    		return (null);
        }

        // statusElement is replaced, so getStatusMessage and getStatusLevel afterwards see only
        // this newest status.
        statusElement = doc.createElement("status");
        statusElement.setAttribute("level", sStatusLevel[iStatusLevel]);

        if ( type != null )
        {
        	statusElement.setAttribute("type", type);
        }

        if ( msg != null )
        {
        	org.w3c.dom.Element elementNode = doc.createElement("description");
        	Text textNode = doc.createTextNode(msg);

        	elementNode.appendChild(textNode);
        	statusElement.appendChild(elementNode);
        }

        if ( code != null )
        {
        	// The code is written twice, once as a code attribute and once as a code child element
        	// with the same text.
        	statusElement.setAttribute("code", code);
        	org.w3c.dom.Element elementNode = doc.createElement("code");
        	Text textNode = doc.createTextNode(code);

            elementNode.appendChild(textNode);
            statusElement.appendChild(elementNode);
        }

        directionElement.appendChild(statusElement);
        return doc;
    }

    /**
     * Add a status element and return the document, or null if the level is out of range.
     * @param msg the message to be included in the status element.
     * @param type the type of status (error or warning).
     * @param iStatusLevel the status level.
     */
    public Document createStatusDoc2( String msg,
    		                          String type,
    		                          int    iStatusLevel )
    {
    	if ( iStatusLevel >= sStatusLevel.length )
        {
            return (null);
        }

    	statusElement = doc.createElement("status");
        statusElement.setAttribute("level", sStatusLevel[iStatusLevel]);

        if ( type != null )
        {
        	statusElement.setAttribute("type", type);
        }

        if ( msg != null )
        {
        	// The message becomes the status element's own text child rather than a description
        	// element.
        	Text textNode = doc.createTextNode(msg);
            statusElement.appendChild(textNode);
        }

        directionElement.appendChild(statusElement);
        return doc;

    }

	/**
	 * Unlike addAddAssociationInfo, this sets dest-dn and the guid text with no null checks and
	 * returns the whole document for sending.
	 */
	public Document createAddAssociationDoc(String destDn, String guid) {
		Element addAssocEle = doc.createElement("add-association");

		addAssocEle.setAttribute("dest-dn", destDn);

		Text guidNode = doc.createTextNode(guid);
		addAssocEle.appendChild(guidNode);

		// append to the main document
		directionElement.appendChild(addAssocEle);

		return doc;
	}

	/**
	 * A null guid adds nothing. A null destDn only leaves out the dest-dn attribute. The guid
	 * becomes the element's text.
	 */
	public void addAddAssociationInfo(String destDn, String guid) {
		if (null == guid) {
			return;
		}
		Element addAssocEle = doc.createElement("add-association");

		if (null != destDn) {
			addAssocEle.setAttribute("dest-dn", destDn);
		}

		Text guidNode = doc.createTextNode(guid);
		addAssocEle.appendChild(guidNode);

		// append to the main document
		directionElement.appendChild(addAssocEle);
	}

    /**
     * Same as the two-argument form, plus optional event-id and dest-entry-id attributes, each
     * left out when null.
     */
    public void addAddAssociationInfo(String destDn, String guid, String eventID, String destEntryID)
    {
        if ( null == guid )
        {
            return;
        }
        Element addAssocEle = doc.createElement("add-association");

        if ( null != destDn )
        {
            addAssocEle.setAttribute("dest-dn", destDn);
        }
        if ( null != eventID )
        {
            addAssocEle.setAttribute("event-id", eventID);
        }
        if ( null != destEntryID )
        {
            addAssocEle.setAttribute("dest-entry-id", destEntryID);
        }
        Text guidNode = doc.createTextNode(guid);
        addAssocEle.appendChild(guidNode);

        // append to the main document
        directionElement.appendChild(addAssocEle);
    }

    /**
     * Both ids are required; if either is null, nothing is appended. The old id is appended first,
     * so the first association child holds oldGUID and the second holds newGUID.
     */
    public void addModifyAssociationInfo(String oldGUID, String newGUID)
    {
        if ( (null == oldGUID) || (null == newGUID) )
        {
            return;
        }
        Element modAssocEle = doc.createElement("modify-association");

        Element assocEleOld = doc.createElement("association");
        Text guidNodeOld = doc.createTextNode(oldGUID);
        assocEleOld.appendChild(guidNodeOld);
        modAssocEle.appendChild(assocEleOld);

        Element assocEleNew = doc.createElement("association");
        Text guidNodeNew = doc.createTextNode(newGUID);
        assocEleNew.appendChild(guidNodeNew);
        modAssocEle.appendChild(assocEleNew);

        // append to the main document
        directionElement.appendChild(modAssocEle);
    }

    /**
     * Same layout as the two-argument form, with an optional event-id on the modify-association
     * element.
     */
    public void addModifyAssociationInfo(String oldGUID, String newGUID, String eventID)
    {
        if ( (null == oldGUID) || (null == newGUID) )
        {
            return;
        }
        Element modAssocEle = doc.createElement("modify-association");
        if ( null != eventID )
        {
            modAssocEle.setAttribute("event-id", eventID);
        }

        Element assocEleOld = doc.createElement("association");
        Text guidNodeOld = doc.createTextNode(oldGUID);
        assocEleOld.appendChild(guidNodeOld);
        modAssocEle.appendChild(assocEleOld);

        Element assocEleNew = doc.createElement("association");
        Text guidNodeNew = doc.createTextNode(newGUID);
        assocEleNew.appendChild(guidNodeNew);
        modAssocEle.appendChild(assocEleNew);

        // append to the main document
        directionElement.appendChild(modAssocEle);
    }

    /**
     * A null guid adds nothing; otherwise the guid is the text of a remove-association element.
     */
    public void addRemoveAssociationInfo(String guid)
    {
        if ( null == guid )
        {
            return;
        }
        Element removeAssocEle = doc.createElement("remove-association");

        Text guidNode = doc.createTextNode(guid);
        removeAssocEle.appendChild(guidNode);

        // append to the main document
        directionElement.appendChild(removeAssocEle);
    }

    /**
     * Nothing is added for a null token. The event-id attribute is set only when an id is given.
     */
    public void addQueryToken(String sToken, String sEventID)
    {
        if ( sToken == null )
        {
            return;
        }

        Element addQueryTokenElement = doc.createElement("query-token");
        Text tokenStrNode = doc.createTextNode(sToken);
        addQueryTokenElement.appendChild(tokenStrNode);
        if ( sEventID != null )
        {
            addQueryTokenElement.setAttribute("event-id", sEventID);
        }
        // append to the main document
        directionElement.appendChild(addQueryTokenElement);
    }

    /**
     * Delegates with a null event id, so the query-token has no event-id attribute.
     */
    public void addQueryToken(String sToken)
    {
        addQueryToken(sToken, null);
    }

    /**
     * Opens a new instance element and makes it the target for later control, association, parent
     * and attr calls. Null arguments only leave out their attribute.
     */
    public void addInstanceInfo( String className,
    						     String srcDn )
    {
        // append to the main document
        instanceElement = doc.createElement("instance");
        if ( className != null )
        {
            instanceElement.setAttribute("class-name", className);
        }
        if ( srcDn != null )
        {
            instanceElement.setAttribute("src-dn", srcDn);
        }

        directionElement.appendChild(instanceElement);
    }

    /**
     * Same as the two-argument form, plus an optional event-id attribute.
     */
    public void addInstanceInfo( String className,
			     String srcDn,
			     String eventID )
    {
        // append to the main document
        instanceElement = doc.createElement("instance");
        if ( className != null )
        {
            instanceElement.setAttribute("class-name", className);
        }

        if ( srcDn != null )
        {
            instanceElement.setAttribute("src-dn", srcDn);
        }

        if ( eventID != null )
        {
            instanceElement.setAttribute("event-id", eventID);
        }
        directionElement.appendChild(instanceElement);
    }

    /**
     * Same as the three-argument form, plus an optional src-entry-id attribute.
     */
    public void addInstanceInfo( String className,
    						     String srcDn,
    						     String eventID,
    						     String srcEntryID)
    {
          // append to the main document
          instanceElement = doc.createElement("instance");
          if ( className != null )
          {
              instanceElement.setAttribute("class-name", className);
          }

          if ( srcDn != null )
          {
              instanceElement.setAttribute("src-dn", srcDn);
          }

          if ( eventID != null )
          {
              instanceElement.setAttribute("event-id", eventID);
          }

          if ( srcEntryID != null )
          {
              instanceElement.setAttribute("src-entry-id", srcEntryID);
          }

          directionElement.appendChild(instanceElement);
      }


    /**
     * Add a named control element with a text value to the current instance element.
     */
    public void addControlInfo( String sElementTag,
    						    String sAttrName,
    						    String sValueType,
    						    String sValue )
    {
    	// Ignored until addInstanceInfo has run, or when the name or value is null. sElementTag is
    	// used unchanged as the element name, and the type attribute is optional.
    	if ( (instanceElement == null) || (sAttrName == null) || (sValue == null) )
    	{
    		return;
    	}

    	org.w3c.dom.Element ctrlElement = doc.createElement(sElementTag);
        ctrlElement.setAttribute("name", sAttrName);

        if ( sValueType != null )
        {
        	ctrlElement.setAttribute("type", sValueType);
        }
        
        Text textNode = doc.createTextNode(sValue);
        ctrlElement.appendChild(textNode);
        instanceElement.appendChild(ctrlElement);
    }



    /**
     * Ignored before addInstanceInfo or for a null name. It sets an attribute directly on the
     * current instance, replacing any earlier value with that name.
     */
    public void addAttributeToInstanceElement( String name, String value )
    {
       if ( (instanceElement == null) || (name == null) )
       {
           return;
       }
       instanceElement.setAttribute(name, value);
    }


    /**
     * Needs a current instance and a non-null guid. The guid becomes the association text, and
     * state is added only when given.
     */
    public void addInstanceAssociationInfo(String assocState, String guid)
    {
        if ( (instanceElement == null) || (guid == null) )
        {
            return;
        }
        Element assocEle = doc.createElement("association");
        if ( null != assocState )
        {
            assocEle.setAttribute("state", assocState);
        }
        Text assocNode = doc.createTextNode(guid);
        assocEle.appendChild(assocNode);
        instanceElement.appendChild(assocEle);
    }

    /**
     * Only a current instance is required. A parent element is appended even when every argument
     * is null, and it gets an association child only for a non-null guid.
     */
    public void addInstanceParentInfo( String srcDn,
    								   String destDn,
    								   String assocState,
    								   String guid )
    {
        if ( instanceElement == null )
        {
            return;
        }
        Element parentEle = doc.createElement("parent");
        if ( null != srcDn )
        {
            parentEle.setAttribute("src-dn", srcDn);
        }

        if ( null != destDn )
        {
            parentEle.setAttribute("dest-dn", destDn);
        }

        if( null != guid )
        {
            Element assocEle = doc.createElement("association");

            if ( null != assocState )
            {
                assocEle.setAttribute("state", assocState);
            }

            Text assocNode = doc.createTextNode(guid);
            assocEle.appendChild(assocNode);
            parentEle.appendChild(assocEle);
        }
        instanceElement.appendChild(parentEle);
    }

    /**
     * Builds a one-value attr in a single call and does not touch the attrElement or sAttrSyntax
     * state used by the Begin and End methods.
     */
    public void addInstanceAttrInfo( String attrName,
    								 String attrSyntax,
    								 String attrValue )
    {
        if ( (instanceElement == null) || (attrValue == null) )
        {
            return;
        }
        Element attrEle = doc.createElement("attr");
        attrEle.setAttribute("attr-name", attrName);

        Element valueEle = doc.createElement("value");
        // attrSyntax must be non-null. The string syntax, in any case, gets no type attribute; for
        // example ("CN", "String", "x") yields an attr named CN holding one untyped value x.
        if ( !attrSyntax.equalsIgnoreCase("string") )
        {
            valueEle.setAttribute("type", attrSyntax);
        }

        Text attrValueNode = doc.createTextNode(attrValue);
        valueEle.appendChild(attrValueNode);

        attrEle.appendChild(valueEle);
        instanceElement.appendChild(attrEle);
    }

       /**
        * Return the <attr> element currently being built, or null if none.
        */
       public Element getOutputArributeElement()
       {
           return this.attrElement;
       }

       /**
        * Add the <attr> tag that contains the name and syntax associated with the attribute.
        * @param attrName
        * @param attrSyntax
        */
       public void addInstanceAttrInfoBegin(String attrName, String attrSyntax)
       {
           // Ignored before addInstanceInfo. Otherwise it appends a new attr element at once and
           // records the syntax that the value methods use until the next Begin.
           if ( instanceElement == null )
           {
               return;
           }

           attrElement = doc.createElement("attr");
           attrElement.setAttribute("attr-name", attrName);
           this.sAttrSyntax = attrSyntax;
           instanceElement.appendChild(attrElement);
       }

       public void addInstanceAttrValueInfo(String value)
       {
           Element valueEle = doc.createElement("value");
           // Needs addInstanceAttrInfoBegin first. A structured syntax adds nothing here because
           // such values go through the component overload. Every other syntax, string included,
           // gets an explicit type attribute.
           if ( sAttrSyntax.equalsIgnoreCase("structured"))
           {
              return;
           }

           valueEle.setAttribute("type", sAttrSyntax);
           Text attrValueNode = doc.createTextNode(value);
           valueEle.appendChild(attrValueNode);
           attrElement.appendChild(valueEle);
       }

       public void addInstanceAttrValueInfo( String sComponentName,
    		                                 String sComponentValue )
       {
    	   // Ignored for a null component name or a non-structured syntax.
    	   if ( (sComponentName == null) ||
    		   !sAttrSyntax.equalsIgnoreCase("structured") )
           {
    		   return;
    	   }
    	   // The value element is created on the first component and reused after that. Components
    	   // a and b, then addInstanceAttrValueEnd, then c, give two value elements: the first
    	   // holds a and b, the second holds c.
    	   if ( this.structuredValueElement == null )
    	   {
    		   this.structuredValueElement = doc.createElement("value");
    		   this.structuredValueElement.setAttribute("type", sAttrSyntax);
    		   attrElement.appendChild(this.structuredValueElement);
    	   }

    	   org.w3c.dom.Element componentElement = doc.createElement("component");
    	   componentElement.setAttribute("name", sComponentName);

    	   // a missing value becomes an empty string
    	   if ( sComponentValue == null )
    	   {
        	   sComponentValue = new String();
    	   }
    	   Text componentNode = doc.createTextNode(sComponentValue);
           componentElement.appendChild(componentNode);

           this.structuredValueElement.appendChild(componentElement);
       }

       public void addInstanceAttrAssocRefValueInfo( String value,
    		                                         String assocRef,
    		                                         String attrType )
       {
    	   // Appends to the open attr element, so addInstanceAttrInfoBegin must come first. A null
    	   // attrType falls back to that call's syntax.
    	   Element valueEle = doc.createElement("value");

    	   if ( attrType == null )
    	   {
    		   attrType = sAttrSyntax;
    	   }

    	   // A dn type, in any case, is written as lowercase dn and is the only type that keeps
    	   // association-ref; for other types assocRef is dropped.
    	   if ( attrType.equalsIgnoreCase("dn"))
    	   {
    		   valueEle.setAttribute("type", "dn");
    		   if ( assocRef != null )
    		   {
    			   valueEle.setAttribute("association-ref", assocRef);
    		   }
    	   }
    	   else
    	   {
    		   valueEle.setAttribute("type", attrType);
    	   }

    	   // A null value leaves the value element without text.
    	   if ( value != null )
    	   {
    		   Text attrValueNode = doc.createTextNode(value);
    		   valueEle.appendChild(attrValueNode);
    	   }

    	   attrElement.appendChild(valueEle);
       }

       public void addInstanceAttrAssocRefValueInfo( String value,
    		                                         String assocRef )
       {
    	   // Passing the current syntax gives the same result as passing null for the type.
    	   addInstanceAttrAssocRefValueInfo( value, assocRef, sAttrSyntax );
       }

       public void addInstanceMoreAttrInfo( String sAttrName,
    		                                String sAttrValue )
       {
    	   // Adds an extra attribute to the open attr element. It is ignored when no attr is open
    	   // or when the name or value is null.
    	   if ( attrElement == null )
    	   {
    		   return;
    	   }

    	   if ( (sAttrName != null) && (sAttrValue != null)  )
    	   {
    		   attrElement.setAttribute(sAttrName,sAttrValue);
    	   }
       }

       public void addInstanceAttrInfoEnd()
       {
         // Closes the attr, so value and component calls need a new addInstanceAttrInfoBegin.
         // sAttrSyntax is kept.
         attrElement = null;
         this.structuredValueElement = null;
       }

       public void addInstanceAttrValueBegin()
       {
    	   // Opens a structured value in the current attr if none is open. A second call before
    	   // addInstanceAttrValueEnd reuses the same element.
    	   if ( this.structuredValueElement == null )
    	   {
    		   this.structuredValueElement = doc.createElement("value");
    		   this.structuredValueElement.setAttribute("type", sAttrSyntax);
    		   attrElement.appendChild(this.structuredValueElement);
    	   }
       }

       public void addInstanceAttrValueEnd()
       {
          // Clears only the open value. The attr stays open, so the next component starts a new
          // value element.
          this.structuredValueElement = null;
       }


    public void addStatusOKInfo()
    {
        // Same status as createStatusOKDoc without returning the document. It also repoints
        // statusElement.
        statusElement = doc.createElement("status");
        statusElement.setAttribute("level", sStatusLevel[4]);
        directionElement.appendChild(statusElement);
    }

    public void addStatusOKInfo(String eventID)
    {
        statusElement = doc.createElement("status");
        statusElement.setAttribute("level", sStatusLevel[4]);
        // The event-id is what getStatusLevelByEventID matches against.
        if ( eventID != null )
        {
            statusElement.setAttribute("event-id", eventID);
        }
        directionElement.appendChild(statusElement);
    }


    public void addSchemaDefInfo(boolean bHierarchical)
    {
        // Each call appends a new schema-def that becomes the parent for the class definitions
        // that follow. Boolean.toString writes the literal true or false.
        schemaDefElement = doc.createElement("schema-def");

        schemaDefElement.setAttribute("hierarchical", new Boolean(bHierarchical).toString());
        directionElement.appendChild(schemaDefElement);
    }

    public void addClassDefInfoBegin(String sClassName, boolean bContainer)
    {
        // Ignored until addSchemaDefInfo has run. The container flag is written in every case,
        // unlike the attr-def flags.
        if ( schemaDefElement == null )
        {
            return;
        }
        classDefElement = doc.createElement("class-def");
        if ( sClassName != null )
        {
            classDefElement.setAttribute("class-name", sClassName);
        }
        classDefElement.setAttribute("container", new Boolean(bContainer).toString());
        schemaDefElement.appendChild(classDefElement);
    }

    public Element getClassDefElement()
    {
        // Null before any class definition and after addClassDefInfoEnd.
        return classDefElement;
    }

    public Element getSchemaDefElement()
    {
        return schemaDefElement;
    }

   public Element getAttrDefElement()
   {
       return attrDefElement;
   }

    public void addAttrDefInfo( String sAttrName,
    							boolean bCaseSensitive,
    							boolean bMultiValued,
    							boolean bNaming,
    							boolean bReadOnly,
    							boolean bRequired,
    							String sSyntax )
    {
       // Same as addAttrDefInfoAndReturnElement, with the element discarded.
       addAttrDefInfoImpl(sAttrName, bCaseSensitive, bMultiValued, bNaming, bReadOnly, bRequired, sSyntax);
    }

    public Element addAttrDefInfoAndReturnElement(String sAttrName, boolean bCaseSensitive, boolean bMultiValued, boolean bNaming, boolean bReadOnly, boolean bRequired, String sSyntax)
    {
        return addAttrDefInfoImpl(sAttrName, bCaseSensitive, bMultiValued, bNaming, bReadOnly, bRequired, sSyntax);
    }

    /**
     * Returns null and adds nothing when no class-def is open. Flags are written only when they
     * differ from the value left implied: case-sensitive, naming, read-only and required when
     * true, multi-valued when false, and type for a non-string syntax. For example, multi-valued
     * true, other flags false and syntax string give an attr-def with only attr-name.
     */
    private Element addAttrDefInfoImpl(String sAttrName, boolean bCaseSensitive, boolean bMultiValued, boolean bNaming, boolean bReadOnly, boolean bRequired, String sSyntax)
    {
        if ( classDefElement == null )
        {
            return null;
        }
        attrDefElement = doc.createElement("attr-def");
        if ( sAttrName != null )
        {
            attrDefElement.setAttribute("attr-name", sAttrName);
        }
        if ( bCaseSensitive )
        {
            attrDefElement.setAttribute("case-sensitive", new Boolean(bCaseSensitive).toString());
        }
        if ( !bMultiValued )
        {
            attrDefElement.setAttribute("multi-valued", new Boolean(bMultiValued).toString());
        }
        if ( bNaming )
        {
            attrDefElement.setAttribute("naming", new Boolean(bNaming).toString());
        }
        if ( bReadOnly )
        {
            attrDefElement.setAttribute("read-only", new Boolean(bReadOnly).toString());
        }
        if ( bRequired )
        {
            attrDefElement.setAttribute("required", new Boolean(bRequired).toString());
        }
        if ( (sSyntax != null) && !sSyntax.equalsIgnoreCase("string") )
        {
            attrDefElement.setAttribute("type", sSyntax);
        }

        classDefElement.appendChild(attrDefElement);

        return attrDefElement;
    }

    public void addClassDefInfoEnd()
    {
        // Later attr definitions are ignored until the next addClassDefInfoBegin.
        classDefElement = null;
    }

    public void addSubscriberStateInfoBegin()
    {
    	// Each call wraps a fresh subscriber-state in its own init-params element, so two Begin
    	// calls produce two init-params siblings.
    	Element initParamsElement = doc.createElement("init-params");
        subscriberStateElement = doc.createElement("subscriber-state");
        initParamsElement.appendChild(subscriberStateElement);
        directionElement.appendChild(initParamsElement);
    }

    public void addSubscriberStateInfo(String sStateTag, String sState)
    {
        // Ignored outside a Begin and End pair. sStateTag is the element name and sState its text.
        if ( subscriberStateElement == null )
        {
            return;
        }
        Element stateElement = doc.createElement(sStateTag);
        Text stateNode = doc.createTextNode(sState);
        stateElement.appendChild(stateNode);
        subscriberStateElement.appendChild(stateElement);
    }

    public void addSubscriberStateInfoEnd()
    {
        // Later addSubscriberStateInfo calls are ignored until the next Begin.
        subscriberStateElement = null;
    }

    public void addPublisherStateInfoBegin()
    {
    	// Same pattern as the subscriber state: a new init-params wrapper holding a
    	// publisher-state element.
    	Element initParamsElement = doc.createElement("init-params");
        publisherStateElement = doc.createElement("publisher-state");
        initParamsElement.appendChild(publisherStateElement);
        directionElement.appendChild(initParamsElement);
    }

    public void addPublisherStateInfo(String sStateTag, String sState)
    {
        // Ignored outside a Begin and End pair. The tag and text are used as given.
        if ( publisherStateElement == null )
        {
            return;
        }
        Element stateElement = doc.createElement(sStateTag);
        Text stateNode = doc.createTextNode(sState);
        stateElement.appendChild(stateNode);
        publisherStateElement.appendChild(stateElement);
    }

    public void addPublisherStateInfoEnd()
    {
        publisherStateElement = null;
    }


    public void addDriverStateInfoBegin()
    {
    	// Same pattern again for driver-state, each call in its own init-params wrapper.
    	Element initParamsElement = doc.createElement("init-params");
    	driverStateElement = doc.createElement("driver-state");
        initParamsElement.appendChild(driverStateElement);
        directionElement.appendChild(initParamsElement);
    }

    public void addDriverStateInfo(String sStateTag, String sState)
    {
        // Ignored outside a Begin and End pair. The tag and text are used as given.
        if ( driverStateElement == null )
        {
            return;
        }
        Element stateElement = doc.createElement(sStateTag);
        Text stateNode = doc.createTextNode(sState);
        stateElement.appendChild(stateNode);
        driverStateElement.appendChild(stateElement);
    }

    public void addDriverStateInfoEnd()
    {
        driverStateElement = null;
    }

    public String getPasswordElementValue()
    {
        String sPassword = null;
        // Searches the whole document, not just output, and uses the first password element found.
        NodeList elements = doc.getElementsByTagName("password");
        if ( elements == null )
        {
            return sPassword;
        }
        org.w3c.dom.Element element = (org.w3c.dom.Element) elements.item(0);
        Text text = getFirstChildText(element);
        // Returns null when getFirstChildText yields no text node for that element.
        if ( text == null )
        {
            return sPassword;
        }
        sPassword = text.getNodeValue();
        return sPassword;
    }

    public String getStatusMessage()
    {
        // Reads only statusElement, the newest status created here or the first one found by the
        // wrapping constructor.
        if ( statusElement == null )
        {
            return null;
        }
        Text text = getFirstChildText(statusElement);
        if ( text == null )
        {
            return null;
        }
        return text.getNodeValue();
    }

    public Vector getStatusMessages()
    {
        // Collects text from every status element in document order.
        NodeList elements = doc.getElementsByTagName("status");
        if ( elements == null )
        {
            return new Vector(0);
        }
        Vector messages = new Vector(elements.getLength());
        for (int e=0; e<elements.getLength(); e++)
        {
            org.w3c.dom.Element element = (org.w3c.dom.Element) elements.item(e);
            Text text = getFirstChildText(element);
            // Statuses whose getFirstChildText yields null are skipped, so the vector can be
            // shorter than the status count.
            if ( text != null )
            {
                messages.addElement(text.getNodeValue());
            }
        }
        return messages;
    }

    public NodeList getStatusElements()
    {
        // The NodeList from getElementsByTagName is live, so it also reflects statuses appended
        // after this call.
        return doc.getElementsByTagName("status");
    }

    public int getStatusLevelByEventID(String sEventID)
    {
        NodeList elements = doc.getElementsByTagName("status");
        // Starts at the OK index, which is returned only if the tag lookup yields no list.
        int iLevel = 4;
        String sFoundID = null;
        if ( elements != null )
        {
            int iLength = elements.getLength();
            // With exactly one status, a match returns its looked-up level and a mismatch returns
            // -1 directly.
            if ( 1 == iLength )
            {
                org.w3c.dom.Element element = (org.w3c.dom.Element) elements.item(0);
                sFoundID = element.getAttribute("event-id");
                if (0 == sFoundID.compareTo(sEventID))
                {
                    return lookupLevel(element.getAttribute("level"));
                }
                else
                {
                    return -1;
                }
            }
            boolean bFoundID = false;
            // The loop stops at the first match, so later statuses with the same id are ignored.
            // Ids e1 at level 2 and e1 at level 3, searched for e1, give 2.
            for (int iCnt=0;  (iCnt<iLength) && (false == bFoundID); iCnt++)
            {
                org.w3c.dom.Element element = (org.w3c.dom.Element) elements.item(iCnt);
                sFoundID = element.getAttribute("event-id");
                if ( 0 == sFoundID.compareTo(sEventID))
                {
                    iLevel = lookupLevel(element.getAttribute("level"));
                    bFoundID = true;
                }
            }
            // No match, including the case of zero status elements, yields -1.
            if ( false == bFoundID )
            {
                iLevel = -1;
            }
        }
        return iLevel;
    }


    /**
     * Scan the list of status messages and return the status message
     * with the highest severity.  This is done by returning the minimum index
     * as the index array is ordered from highest to lowest.
     * @return -1 for unknown, or otherwise an index into the sStatusLevel array.
     */
    public int getWorstStatusLevel()
    {
        NodeList elements = doc.getElementsByTagName("status");
        int worst = 4; // Initially the OK level
        if ( elements != null )
        {
            int length = elements.getLength();

            // If only one status element, then handle by exception.
            if (1 == length)
            {
                org.w3c.dom.Element element = (org.w3c.dom.Element) elements.item(0);
                // The single status's looked-up level is returned as is, which is -1 for an
                // unknown name.
                worst = lookupLevel(element.getAttribute("level"));
            }
            else
            {
                            // for each status element
                boolean allUnknown = true;
                // Unknown levels are skipped, and a known level replaces worst when it is not
                // greater. Levels 2, unknown, 3 give 2.
                for (int e=0; e<length; e++)
                {
                    org.w3c.dom.Element element = (org.w3c.dom.Element) elements.item(e);
                    int which = lookupLevel(element.getAttribute("level"));
                    if ( which == -1 ) continue;
            
                    if ( which <= worst )
                    {
                        allUnknown = false;
                        worst = which;
                    }
                }
                // With no status elements the loop never runs, so the result is -1 rather than 4.
                if (allUnknown) worst = -1;
            }
        }
        return worst;
    }


    /**
     * Scan the list of status messages that are not "succesfull" 
     * and return the status message level and text.
     * @return a vector with the status level map to an integer and a description.
     */
    public Vector getAllBadStatus()
    {
        NodeList elements = doc.getElementsByTagName("status");
        // Builds a flat vector rather than fixed-size records, so callers cannot index it by
        // stride.
        Vector v = new Vector();
        if ( elements != null )
        {
            int length = elements.getLength();
            
            // for each status element
            for (int e=0; e<length; e++)
            {
                org.w3c.dom.Element element = (org.w3c.dom.Element) elements.item(e);
        		String sLevel = element.getAttribute("level");
        		int intLevel = lookupLevel(sLevel);
        		Integer iLevel = new Integer(intLevel);       		
                
                // let's also get the description
                if (intLevel != 4)
                {
                	v.addElement(iLevel.toString());

                	NodeList statusElements;
                	org.w3c.dom.Element element2;
                	Text text;
                	statusElements = element.getElementsByTagName("description");
					element2 = (org.w3c.dom.Element) statusElements.item(0);
                	text = element2 == null ? null : CommonDocument.getFirstChildText(element2);
                	if ( null != text)
                	{
                		String description = text.getNodeValue(); 
                    	v.addElement(description);
                	}

                	// let's also get the object-dn, if exists
                	statusElements = doc.getElementsByTagName("object-dn");
					element2 = (org.w3c.dom.Element) statusElements.item(0);
                	text = element2 == null ? null : CommonDocument.getFirstChildText(element2);
                	if ( null != text)
                	{
                		String objectDN = text.getNodeValue(); 
                    	v.addElement(objectDN);
                	}
                }
            }
        }
        return v;
    }

    /**
     * Get the status message level for this doc
     * @return the status level, or -1 if unknown
     */
    public int getStatusLevel()
    {
        if ( statusElement == null )
        {
            return -1;
        }
        String someLevel = statusElement.getAttribute("level");
        if ( someLevel == null )
        {
            return -1;
        }
        // Names are compared ignoring case, and the matching position is mapped through the
        // inherited iStatusLevel table rather than returned directly.
        for (int l=0; l<sStatusLevel.length; l++)
        {
            String level = sStatusLevel[l];
            if ( level.equalsIgnoreCase(someLevel))
            {
                return iStatusLevel[l];
            }
        }
        return -1;
    }

    /**
     * Wraps an existing document and takes its first status element anywhere in the tree as
     * statusElement. With none, item(0) gives null and getStatusLevel returns -1.
     */
    public OutputDocument(Document someDoc)
    {
    	super();
        doc = someDoc;
        NodeList elements = doc.getElementsByTagName("status");
        if ( elements != null )
        {
            statusElement = (Element) elements.item(0);
        }
    }

    public boolean isEmpty()
    {
        // Delegates to the inherited static isEmpty check on the output element.
        return CommonDocument.isEmpty(directionElement);
    }

    public Element getOutputElement()
    {
    	// The output element that every builder method above appends to.
    	return directionElement;
    }
}
