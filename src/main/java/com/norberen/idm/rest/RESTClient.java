/*
 * Wraps calls to a catalog service for roles and resources. Each method sends the caller's JSON
 * body through one shared RESTConnection to a fixed path, then reads the reply body as a
 * JSONObject. Create and modify calls return the reply's id or throw with a Fault reason text.
 * Delete calls read a success string. Mapping calls return the succeeded part or throw with a
 * failed reason, and lookups return the body unchanged. The connection is built and gets its first
 * token in the constructor, and closeRestConnection revokes its refresh token; HTTP status codes
 * are never read here, only bodies.
 */
package com.norberen.idm.rest;

import com.novell.nds.dirxml.engine.EngineTrace;
import com.sun.jersey.api.client.ClientResponse;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

/**
 * Thin wrapper over RESTConnection for catalog calls; every failure reaches the caller as
 * UserAppRestException.
 */
public class RESTClient {
    
    /**
     * Set once in the constructor; a failure in either step there throws out of the constructor,
     * so any RESTClient a caller holds has a connection.
     */
    protected RESTConnection restConn = null;
    
    /**
     * init() runs here, so the first OAuth token request happens during construction; any error
     * from it is wrapped.
     */
    public RESTClient(String uri,String user,String pwd, String locale, EngineTrace tracer, String oAuthURI, String ssoClient, String ssoClientPassword) throws UserAppRestException {
        try {
            restConn = new RESTConnection(uri,user,pwd,tracer,oAuthURI,ssoClient,ssoClientPassword);
            // init encodes the client credentials as a Basic header, builds the catalog and OAuth
            // clients, then asks for a password grant; a grant answered with a status other than
            // 200 or 201 throws RESTException.
            restConn.init();
        } catch(Exception e) {
            // Any exception from building or initialising the connection is passed to a
            // UserAppRestException, including a RESTException from the token grant.
            throw new UserAppRestException(e);
        }
    }

    /**
     * Revokes the refresh token; after this the connection returns false from every token fetch.
     */
    public void closeRestConnection() {
     // Revoke errors are caught and traced inside the connection, so they are not reported through
     // this call.
     restConn.close();
    }

    /**
     * Returns the new id as text, whether the service sends it as a string or a number.
     */
    public String createResource(JSONObject jsonObj) throws UserAppRestException {
        try {
            // Sent with whatever Authorization value the connection currently holds.
            ClientResponse response = restConn.post("/rest/catalog/resources", jsonObj);
            // The body is parsed whatever the status; a reply that is not a JSON object throws
            // here and ends in the catch below.
            JSONObject returnedValue = response.getEntity(JSONObject.class);
            if (returnedValue.has("id")) {
                // get returns the raw value, so toString turns a numeric id such as 42 into "42"
                // and leaves a string id as it is.
                return returnedValue.get("id").toString();
            } else if (returnedValue.has("Fault")) {
                JSONObject faultObj = returnedValue.getJSONObject("Fault");
                if (faultObj.has("Reason")) {
                    // A Fault whose Reason lacks Text throws a JSONException here. Example:
                    // {"Fault":{"Reason":{"Text":"Duplicate"}}} throws with the text "Duplicate".
                    String reasonText = faultObj.getJSONObject("Reason").getString("Text");
                    throw new UserAppRestException(reasonText);
                }
            }
            // Reached when the body has neither id nor Fault, or has a Fault without Reason.
            throw new UserAppRestException("Resource creation failed");
        } catch(Exception e) {
            // This also catches the exceptions thrown just above, so a Fault reason reaches the
            // caller inside a new UserAppRestException rather than as thrown; the mapping methods
            // below rethrow theirs unchanged.
            throw new UserAppRestException(e);
        }
    }
    /**
     * Same response handling as createResource, sent as PUT.
     */
    public String modifyResource(JSONObject jsonObj) throws UserAppRestException {
        try {
            ClientResponse response = restConn.put("/rest/catalog/resources/resource", jsonObj);
            JSONObject returnedValue = response.getEntity(JSONObject.class);
            if (returnedValue.has("id")) {
                return returnedValue.get("id").toString();
            } else if (returnedValue.has("Fault")) {
                JSONObject faultObj = returnedValue.getJSONObject("Fault");
                if (faultObj.has("Reason")) {
                    String reasonText = faultObj.getJSONObject("Reason").getString("Text");
                    throw new UserAppRestException(reasonText);
                }
            }
            // Reached when the body has neither id nor Fault, or has a Fault without Reason.
            throw new UserAppRestException("Resource modification failed");
        } catch(Exception e) {
            // As in createResource, the Fault and no-id exceptions above are caught here and
            // passed to a new UserAppRestException.
            throw new UserAppRestException(e);
        }
    }

