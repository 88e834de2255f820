/*
 * Declares the remote calls a client makes against a role service: lookups of roles, users,
 * groups, containers and categories, Sod lookups and conflict checks, and role assignment requests
 * with their status. The interface extends java.rmi.Remote and every method declares
 * java.rmi.RemoteException, so callers must be ready for any call to fail in transport. Every
 * method except getVersion also declares NrfServiceException. Arguments and results are value
 * types of this package, such as Role and RoleAssignmentRequest.
 */
package com.novell.nds.dirxml.soap.rolestubs;

import java.rmi.Remote;

public interface IRemoteRole extends Remote
{

    public RoleAssignmentRequestStatusArray getRoleAssignmentRequestStatusByDN(DNStringArray IDs) throws NrfServiceException, java.rmi.RemoteException;

    public RoleInfoArray getRolesInfoByLevel(LongArray levels) throws NrfServiceException, java.rmi.RemoteException;

    public SodArray findSodByExampleWithOperator(Sod s, boolean includeOperator) throws NrfServiceException, java.rmi.RemoteException;

    public boolean isUserInRole(String role, String identity) throws NrfServiceException, java.rmi.RemoteException;

    public RoleInfoArray getRolesInfoByCategory(CategoryKeyArray categoryKeys) throws NrfServiceException, java.rmi.RemoteException;

    public SodArray getIdentityRoleConflicts(String ID, IdentityType idType, DNStringArray roles) throws NrfServiceException, java.rmi.RemoteException;

    /**
     * Takes a whole RoleAssignmentRequest, including its CorrelationID field, and answers with a
     * DNStringArray.
     */
    public DNStringArray requestRolesAssignment(RoleAssignmentRequest a) throws NrfServiceException, java.rmi.RemoteException;

    public RoleAssignmentArray getAssignedIdentities(String roleDN, IdentityType identityType, boolean idOnly) throws NrfServiceException, java.rmi.RemoteException;

    public Group getGroup(String ID) throws NrfServiceException, java.rmi.RemoteException;

    /**
     * The only method here whose single declared checked exception is RemoteException.
     */
    public com.novell.nds.dirxml.soap.rolestubs.VersionVO getVersion() throws java.rmi.RemoteException;

    public SodArray findSodByExample(Sod s) throws NrfServiceException, java.rmi.RemoteException;

    public Role getRole(String ID) throws NrfServiceException, java.rmi.RemoteException;

    public CategoryArray getRoleCategories() throws NrfServiceException, java.rmi.RemoteException;

    public User getUser(String ID) throws NrfServiceException, java.rmi.RemoteException;

    public Container getContainer(String ID) throws NrfServiceException, java.rmi.RemoteException;

    /**
     * Keyed by a correlation ID string, the same kind of value a RoleAssignmentRequest carries in
     * its CorrelationID field; getIdentitiesInViolation also takes one.
     */
    public RoleAssignmentRequestStatusArray getRoleAssignmentRequestStatus(String correlationID) throws NrfServiceException, java.rmi.RemoteException;

    public RoleAssignmentRequestStatusArray getRoleAssignmentRequestStatusByIdentityType(String IDs, IdentityType idType) throws NrfServiceException, java.rmi.RemoteException;

    public com.novell.nds.dirxml.soap.rolestubs.Configuration getConfiguration() throws NrfServiceException, java.rmi.RemoteException;

    public Sod findSodById(String ID) throws NrfServiceException, java.rmi.RemoteException;

    public SodArray getRoleConflicts(DNStringArray roles) throws NrfServiceException, java.rmi.RemoteException;

    public SodArray getTargetSourceConflicts(String sourceID, String targetID) throws NrfServiceException, java.rmi.RemoteException;

    public RoleInfoArray getRolesInfo(DNStringArray IDs) throws NrfServiceException, java.rmi.RemoteException;

    public SodArray getExceptionsList(String ID, IdentityType idType) throws NrfServiceException, java.rmi.RemoteException;

    public RoleAssignmentTypeInfo getRoleAssignmentTypeInfo(RoleAssignmentType at) throws NrfServiceException, java.rmi.RemoteException;

    public RoleLevelArray getRoleLevels() throws NrfServiceException, java.rmi.RemoteException;

    public IdentityTypeDnMapArray getIdentitiesInViolation(String correlationID) throws NrfServiceException, java.rmi.RemoteException;
} // end of interface: IRemoteRole
