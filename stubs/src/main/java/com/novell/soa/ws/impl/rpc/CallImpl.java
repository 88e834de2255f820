// Part of the stand-in SOAP runtime (com.novell.soa.ws.impl.rpc): a javax.xml.rpc.Call for
// document/literal operations; each IN parameter is one body element, the reply one element.
package com.novell.soa.ws.impl.rpc;

import com.novell.soa.ws.binding.DefaultTypeMappingRegistry;
import com.novell.soa.ws.portable.ApplicationException;
import com.novell.soa.ws.portable.ClientRequest;
import com.novell.soa.ws.portable.ClientResponse;
import com.novell.soa.ws.portable.Stub;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.ParameterMode;

public class CallImpl implements Call, Serializable {
    private final DefaultTypeMappingRegistry registry;
    private final List<Object[]> params = new ArrayList<>(); // {name, xmlType, javaType, mode}
    private final Map<String, Object> props = new HashMap<>();
    private QName portType, operation, returnType;
    private Class returnClass;
    private String endpoint;
    private boolean specRequired = true;

    public CallImpl(DefaultTypeMappingRegistry registry) {
        this.registry = registry;
    }

    void setParameterAndReturnSpecRequired(boolean required) {
        specRequired = required;
    }

    public boolean isParameterAndReturnSpecRequired(QName operationName) {
        return specRequired;
    }

    public void addParameter(String name, QName xmlType, ParameterMode mode) {
        addParameter(name, xmlType, Object.class, mode);
    }

    public void addParameter(String name, QName xmlType, Class javaType, ParameterMode mode) {
        params.add(new Object[] {name, xmlType, javaType, mode});
    }

    public QName getParameterTypeByName(String name) {
        for (Object[] p : params)
            if (p[0].equals(name))
                return (QName) p[1];
        return null;
    }

    public void setReturnType(QName xmlType) {
        setReturnType(xmlType, Object.class);
    }

    public void setReturnType(QName xmlType, Class javaType) {
        returnType = xmlType;
        returnClass = javaType;
    }

    public QName getReturnType() {
        return returnType;
    }

    public void removeAllParameters() {
        params.clear();
    }

    public QName getOperationName() {
        return operation;
    }

    public void setOperationName(QName name) {
        operation = name;
    }

    public QName getPortTypeName() {
        return portType;
    }

    public void setPortTypeName(QName name) {
        portType = name;
    }

    public void setTargetEndpointAddress(String address) {
        endpoint = address;
    }

    public String getTargetEndpointAddress() {
        return endpoint;
    }

    /**
     * Any non-null name is accepted and stored here, while the JAX-RPC Call contract rejects
     * unsupported property names with JAXRPCException; getProperty likewise just gives null for a
     * name never set.
     */
    public void setProperty(String name, Object value) {
        if (name == null)
            throw new JAXRPCException("property name is null");
        props.put(name, value);
    }

    public Object getProperty(String name) {
        return props.get(name);
    }

    public void removeProperty(String name) {
        props.remove(name);
    }

    public Iterator getPropertyNames() {
        return props.keySet().iterator();
    }

    public Object invoke(QName operationName, Object[] args) throws RemoteException {
        setOperationName(operationName);
        return invoke(args);
    }

    public Object invoke(Object[] args) throws RemoteException {
        ClientResponse in = null;
        try {
            ClientRequest out = new ClientRequest();
            out.setTypeMappingRegistry(registry);
            out.setEncodingStyleURI((String) props.get(ENCODINGSTYLE_URI_PROPERTY));
            if (!Boolean.FALSE.equals(props.get(SOAPACTION_USE_PROPERTY)))
                out.setAction((String) props.get(SOAPACTION_URI_PROPERTY));
            out.startEnvelope();
            out.startBody();
            int n = 0;
            for (Object[] p : params) {
                if (p[3] == ParameterMode.OUT)
                    continue;
                QName el = QName.valueOf((String) p[0]);
                QName t = (QName) p[1];
                out.writeObject(args == null || n >= args.length ? null : args[n], el.getNamespaceURI(), el.getLocalPart(),
                        t.getNamespaceURI(), t.getLocalPart());
                n++;
            }
            out.endBody();
            out.endEnvelope();
            Object timeout = props.get(Stub.TIMEOUT_PROPERTY);
            in = out.send(endpoint, (String) props.get(USERNAME_PROPERTY), (String) props.get(PASSWORD_PROPERTY),
                    (String) props.get(Stub.LOCALE_PROPERTY), timeout == null ? 0 : Integer.parseInt(timeout.toString().trim()));
            return returnType == null ? null : in.readObject(returnClass, returnType.getNamespaceURI(), returnType.getLocalPart(),
                    returnType.getNamespaceURI(), returnType.getLocalPart());
        } catch (ApplicationException ae) {
            throw new RemoteException(ae.getFaultString(), ae);
        } catch (IOException e) {
            throw ApplicationException.mapToRemote(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing held open
                }
            }
        }
    }

    /**
     * Unlike the JAX-RPC one-way mode, this stub makes a full request-response call and waits for
     * the reply, then wraps any RemoteException in a JAXRPCException.
     */
    public void invokeOneWay(Object[] args) {
        try {
            invoke(args);
        } catch (RemoteException e) {
            throw new JAXRPCException(e.getMessage(), e);
        }
    }

    /** Document/literal operations have IN parameters only. */
    public Map getOutputParams() {
        // This stub returns an empty map even before any invoke, where JAX-RPC specifies a
        // JAXRPCException in that case.
        return Collections.emptyMap();
    }

    public List getOutputValues() {
        return Collections.emptyList();
    }
}
