/*
 * Source-object rename action that keeps all of DoRenameDestObject's parsing and apply behaviour
 * unchanged.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dirxml.engine.VRDException;

import org.w3c.dom.Element;

class DoRenameSrcObject extends DoRenameDestObject
{

	public DoRenameSrcObject(
		DirXMLScriptProcessor policy,
		Element actionElement) throws VRDException
	{

		super(policy, actionElement);
	}

}
