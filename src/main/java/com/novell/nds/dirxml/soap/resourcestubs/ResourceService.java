package com.novell.nds.dirxml.soap.resourcestubs;

/**
 * JAX-RPC service interface of the resource service; ResourceServiceImpl builds the port.
 */
public interface ResourceService extends javax.xml.rpc.Service
{
    public IRemoteResource getIRemoteResourcePort() throws javax.xml.rpc.ServiceException;
}
