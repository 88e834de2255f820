/*
 * Removes a named password from a directory object when a policy runs this action. The constructor
 * sorts the arguments by type into one string argument and one DN argument, rejecting any other
 * type and requiring both. apply evaluates them and resolves the DN to a local entry ID under the
 * tree name. It then has ConfigAbstraction drop the named password. Failures in that lookup or
 * removal are logged and stored in the error variable rather than thrown.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dhutil.DDSServ;
import com.novell.nds.dirxml.engine.ConfigAbstraction;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.VRDException;

import org.w3c.dom.Element;

class DoRemoveNamedPassword extends Action
{

	  private Arg[] args = null;
	  private Arg argDN = null;
	  private Arg argString = null;
	  
	  static String toMsg = messageSource.getMessageString("rct_noemailto"); 
	  static String srvrMsg = messageSource.getMessageString("rct_nosmtpsrvr"); 
	  
	  public static final String ERROR_VARIABLE = "error.do-remove-named-password";

	  public DoRemoveNamedPassword(DirXMLScriptProcessor policy, Element remPwdElement)
	    throws VRDException
	  {
	    super(policy, remPwdElement);
	    args = Arg.getArgs(policy, remPwdElement);
	    if ((args == null) || (args.length == 0)) {
	      throw new VRDException(Errors.E_MISSING_ELEMENT, this.location, "arg-string"); 
	    }
	    for (int i = 0; i < args.length; i++)
	    {
	      // Types 6 and 3 select the string and DN arguments. If a type repeats, the last argument
	      // of that type is kept.
	      switch (args[i].getType())
	      {
	      case 6: 
	        argString = args[i];
	        break;
	      case 3: 
	        argDN = args[i];
	        break;
	      default: 
	        throw new VRDException(Errors.E_ELEMENT_NOT_ALLOWED, args[i].location, args[i]
	          .getTypeElementName(), remPwdElement.getNodeName());
	      }
	    }
	    if (argString == null) {
	      throw new VRDException(Errors.E_MISSING_ELEMENT, this.location, "arg-string"); 
	    }
	    if (argDN == null) {
	      throw new VRDException(Errors.E_MISSING_ELEMENT, this.location, "arg-dn"); 
	    }
	  }

	  boolean apply(Element operation, RuleDynamicContext dynamicContext)
	    throws VRDException
	  {
	    String namedPwdName = null;
	    String objectDN = this.argDN.evaluate(operation, dynamicContext)
	      .toString();
	    // The string argument counts only when its name is "name" in any case; otherwise apply
	    // throws before any directory call.
	    if (this.argString.getName(dynamicContext).equalsIgnoreCase("name")) {
	      namedPwdName = this.argString.evaluate(operation, dynamicContext)
	        .toString();
	    }
	    if (namedPwdName == null) {
	      throw new VRDException(Errors.E_MISSING_ELEMENT, this.location, "name"); 
	    }
	    dynamicContext.localVariables
	      .remove("error.do-remove-named-password");
	    try
	    {
	      // The path is the tree name and the DN joined with backslashes. For example, tree T and
	      // DN x\y give \T\x\y.
	      long entryID = DDSServ
	        .getLocalEntryID("\\" + MiscDS.getTreeName() + "\\" +
	        objectDN);
	      ConfigAbstraction.removeNamedPassword(entryID, namedPwdName);
	    }
	    catch (Throwable t)
	    {
	      StatusLog.logError(9241, this.location, t.toString());
	      dynamicContext.localVariables.put("error.do-remove-named-password",
	        t.toString());
	    }
	    // Returns false on every path that reaches here.
	    return false;
	  }
	}
