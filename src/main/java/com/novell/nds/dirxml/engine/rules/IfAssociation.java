package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.Association;
import com.novell.nds.dirxml.engine.Entry;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class IfAssociation extends Condition  {

	/**
	 * @param _policy the invoking policy, for callbacks
	 * @param element the rule element
	 * @throws VRDException if the op or name attribute is not allowed
	 */
	public IfAssociation(DirXMLScriptProcessor _policy, Element element)
	throws VRDException {
		super(_policy, element);
		// Only these op values are accepted, and none may carry a name attribute; any other op
		// throws, citing the op attribute.
		switch (op) {
		case 0:
		case 1:
		case 5:
		case 9:
		case 10:
			if (name != null) {
				throw new VRDException(Errors.E_INVALID_ATTR_VALUE,
					RuleUtil.getNodeLocation(element), 
					element.getAttributeNS(null,"name"),"name",element.getNodeName());
			}
			break;
		default:
			throw new VRDException(Errors.E_INVALID_ATTR_VALUE,
				RuleUtil.getNodeLocation(element), 
				element.getAttributeNS(null,"op"),"op",element.getNodeName());
		}
	}
	
	
	/**
	 * Retrieve values of the variable associated with this condition
	 * @param operation - the XDS element in layer
	 * @param rctx - rule context object
	 * @return object array of values or null if none found
	 * @throws VRDException if VRDException is thrown from child object
	 */
	Object[] getPrimaryValues(Element operation, RuleDynamicContext rctx) 
	throws VRDException {

		// This path applies only to op 0 with a context when the op comes from the directory. If
		// there is no source entry it falls to the final null.
		if (staticContext.fromNDS && op == 0 && rctx.context != null) {

			Entry entry = XdsUtil.getSrcEntry(operation);

			if (entry != null) {
				// collect the associations stored on the source entry
				Element dummyNode = operation.getOwnerDocument().createElementNS(null, "dummy");

				try {
					if (Association.getAssociationElements(rctx.context, staticContext.driverDN,
							entry, dummyNode)) {
						for (Node node = dummyNode.getFirstChild(); node != null; node = node.getNextSibling()) {
							String val = XdsUtil.getChildText(node);

							if (val.length() == 0)
								continue;

							// The first non-empty association stored for this driver on the source
							// entry is returned.
							return new Object[] {
								XdsUtil.getChildText(node)
							};
						}

						return null;
					}

					return null;
				}
				catch (VRDException vre) {
					// fall back to the association on the operation
					String association = XdsUtil.getAssociationValue(operation);

					if (association.length() != 0)
						return new Object[] {
							association
						};

					return null;
				}
			}
		}
		else {
			String association = XdsUtil.getAssociationValue(operation);

			if (association.length() == 0)
				return null;

			if (op != 0)
				return new Object[] {
					association
				};

			// With a context, op 0 resolves the association to an entry rather than returning the
			// string itself.
			if (rctx.context != null)
				return Association.lookupEntry(rctx.context, staticContext.driverDN, association);

			// fall back to the association on the instance

			Element sourceInstance;

	        // Without a context, the association is read from the instance on the other side, or
	        // from the source when the op came from the directory.
	        if (!staticContext.fromNDS)
	        	sourceInstance = RuleUtil.getDestInstance(operation,
					"DirXML-Associations", staticContext, rctx, policy);
	    	else
	        	sourceInstance = RuleUtil.getSrcInstance(operation,
					"DirXML-Associations", staticContext, rctx, policy);

	    	if (sourceInstance != null) {
	    		association = XdsUtil.getAssociationValue(sourceInstance);

				if (association.length() != 0)
					return new Object[] {
						association
					};
	    	}
		}

		return null;
	}
}
