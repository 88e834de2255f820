/*
 * Copies every child of the operation whose attr-name matches an expanded source name, renames
 * each copy to an expanded destination name, and adds the copies back to the same operation. The
 * constructor reads both names as VarString templates once. apply expands them against the dynamic
 * context at run time, clones and renames the matches, and then re-marks entitlements across the
 * whole operation.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.XdsUtil;
import com.novell.xml.dom.DOMUtil;

import org.w3c.dom.Element;

/**
	A do-clone-op-attr action.
*/
class DoCloneOpAttr extends Action {
	//
	// Instance data
	//

	private VarString srcName;
	private VarString destName;

	//
	// Construction
	//

	public DoCloneOpAttr(DirXMLScriptProcessor policy, Element actionElement)
			throws VRDException {
		super(policy, actionElement);

		// Both names are kept unexpanded here because apply expands them per call against its
		// dynamic context.
		srcName = new VarString(staticContext,
				RuleUtil.getAttrString(actionElement, "src-name", null));
		destName = new VarString(staticContext,
				RuleUtil.getAttrString(actionElement, "dest-name", null));
	}

	//
	// Action method implementations
	//

	/**
		Apply the action.
	*/
	boolean apply(Element operation, RuleDynamicContext dynamicContext)
			throws VRDException {
		boolean retVal = false;

		String srcNameString = srcName.expand(dynamicContext);
		String destNameString = destName.expand(dynamicContext);

		// Clone all of the op-attr elements with the named source.
		Element opAttrs[] = XdsUtil
				.getChildElementsByTagNameWithAttrValueIgnoreCaseNS(operation,
						"*", "*", null, "attr-name", srcNameString);
		// When no child matches, the loop does nothing, but entitlements are still re-marked
		// below.
		for (int i = 0; i < opAttrs.length; i += 1) {
			// The deep clone keeps the value children and other attributes, so only attr-name
			// differs from the source.
			Element clonedOpAttr = (Element) opAttrs[i].cloneNode(true);
			clonedOpAttr.setAttributeNS(null, "attr-name", destNameString);
			RuleUtil.addAttr(operation, clonedOpAttr);
			// Namespace declarations are added only after the copy has been handed to the
			// operation.
			DOMUtil.addNamespaceDecls(clonedOpAttr);
		}
		RuleUtil.markOperationEntitlements(dynamicContext, operation);

		// retVal is never changed, so apply always returns false.
		return retVal;
	}
}