    /**
     * Returns the raw response body; Fault objects are not inspected here.
     */
    public JSONObject getEntitlement(JSONObject jsonObj) throws UserAppRestException {
        try {
            ClientResponse response = restConn.post("/rest/catalog/drivers/driver", jsonObj);
            // Returned as parsed, so a Fault body comes back to the caller as an ordinary result.
            return response.getEntity(JSONObject.class);
        } catch(Exception e) {
            throw new UserAppRestException(e);
        }
    }

    /**
     * Sends the query body as a POST and returns the parsed reply unchanged, including any Fault
     * object.
     */
    public JSONObject getResource(JSONObject jsonObj) throws UserAppRestException {
        try {
            ClientResponse response = restConn.post("/rest/catalog/resources/resourceV2", jsonObj);
            return response.getEntity(JSONObject.class);
        } catch(Exception e) {
            throw new UserAppRestException(e);
        }
    }

    /**
     * Same as getResource, against the role lookup path.
     */
    public JSONObject getRole(JSONObject jsonObj) throws UserAppRestException {
        try {
            ClientResponse response = restConn.post("/rest/catalog/roles/roleV2", jsonObj);
            return response.getEntity(JSONObject.class);
        } catch(Exception e) {
            throw new UserAppRestException(e);
        }
    }

    /**
     * "success" must be present and a string; anything else fails here and is wrapped. Only
     * "true", in any case, yields true.
     */
    public boolean deleteResource(JSONObject jsonObj) throws UserAppRestException {
        try {
            ClientResponse response = restConn.delete("/rest/catalog/resources/resource",jsonObj);
            // A body that is not JSON, such as an error page, fails here and is wrapped below.
            JSONObject returnJson = response.getEntity(JSONObject.class);
            return Boolean.parseBoolean((String)returnJson.get("success"));
        } catch(Exception e) {
            throw new UserAppRestException(e);
        }
    }

    /**
     * Same id-or-Fault handling as createResource.
     */
    public String modifyRole(JSONObject jsonObj) throws UserAppRestException {
        try {
            ClientResponse response = restConn.put("/rest/catalog/roles/role", jsonObj);
            JSONObject returnedValue = response.getEntity(JSONObject.class);
            if (returnedValue.has("id")) {
                return returnedValue.get("id").toString();
            } else if (returnedValue.has("Fault")) {
                JSONObject faultObj = returnedValue.getJSONObject("Fault");
                if (faultObj.has("Reason")) {
                    String reasonText = faultObj.getJSONObject("Reason").getString("Text");
                    throw new UserAppRestException(reasonText);
                }
            }
            // Reached when the body has neither id nor Fault, or the Fault has no Reason; caught
            // again below like the other exceptions in this block.
            throw new UserAppRestException("Role modification failed");
        } catch(Exception e) {
            throw new UserAppRestException(e);
        }
    }

    /**
     * Same success-string contract as deleteResource, sent to the role path.
     */
    public boolean deleteRole(JSONObject jsonObj) throws UserAppRestException {
        try {
            ClientResponse response = restConn.delete("/rest/catalog/roles/role",jsonObj);
            JSONObject returnJson = response.getEntity(JSONObject.class);
            return Boolean.parseBoolean((String)returnJson.get("success"));
        } catch(Exception e) {
            throw new UserAppRestException(e);
        }
    }

