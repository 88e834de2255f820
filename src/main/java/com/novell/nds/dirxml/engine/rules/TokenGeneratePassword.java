/*
 * Generates a random password from the password policy named by the token's policy-dn attribute.
 * The constructor keeps the token element's base URL and the policy DN, which may contain
 * variables. expand resolves the DN against that URL and converts it to a local entry ID. It then
 * gets the password from SPMAgent through an init, generate and cleanup handle sequence. When
 * DirXML reports it is running externally, the expanded DN string itself is returned. Any failure
 * surfaces as a VRDException with E_CANT_GENERATE_PASSWORD.
 */
package com.novell.nds.dirxml.engine.rules;

import com.novell.nds.dhutil.DDSServ;
import com.novell.nds.dhutil.DSErr;
import com.novell.nds.dhutil.SPMAgent;
import com.novell.nds.dirxml.engine.DirXML;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.VRDException;
import com.novell.nds.dirxml.engine.url.NDSURLConnection;

import java.net.MalformedURLException;
import java.net.URL;

import org.w3c.dom.Element;

class TokenGeneratePassword extends Token
{
   public TokenGeneratePassword(
      DirXMLScriptProcessor policy,
      Element tokenElement,
      boolean nodesetContext)
      throws VRDException
   {
      super(policy, tokenElement, nodesetContext);

      // Kept so that a relative policy-dn can be resolved when the token is expanded.
      baseURL = RuleUtil.getNodeURL(tokenElement);
      policyDN = new VarString(
         staticContext, RuleUtil.getAttrString(tokenElement, "policy-dn", null));
   }


   Object expand(Element operation, RuleDynamicContext dynamicContext)
      throws VRDException
   {
      String policyDNString = policyDN.expand(dynamicContext);
      if (DirXML.isExternal()) {
         // If we're starting outside the engine, go with the value we've
         // been given.
         return policyDNString;
      }
      try {
         URL policyURL = RuleUtil.resolveRelativeDNToURL(baseURL, policyDNString);
         // The resolved URL is turned back into a DN string because DDSServ looks entries up by
         // DN.
         policyDNString = NDSURLConnection.getDNFromURL(policyURL);
      } catch (MalformedURLException murle) {
         throw new VRDException(
            Errors.E_CANT_GENERATE_PASSWORD, location, murle.toString());
      }
      /*
       * Convert the policy DN to its local entry ID for SPM.
       */
      try {
         long policyID = DDSServ.getLocalEntryID(policyDNString);
         long handle = SPMAgent.nspmRandomPasswordInit(policyID);
         try {
            return new String(SPMAgent.nspmRandomPasswordGenerate(handle));
         } finally {
            // Cleanup runs in finally, so the handle from nspmRandomPasswordInit is released even
            // when generation throws.
            SPMAgent.nspmRandomPasswordCleanup(handle);
         }
      } catch (DSErr dsErr) {
         int err = dsErr.getCode();
         // The message holds the numeric DS error code followed by the name SPMAgent gives it.
         throw new VRDException(
            Errors.E_CANT_GENERATE_PASSWORD, location,
            ""+err + " " + SPMAgent.getErrorName(err));
      }
   }


   private VarString policyDN = null;
   private URL baseURL = null;
}
