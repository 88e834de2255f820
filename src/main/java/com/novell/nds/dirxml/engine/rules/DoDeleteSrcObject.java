/*
 * Behaves like its superclass, whose apply checks for this type to target src-dn and mark the
 * delete direct src.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;

import org.w3c.dom.Element;

/**
	A do-delete-src-object action.
*/
class DoDeleteSrcObject extends DoDeleteDestObject  {
	//
	// Construction
	//

	public DoDeleteSrcObject(DirXMLScriptProcessor policy,
			Element actionElement) throws VRDException {
		super(policy, actionElement);
	}
}
