/*
 * Fetches one resource from a REST service, edits its JSON according to named policy arguments,
 * and sends the edited object back. The constructor reads the connection attributes and the
 * argument list from the action element, and it requires at least two arguments of type 13. On
 * each operation, apply expands those values, builds a RESTClient, requests the resource by DN,
 * applies each argument from index 2 onward to the returned JSON, and calls modifyResource only if
 * some argument changed it. The outcome goes to the status log and to a success or error local
 * variable, the connection is closed in finally, and apply returns false on every path.
 */
package com.novell.nds.dirxml.engine.rules;

import com.norberen.idm.rest.RESTClient;
import com.norberen.idm.rest.UserAppRestException;
import com.novell.nds.dirxml.engine.EngineTrace;
import com.novell.nds.dirxml.engine.Errors;
import com.novell.nds.dirxml.engine.NdsDtd;
import com.novell.nds.dirxml.engine.StatusLog;
import com.novell.nds.dirxml.engine.VRDException;

import java.util.Locale;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.w3c.dom.Element;

class DoModifyResource extends Action
{

    /**
     * Index 0 holds the user password and index 1 the OSP client password; every later argument is
     * a name/value pair that apply maps onto a resource field.
     */
    protected Arg[] args = null;
    protected VarString url = null;
    protected VarString user = null;
    protected VarString resourceDN = null;
    protected VarString ospClientID = null;
    protected VarString actionType = null;
    /**
     * Assigned anew on each apply call and closed in that call's finally block, so it is not meant
     * to outlive a single operation.
     */
    protected RESTClient resourceRestClient = null;
    /**
     * Read from the "time-out" attribute, which defaults to 0 when absent.
     */
    protected int timeout = 0;

    public static final String ERROR_VARIABLE = "error.do-modify-resource";
    public static final String SUCCESS_VARIABLE = "success.do-modify-resource";
    public static final String CATEGORY_KEY = "category-key";
    public static final String OWNER = "owner";
    public static final String GRANT_APPROVER = "grant-approver";
    public static final String GRANT_QUORUM = "grant-quorum";
    public static final String REVOKE_APPROVER = "revoke-approver";
    public static final String REVOKE_QUORUM = "revoke-quorum";
    public static final String LOCALE = "locale";
    public static final String ACTION = "action";
    public static final String REQUEST_DEF = "request-def";
    public static final String REVOKE_REQUEST_DEF = "revoke-request-def";
    public static final String APPROVAL_REQUIRED = "approval-required";
    public static final String REVOKE_REQUIRED = "revoke-required";

    /**
     * Message key that is formatted with the resource DN when the action succeeds.
     */
    protected String successMessage = "rct_req_rsrc_m";
    /**
     * Passed to StatusLog.logError together with the location, the resource DN and the exception
     * text.
     */
    protected int errorCode = 9243;
    protected String errorVariable = ERROR_VARIABLE;
    protected String successVariable = SUCCESS_VARIABLE;


