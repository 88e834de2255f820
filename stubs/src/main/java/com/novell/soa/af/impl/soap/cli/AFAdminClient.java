// Stand-in for the workflow service's admin client (com.novell.soa.af.impl.soap.cli.AFAdminClient):
// starts a workflow with one document/literal SOAP call through the stand-in runtime.
package com.novell.soa.af.impl.soap.cli;

import com.novell.soa.af.impl.soap.DataItemArray;
import com.novell.soa.ws.portable.ApplicationException;
import com.novell.soa.ws.portable.ClientRequest;
import com.novell.soa.ws.portable.ClientResponse;

public class AFAdminClient {
    private static final String NS = "http://www.novell.com/provisioning/service";

    private final String url, user, password, locale;

    public AFAdminClient(String url, String user, String password, String locale) {
        this.url = url;
        this.user = user;
        this.password = password;
        this.locale = locale;
    }

    /** Starts process processId for recipient with the given data; returns the new instance's id. */
    public String start(String processId, String recipient, DataItemArray items) throws Exception {
        ClientRequest out = new ClientRequest();
        out.setAction("\"" + NS + "/start\"");
        out.startEnvelope();
        out.startBody();
        out.writeObject(new Start(processId, recipient, items), NS, "start", NS, "start");
        out.endBody();
        out.endEnvelope();
        ClientResponse in;
        try {
            in = out.send(url, user, password, locale, 0);
        } catch (ApplicationException e) {
            throw new Exception(e.getFaultString(), e);
        }
        try {
            StartResponse r = (StartResponse) in.readObject(StartResponse.class, NS, "startResponse", NS, "startResponse");
            return r == null ? null : r.getResult();
        } finally {
            in.close();
        }
    }

    /** The request element's content. */
    public static class Start {
        private String _ProcessId, _Recipient;
        private DataItemArray _Arg;

        public Start() {
        }

        Start(String processId, String recipient, DataItemArray arg) {
            _ProcessId = processId;
            _Recipient = recipient;
            _Arg = arg;
        }

        public String getProcessId() {
            return _ProcessId;
        }

        public void setProcessId(String v) {
            _ProcessId = v;
        }

        public String getRecipient() {
            return _Recipient;
        }

        public void setRecipient(String v) {
            _Recipient = v;
        }

        public DataItemArray getArg() {
            return _Arg;
        }

        public void setArg(DataItemArray v) {
            _Arg = v;
        }
    }

    /** The reply element's content. */
    public static class StartResponse {
        private String _Result;

        public String getResult() {
            return _Result;
        }

        public void setResult(String v) {
            _Result = v;
        }
    }
}
