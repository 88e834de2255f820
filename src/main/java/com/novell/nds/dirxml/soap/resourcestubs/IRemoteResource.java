/*
 * Declares the remote resource service as a java.rmi.Remote interface. Every operation can fail
 * with NrfServiceException or java.rmi.RemoteException, so each call site must handle both. The
 * shown request classes copy each operation's parameters field by field in the same order, and
 * each response class holds one _Result of the method's return type. For example,
 * getEntitlementCodeMap(String, int) pairs with GetEntitlementCodeMapRequest(_EntId, _As) and
 * GetEntitlementCodeMapResponse(ProvisioningCodeMapArray). Callers build values from the
 * serializable types in this package, pass them in, and read the typed result.
 */
package com.novell.nds.dirxml.soap.resourcestubs;

import java.rmi.Remote;

/**
 * Remote interface for the resource service.
 */
public interface IRemoteResource extends Remote
{

    /**
     * Takes only the resource name, unlike getResource, which also needs a container name.
     */
    public ResourceAssignmentArray getAssignmentsForResource(String resourceName) throws NrfServiceException, java.rmi.RemoteException;

    public Resource getResource(String containerName, String resourceName) throws NrfServiceException, java.rmi.RemoteException;

    public String createResource(Resource resource) throws NrfServiceException, java.rmi.RemoteException;

    public ResourceAssignmentRequestStatusArray getResourceRequestStatusByCorrelationId(String assignmentCorrelationIDs, String status) throws NrfServiceException, java.rmi.RemoteException;

    /**
     * The int argument is passed through untouched. The interface gives it no range.
     */
    public ProvisioningCodeMapArray getEntitlementCodeMap(String entId, int as) throws NrfServiceException, java.rmi.RemoteException;

    public Resource modifyResourceAid(Resource resource, String oldAid) throws NrfServiceException, java.rmi.RemoteException;

    public ResourceInfoArray getResourcessInfoByCategory(CategoryKeyArray categoryKeyArray) throws NrfServiceException, java.rmi.RemoteException;

    /**
     * Returns a DNString rather than void, which gives the caller a typed value back from the
     * removal.
     */
    public DNString removeResourceAid(DNString resourceDN, String aid) throws NrfServiceException, java.rmi.RemoteException;

    public ResourceAssignmentArray getResourceAssignmentsForUser(String userDisclosedId) throws NrfServiceException, java.rmi.RemoteException;

    public EntitlementRefreshInfo refreshCodeMap(String codeMapName) throws NrfServiceException, java.rmi.RemoteException;

    public ResourceInfoArray getResourcessInfo(DNStringArray resources) throws NrfServiceException, java.rmi.RemoteException;

    /**
     * Takes no arguments, which is why its request class has no fields and every instance of it is
     * equal.
     */
    public ResourceAssignmentArray getResourceAssignmentsForCurrentUser() throws NrfServiceException, java.rmi.RemoteException;

    public DNString removeResource(DNString resourceDN) throws NrfServiceException, java.rmi.RemoteException;

    public ResourceAssignmentRequestStatusArray getResourceRequestStatusForCurrentUser(String assignmentCorrelationIDs) throws NrfServiceException, java.rmi.RemoteException;

    /**
     * Takes the aid first, followed by the values, the int throwerr flag and an error template
     * string, and in this differs from setResourceLocalizedStrings.
     */
    public LocalizedValueArray setResourceLocalizedStringsAid(String aid, LocalizedValueArray values, int throwerr, String errTemplate) throws NrfServiceException, java.rmi.RemoteException;

    public String createResourceAid(Resource resource, String aid) throws NrfServiceException, java.rmi.RemoteException;

    public LocalizedValueArray setResourceLocalizedStrings(String targetDN, LocalizedValueArray localizedValues, int throwerr) throws NrfServiceException, java.rmi.RemoteException;

    public CodeMapRefreshStatusArray getRefreshStatus(String codeMapName) throws NrfServiceException, java.rmi.RemoteException;

    /**
     * Takes seven arguments; beyond those of requestResourceGrant it adds an origin string at the
     * end.
     */
    public String requestResourceRevoke(String requestorDN, String resourceDN, String userDN, String reason, ResourceRequestParamArray parameters, String correlationID, String origin) throws NrfServiceException, java.rmi.RemoteException;

    public CodeMapValueStatus checkCodeMapValueStatus(String codeMapName, String value, String locale) throws NrfServiceException, java.rmi.RemoteException;

    public ResourceAssignmentRequestStatusArray getResourceRequestStatusByIdentity(String userDisclosedId, String status) throws NrfServiceException, java.rmi.RemoteException;

    public Resource modifyResource(Resource resource) throws NrfServiceException, java.rmi.RemoteException;

    /**
     * The boolean matchAllFlag travels as a plain primitive, so it always has a value.
     */
    public ResourceArray findResourceByExampleWithOperator(Resource resource, boolean matchAllFlag) throws NrfServiceException, java.rmi.RemoteException;

    public CodeMapValueArray getCodeMapValues(String codeMapName, String locale) throws NrfServiceException, java.rmi.RemoteException;

    public LocalizedValueArray getResourceLocalizedStrings(String targetDN, int info) throws NrfServiceException, java.rmi.RemoteException;

    /**
     * Takes six arguments, with the correlation ID last and no origin argument.
     */
    public String requestResourceGrant(String requestorDN, String resourceDN, String userDN, String reason, ResourceRequestParamArray parameters, String correlationID) throws NrfServiceException, java.rmi.RemoteException;
}
