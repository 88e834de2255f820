// Stand-in for the SOAP runtime's JAX-RPC service base (com.novell.soa.ws.impl.rpc.ServiceImpl):
// owns the type mapping registry and handler registry, makes Calls and builds the generated stubs.
package com.novell.soa.ws.impl.rpc;

import com.novell.soa.ws.binding.DefaultTypeMappingRegistry;

import java.io.Serializable;
import java.rmi.Remote;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.encoding.TypeMappingRegistry;
import javax.xml.rpc.handler.HandlerRegistry;

public abstract class ServiceImpl implements Service, Serializable {
    protected DefaultTypeMappingRegistry _typeMappingRegistry = new DefaultTypeMappingRegistry();
    private final QName serviceName;
    /**
     * Chains stored here are never run, because CallImpl in this stub does not consult this
     * registry; under JAX-RPC, registered handlers are invoked on calls to the port.
     */
    private final HandlerRegistry handlerRegistry = new HandlerRegistry() {
        private final Map<QName, List> chains = new HashMap<>();

        public List getHandlerChain(QName port) {
            return chains.computeIfAbsent(port, k -> new java.util.ArrayList());
        }

        public void setHandlerChain(QName port, List chain) {
            chains.put(port, chain);
        }
    };

    protected ServiceImpl(QName serviceName) {
        this.serviceName = serviceName;
    }

    public Call createCall() throws ServiceException {
        return new CallImpl(_typeMappingRegistry);
    }

    public Call createCall(QName portName) throws ServiceException {
        Call c = createCall();
        c.setPortTypeName(portName);
        return c;
    }

    /** Builds the stub class stubClassName for this service and points it at endpoint. */
    protected Remote getPort(String stubClassName, String endpoint, QName portName, DefaultTypeMappingRegistry registry)
            throws ServiceException {
        try {
            Remote stub = (Remote) Class.forName(stubClassName, true, getClass().getClassLoader())
                    .getConstructor(Service.class, QName.class).newInstance(this, portName);
            if (endpoint != null)
                ((javax.xml.rpc.Stub) stub)._setProperty(javax.xml.rpc.Stub.ENDPOINT_ADDRESS_PROPERTY, endpoint);
            return stub;
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new ServiceException("cannot create stub " + stubClassName + ": " + e, e);
        }
    }

    protected void setParameterAndReturnSpecRequired(Call call, boolean required) {
        ((CallImpl) call).setParameterAndReturnSpecRequired(required);
    }

    public QName getServiceName() {
        return serviceName;
    }

    public TypeMappingRegistry getTypeMappingRegistry() {
        return _typeMappingRegistry;
    }

    public HandlerRegistry getHandlerRegistry() {
        return handlerRegistry;
    }
}