    /**
     * Returns "succeeded" as either a JSONArray or a JSONObject, so callers must check the type.
     * "succeeded" wins when both keys are set. Returns null when neither is set or the failure has
     * no reason.
     */
    public Object addResourcesofRole(JSONObject jsonObj) throws UserAppRestException {
        try {
            ClientResponse response = restConn.post("/rest/catalog/roles/mappedResources",jsonObj);
            JSONObject returnedValue = response.getEntity(JSONObject.class);
            // isNull is true for an absent key and for a JSON null, so a null "succeeded" falls
            // through to "failed".
            if (!returnedValue.isNull("succeeded")) {
                Object item = returnedValue.get("succeeded");
                if (item instanceof JSONArray) {
                    // Example: {"succeeded":[{...},{...}]} returns the two-element array as an
                    // Object.
                    return (JSONArray)item;
                } else {
                    return (JSONObject)item;
                }
            } else if (!returnedValue.isNull("failed")) {
                Object item = returnedValue.get("failed");
                if (item instanceof JSONArray) {
                    // An empty failed array makes getJSONObject(0) throw a JSONException, which is
                    // wrapped below.
                    JSONArray resourceArray = (JSONArray)item;
                    // Only the first failed entry's reason is reported.
                    JSONObject failedObj = resourceArray.getJSONObject(0);
                    if (failedObj.has("reason")) {
                        String reasonText = failedObj.getString("reason");
                        throw new UserAppRestException(reasonText);
                    }
                } else {
                    // Reached for any value that is not an array; a string or number here throws a
                    // JSONException, which is wrapped below.
                    JSONObject failedObj = returnedValue.getJSONObject("failed");
                    if (failedObj.has("reason")) {
                        String reasonText = failedObj.getString("reason");
                        throw new UserAppRestException(reasonText);
                    }
                }
            }
            // Also reached when the failed entry has no reason key.
            return null;
        } catch(UserAppRestException e) {
            // Rethrown as is so the exception built from the reason text is not wrapped a second
            // time by the general catch.
            throw e;
        } catch(Exception e) {
            throw new UserAppRestException(e);
        }
    }

    /**
     * "succeeded" and "failed" must be objects here; an array fails getJSONObject and is wrapped.
     * Null when neither key is present or the failure has no reason.
     */
    public JSONObject deleteResourcesofRole(JSONObject jsonObj) throws UserAppRestException {
        try {
            ClientResponse response = restConn.delete("/rest/catalog/roles/mappedResources",jsonObj);
            JSONObject returnedValue = response.getEntity(JSONObject.class);
            // has is true for a JSON null too, so {"succeeded":null} reaches getJSONObject and
            // throws, unlike addResourcesofRole, which falls through to "failed".
            if (returnedValue.has("succeeded")) {
                return returnedValue.getJSONObject("succeeded");
            } else if (returnedValue.has("failed")) {
                JSONObject failedObj = returnedValue.getJSONObject("failed");
                if (failedObj.has("reason")) {
                    String reasonText = failedObj.getString("reason");
                    throw new UserAppRestException(reasonText);
                }
            }
            return null;
        } catch(UserAppRestException e) {
            // Keeps the reason-text exception from being wrapped again below.
            throw e;
        } catch(Exception e) {
            throw new UserAppRestException(e);
        }
    }

    /**
     * "arraySize" must be an integer; zero or negative yields null, never an empty array.
     */
    public JSONArray getResourcesofRole(JSONObject jsonObj) throws UserAppRestException {
    	try {
    		ClientResponse response = restConn.post("/rest/catalog/roles/mappedResources/list", jsonObj);
    		JSONObject returnedValue = response.getEntity(JSONObject.class);
    		// A missing arraySize throws a JSONException; a value parsed as a non-Integer type
    		// fails the cast; both end in the catch.
    		int count = (Integer) returnedValue.get("arraySize");
    		if (count <= 0)
    			return null;
    		// Not compared with count: arraySize 3 with no resources key throws, and arraySize 0
    		// returns null even when resources are present.
    		return (JSONArray) returnedValue.get("resources");
    	} catch(Exception e) {
    		throw new UserAppRestException(e);
    	}
    }

