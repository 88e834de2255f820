package com.novell.nds.dirxml.soap.rolestubs;

/**
 * JAX-RPC service interface of the role service; RoleServiceImpl builds the port.
 */
public interface RoleService extends javax.xml.rpc.Service
{
    public IRemoteRole getIRemoteRolePort() throws javax.xml.rpc.ServiceException;
}