    public DoModifyResource(DirXMLScriptProcessor policy, Element actionElement)
      throws VRDException
    {
      super(policy, actionElement);
            
      // Null when the "id" attribute is absent; the VarString is then built from null.
      String userId = RuleUtil.getAttrString(actionElement, "id", null);

      url = new VarString(staticContext, RuleUtil.getAttrString(actionElement,"url", null)); //$NON-NLS-1$
      user = new VarString(staticContext, userId);
      resourceDN = new VarString(staticContext, RuleUtil.getAttrString(actionElement,"dn", null)); //$NON-NLS-1$
      ospClientID = new VarString(staticContext, RuleUtil.getAttrString(actionElement,"osp-clientid", null)); //$NON-NLS-1$
      // Defaults to "add". Any other expanded value makes the list branches below remove matching
      // entries instead of appending.
      actionType = new VarString(staticContext, RuleUtil.getAttrString(actionElement, "action", "add")); //$NON-NLS-1$
      timeout = RuleUtil.getAttrInt(actionElement, "time-out", 0);  //$NON-NLS-1$
      args = Arg.getArgs(policy, actionElement);
      
      /* check for error */
      if (args == null ||  args.length  < 2 ||      //check if password and client password
          args[0].getType() != 13 ||                 //are there and are string
          args[1].getType() != 13   )
        {
          // Raised when there are fewer than two arguments or either of the first two is not type
          // 13, so apply can index args[0] and args[1] without checks.
          throw new VRDException(Errors.E_MISSING_ELEMENT, location, "arg-password"); //$NON-NLS-1$
        }
      
    }
    
    
    @Override
    boolean  apply(Element operation, RuleDynamicContext dynamicContext)  throws VRDException
    {
      // Clears an error left by an earlier run so a stale failure is not reported for this
      // operation; the success variable is not cleared here.
      dynamicContext.localVariables.remove(ERROR_VARIABLE);

      //common attributes
      String urlString = url.expand(dynamicContext);
      String userString = user.expand(dynamicContext);
      String resourceDNString = resourceDN.expand(dynamicContext);
      // Both passwords are evaluated against the current operation on every call rather than being
      // fixed when the action is built.
      String password = args[0].evaluate(operation, dynamicContext).toString();      
      String ospClientPassword = args[1].evaluate(operation, dynamicContext).toString();           
      String ospClientIDString = ospClientID.expand(dynamicContext);
      String actionTypeString = actionType.expand(dynamicContext);
      
      // Set by any branch that recognises an argument; it decides whether modifyResource is called
      // at all.
      boolean updateResource = false;
      String locale = null;
         
      try
      {
        //create the RestClient

    	resourceRestClient = new RESTClient(urlString, userString, password, Locale.getDefault().toString(),
                                        EngineTrace.staticTracer, null, ospClientIDString, ospClientPassword);
        // Builds the request body {"resources":[{"id":<dn>}]}, naming the single resource to read.
        JSONObject resObj = new JSONObject();
        resObj.put("id", resourceDNString);
        JSONArray resArray = new JSONArray();
        resArray.put(resObj);
        JSONObject bodyObj = new JSONObject();
        bodyObj.put("resources", resArray);
        
        /* get the resource to be modified */
        JSONObject returnedObj = resourceRestClient.getResource(bodyObj);

        //check if there are errors in the request
        if(returnedObj.has("Fault"))
        {
          // A Fault that has a Reason is thrown with its Text and caught by the outer handler. A
          // Fault without a Reason falls through to reading "resources".
          JSONObject faultObj = returnedObj.getJSONObject("Fault");
          if(faultObj.has("Reason"))
          {
            String reasonText = faultObj.getJSONObject("Reason").getString("Text");
            throw new UserAppRestException(reasonText);
          }
        }
        // A response without "resources", or with an empty array, throws here, and the outer catch
        // reports it as an error.
        JSONArray retResArray = (JSONArray)returnedObj.get("resources");
        // Only the first returned resource is edited and sent back.
        JSONObject resJsonObj = (JSONObject)retResArray.get(0);    //only one object.

        /* Set the attributes as given by the user policy */
        try {
          // Starts at 2 because the first two arguments are the passwords.
          for (int i=2; i<this.args.length; i++)
          {
            String   name = this.args[i].getName(dynamicContext);
            String  value = this.args[i].evaluate(operation, dynamicContext).toString();
            
            // Null or empty values are skipped, except for revoke-approver, where an empty value
            // is meaningful. The name is matched ignoring case here, but the branches below use
            // exact matches.
            if ((( null != value && !value.isEmpty()) || name.equalsIgnoreCase(REVOKE_APPROVER)))
            {
              // Sets the top-level description and overwrites each localized description that is
              // non-empty; empty localized entries stay empty. An entry without "desc" makes
              // getString throw.
              if (name.equals("description"))
              {
                resJsonObj.put("description", value);
                if (resJsonObj.has("localizedDescriptions"))
                {
                  JSONArray locDescArray = null;
                  locDescArray = (JSONArray) resJsonObj.get("localizedDescriptions");                  

                  for (int j = 0; j < locDescArray.length(); j++)
                  {
                    JSONObject locDesc = (JSONObject)locDescArray.get(j);
                    if(!locDesc.getString("desc").isEmpty())
                      locDesc.put("desc", value);
                  }
                }
                updateResource = true;
              }
              else if (name.equals("display-name"))
              {
                // Only localized names are changed; there is no top-level name field. The flag is
                // set even when "localizedNames" is absent and nothing was edited.
                if (resJsonObj.has("localizedNames"))
                {
                  JSONArray locNameArray = null;
                  locNameArray = (JSONArray) resJsonObj.get("localizedNames");                  

                  for (int j = 0; j < locNameArray.length(); j++)
                  {
                    JSONObject locName = (JSONObject)locNameArray.get(j);
                    if(!locName.getString("name").isEmpty())
                      locName.put("name", value);
                  }
                }
                updateResource = true;
              }
              else if (name.equals(APPROVAL_REQUIRED))
              {
                // Stored as the argument's string value, whereas the grant-approver branch stores
                // the boolean true in the same field.
                resJsonObj.put("approvalRequired", value);
                updateResource = true;
              }
              else if (name.equals(REVOKE_REQUIRED))
              {
                resJsonObj.put("revokeRequired", value);
                updateResource = true;
              }
              else if (name.equals(REQUEST_DEF)) 
              {
                resJsonObj.put("requestDef", value);
                updateResource = true;
              }
              else if (name.equals(REVOKE_REQUEST_DEF)) 
              {
                resJsonObj.put("revokeRequestDef", value);
                updateResource = true;
              }
              else if (name.equals(CATEGORY_KEY))
              {
                // A missing array is replaced by a new one, so categoryKeyArray is never null and
                // every non-"add" action takes the removal path.
                JSONArray categoryKeyArray = null;
                if (resJsonObj.has("categories")){
                  categoryKeyArray = (JSONArray) resJsonObj.get("categories");
                }
                else
                {
                  categoryKeyArray = new JSONArray();
                }
                if(actionTypeString.equalsIgnoreCase("add"))
                {
                  // Appends without checking for an existing entry, so adding the same key twice
                  // yields two entries.
                  JSONObject category = new JSONObject();
                  category.put("id",value);
                  categoryKeyArray.put(category);
                  resJsonObj.put("categories", categoryKeyArray);

                  updateResource = true;

                }else if(categoryKeyArray != null){
                  // Rebuilds the list without entries whose id equals the value ignoring case. For
                  // example, [{"id":"A"},{"id":"b"}] with value "B" and action "remove" becomes
                  // [{"id":"A"}].
                  JSONArray newcategoryKeyArray = new JSONArray();
                  for(int k=0; k < categoryKeyArray.length(); k++)
                  {
                    JSONObject categoryKey = (JSONObject)categoryKeyArray.get(k);
                    if(!((String)categoryKey.get("id")).equalsIgnoreCase(value)
                       )
                    {
                      newcategoryKeyArray.put(categoryKey);
                    }
                  }
                  resJsonObj.put("categories", newcategoryKeyArray);
                  updateResource = true;
                }
              }
              else if (name.equals(OWNER))
              {
                // Same add/remove scheme as categories, applied to the "owners" array.
                JSONArray ownerArray = null;
                if (resJsonObj.has("owners")){
                  ownerArray = (JSONArray) resJsonObj.get("owners");

                }
                else
                {
                  ownerArray = new JSONArray();
                }
                if(actionTypeString.equalsIgnoreCase("add"))
                {
                  JSONObject owner = new JSONObject();
                  owner.put("id",value);
                  ownerArray.put(owner);
                  resJsonObj.put("owners", ownerArray);
                  updateResource = true;
                }else if(ownerArray != null){
                  JSONArray newOwnerArray = new JSONArray();
                  for(int k=0; k < ownerArray.length(); k++)
                  {
                    JSONObject owner = (JSONObject)ownerArray.get(k);
                    if(!((String)owner.get("id")).equalsIgnoreCase(value))
                    {
                      newOwnerArray.put(owner);
                    }
                  }
                  resJsonObj.put("owners", newOwnerArray);
                  updateResource = true; 
                }
              }
              else if (name.equals(GRANT_APPROVER))
              {
                JSONArray approverArray = null;
                if (resJsonObj.has("approvers"))
                {
                  approverArray = (JSONArray) resJsonObj.get("approvers");
                }
                else
                {
                  approverArray = new JSONArray();
                }

                if(actionTypeString.equalsIgnoreCase("add"))
                {
                  JSONObject approver = new JSONObject();
                  approver.put("id",value);
                  // The sequence is the current count plus one, so with two approvers present the
                  // new one gets 3. Removal does not renumber, which can leave gaps.
                  approver.put("sequence", approverArray.length() + 1);
                  approverArray.put(approver);
                  resJsonObj.put("approvers", approverArray);
                  // Adding a grant approver also switches approval on and marks it standard.
                  resJsonObj.put("approvalRequired", true);
                  resJsonObj.put("approvalIsStandard", true);

                  updateResource = true;
                }
                else if(approverArray != null)
                {
                  // Keeps every approver whose id differs from the value ignoring case. The
                  // approval flags are left as they were, even if the list becomes empty.
                  JSONArray newApproverArray = new JSONArray();
                  for(int k=0; k < approverArray.length(); k++)
                  {
                    JSONObject approver = (JSONObject)approverArray.get(k);
                    if(!((String)approver.get("id")).equalsIgnoreCase(value))
                    {
                      newApproverArray.put(approver);
                    }
                  }
                  resJsonObj.put("approvers", newApproverArray);
                  updateResource = true; 
                }
              }
              else if (name.equals(REVOKE_APPROVER)) // an empty value copies the grant approvers and quorum to revoke
              {
                // The grant approvers array is stored as the same object, not a copy. A grant
                // approver added by a later argument in this call goes into that shared array, so
                // it also shows up under revokeApprovers. An absent "approvers" or "quorum" is
                // skipped.
                if ( value != null && value.length() == 0) 
                {
                  // opt returns null rather than throwing when the key is missing, which is what
                  // allows the absent case to be skipped.
                  Object approverArray = resJsonObj.opt("approvers");  // Get grant approver
                  if ( approverArray != null) 
                  {
                    resJsonObj.put("revokeApprovers", approverArray);  // revoke default set approver and quorum
                    resJsonObj.put("revokeRequired", true);
                    resJsonObj.put("revokeApprovalIsStandard", true);
                    updateResource = true;
                  }
                  // Cast to String, so a non-string quorum raises ClassCastException, which the
                  // outer catch reports as an error.
                  String grantQuorum = (String)resJsonObj.opt("quorum");  // grant quorum 
                  if ( grantQuorum != null) 
                  {
                    resJsonObj.put("revokeQuorum", grantQuorum);  // revoke default set approver and quorum
                    updateResource = true;
                  }
                }
                else  
                {
                  // A non-empty value edits "revokeApprovers" the same way the grant branch edits
                  // "approvers", with its own sequence numbering.
                  JSONArray approverArray = null;
                  if (resJsonObj.has("revokeApprovers"))
                  {
                    approverArray = (JSONArray) resJsonObj.get("revokeApprovers");
                  }
                  else
                  {
                    approverArray = new JSONArray();
                  }
  
                  if(actionTypeString.equalsIgnoreCase("add"))
                  {
                    JSONObject approver = new JSONObject();
                    approver.put("id",value);
                    approver.put("sequence", approverArray.length() + 1);
                    approverArray.put(approver);
                    resJsonObj.put("revokeApprovers", approverArray);
                    // Adding a revoke approver switches revoke approval on and marks it standard.
                    resJsonObj.put("revokeRequired", true);
                    resJsonObj.put("revokeApprovalIsStandard", true);
  
                    updateResource = true;
                  }
                  else if(approverArray != null)
                  {
                    // Removes revoke approvers whose id equals the value ignoring case; the revoke
                    // flags are not reset.
                    JSONArray newApproverArray = new JSONArray();
                    for(int k=0; k < approverArray.length(); k++)
                    {
                      JSONObject approver = (JSONObject)approverArray.get(k);
                      if(!((String)approver.get("id")).equalsIgnoreCase(value))
                      {
                        newApproverArray.put(approver);
                      }
                    }
                    resJsonObj.put("revokeApprovers", newApproverArray);
                    updateResource = true; 
                  }
                }
              }
              else if (name.equals(GRANT_QUORUM))
              {
                // The quorum is stored as the argument's string, which is also what the
                // revoke-approver copy path casts it back to.
                resJsonObj.put("quorum", value);
                updateResource = true;
              }
              else if (name.equals(REVOKE_QUORUM)) // revoke
              {
                resJsonObj.put("revokeQuorum", value);
                updateResource = true;
              }
              else if (name.equals("locale"))
              {
                // Because this sets the flag, a locale argument by itself is enough to trigger a
                // modify call.
                locale = value;
                updateResource = true;  
              }
            }
          }
        } catch (JSONException e) {
          // JSON errors stop applying further arguments and are reported as an error; no modify is sent
          throw e;
        }
        
        if(updateResource)
        {
          // Sends the whole edited resource object back, not just the changed fields.
          resourceRestClient.modifyResource(resJsonObj);
        }
        
        // Logged whenever no exception occurred, including when nothing matched and no modify
        // request was sent.
        StatusLog.log(NdsDtd.createStatusDocument(0, null,
            messageSource.getMessage(successMessage, new Object[]{resourceDNString})));
        
        // The success variable holds the resource DN, which lets later policy steps tell which
        // resource was handled.
        dynamicContext.localVariables.put(successVariable, resourceDNString);
        
        }
        catch (Exception e)
        {
          //log error and exit with false
          StatusLog.logError(errorCode, new Object[]{location, resourceDNString, e.toString()});
          // Every failure, from client creation through the modify call, ends here with the
          // exception text stored, and apply returns false.
          dynamicContext.localVariables.put(errorVariable,e.toString());
          return false;
        } finally {
            if (resourceRestClient != null)
            {
              // Closes the client on both success and failure; it is null only if no call on this
              // instance has ever created one.
              resourceRestClient.closeRestConnection();
            }
        }
        
        //exit with false always.
        return false;
    }
}