    /**
     * Same contract as deleteResourcesofRole.
     */
    public JSONObject addChildRolesofRole(JSONObject jsonObj) throws UserAppRestException {
        try {
            // POST adds sub-roles; deleteChildRolesofRole sends DELETE with a body to the same
            // path.
            ClientResponse response = restConn.post("/rest/catalog/roles/subRoles",jsonObj);
            JSONObject returnedValue = response.getEntity(JSONObject.class);
            if (returnedValue.has("succeeded")) {
                return returnedValue.getJSONObject("succeeded");
            } else if (returnedValue.has("failed")) {
                JSONObject failedObj = returnedValue.getJSONObject("failed");
                if (failedObj.has("reason")) {
                    String reasonText = failedObj.getString("reason");
                    throw new UserAppRestException(reasonText);
                }
            }
            return null;
        } catch(UserAppRestException e) {
            throw e;
        } catch(Exception e) {
            throw new UserAppRestException(e);
        }
    }

    /**
     * Same contract as deleteResourcesofRole.
     */
    public JSONObject deleteChildRolesofRole(JSONObject jsonObj) throws UserAppRestException {
        try {
            // DELETE with a JSON body, on the same path that addChildRolesofRole posts to.
            ClientResponse response = restConn.delete("/rest/catalog/roles/subRoles",jsonObj);
            JSONObject returnedValue = response.getEntity(JSONObject.class);
            if (returnedValue.has("succeeded")) {
                return returnedValue.getJSONObject("succeeded");
            } else if (returnedValue.has("failed")) {
                JSONObject failedObj = returnedValue.getJSONObject("failed");
                if (failedObj.has("reason")) {
                    String reasonText = failedObj.getString("reason");
                    throw new UserAppRestException(reasonText);
                }
            }
            return null;
        } catch(UserAppRestException e) {
            throw e;
        } catch(Exception e) {
            throw new UserAppRestException(e);
        }
    }

    /**
     * Same contract as deleteResourcesofRole.
     */
    public JSONObject addParentRolesofRole(JSONObject jsonObj) throws UserAppRestException {
        try {
            // POST adds parent roles; deleteParentRolesofRole uses DELETE on the same path.
            ClientResponse response = restConn.post("/rest/catalog/roles/parentRoles",jsonObj);
            JSONObject returnedValue = response.getEntity(JSONObject.class);
            if (returnedValue.has("succeeded")) {
                return returnedValue.getJSONObject("succeeded");
            } else if (returnedValue.has("failed")) {
                JSONObject failedObj = returnedValue.getJSONObject("failed");
                if (failedObj.has("reason")) {
                    String reasonText = failedObj.getString("reason");
                    throw new UserAppRestException(reasonText);
                }
            }
            return null;
        } catch(UserAppRestException e) {
            throw e;
        } catch(Exception e) {
            throw new UserAppRestException(e);
        }
    }

    /**
     * Same contract as deleteResourcesofRole.
     */
    public JSONObject deleteParentRolesofRole(JSONObject jsonObj) throws UserAppRestException {
        try {
            // DELETE with a JSON body on the path that addParentRolesofRole posts to.
            ClientResponse response = restConn.delete("/rest/catalog/roles/parentRoles",jsonObj);
            JSONObject returnedValue = response.getEntity(JSONObject.class);
            if (returnedValue.has("succeeded")) {
                return returnedValue.getJSONObject("succeeded");
            } else if (returnedValue.has("failed")) {
                JSONObject failedObj = returnedValue.getJSONObject("failed");
                if (failedObj.has("reason")) {
                    String reasonText = failedObj.getString("reason");
                    throw new UserAppRestException(reasonText);
                }
            }
            return null;
        } catch(UserAppRestException e) {
            throw e;
        } catch(Exception e) {
            throw new UserAppRestException(e);
        }
    }
}
