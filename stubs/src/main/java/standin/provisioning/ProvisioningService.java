// Stand-in for the provisioning server's role and resource SOAP services (and its workflow start
// call), for runs and tests: a JDK HTTP server on loopback that keeps the roles, resources, resource
// associations, localized strings and assignments it is sent and answers from them (in memory).
// Over the same store it serves the user application's REST catalog (/rest/catalog/...: roles,
// resources, mapped resources, sub-roles, parent roles, the driver entry) in JSON to bearer tokens
// that its OAuth2 grant path (/osp/a/idm/auth/oauth2/grant, .../revoke) issues to the one client and
// user it was started with.
package standin.provisioning;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.namespace.QName;
import javax.xml.soap.Detail;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ProvisioningService {
    /** Suffix of the DNs this service hands out. */
    public static final String CONFIG_DN = "cn=RoleConfig,cn=AppConfig,cn=User Application Driver,cn=driverset1,o=system";
    public static final String DEFAULT_REQUEST_DEF = "cn=Default Approval,cn=RequestDefs," + CONFIG_DN;

    private final HttpServer server;
    private final MessageFactory factory;
    private final Map<String, Map<String, Object>> roles = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> resources = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> associations = new LinkedHashMap<>();
    /** Localized strings by "dn#info": {locale, value} maps. */
    private final Map<String, List<Object>> strings = new HashMap<>();
    /** Role and resource assignments: kind, target, identity, assignmentType, instanceGuid, requestDN, correlationID, reason, originator. */
    private final List<Map<String, Object>> assignments = new ArrayList<>();
    private final Map<String, String> codeMapGuids = new HashMap<>();
    /** Started workflows: processId, recipient, data, instance. */
    private final List<Map<String, Object>> workflows = new ArrayList<>();
    /** The REST side's user and password, and the OAuth2 client's Basic header. */
    private final String user, password, clientAuth;
    /** Access tokens by the refresh token they were issued with. */
    private final Map<String, String> tokens = new HashMap<>();

    /** Binds 127.0.0.1:port (0 picks a free port) with the REST side's default credentials; call start(). */
    public ProvisioningService(int port) throws IOException {
        this(port, "cn=admin,o=system", "secret", "provclient", "secret");
    }

    /** As above; the OAuth2 grant path issues tokens to client (with clientSecret) for user (with password). */
    public ProvisioningService(int port, String user, String password, String client, String clientSecret) throws IOException {
        this.user = user;
        this.password = password;
        clientAuth = "Basic " + Base64.getEncoder().encodeToString((client + ":" + clientSecret).getBytes(StandardCharsets.UTF_8));
        try {
            factory = MessageFactory.newInstance();
        } catch (SOAPException e) {
            throw new IOException(e.getMessage(), e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL the policy actions take (the services are below it). */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/prov";
    }

    public synchronized Map<String, Map<String, Object>> getRoles() {
        return new LinkedHashMap<>(roles);
    }

    public synchronized Map<String, Map<String, Object>> getResources() {
        return new LinkedHashMap<>(resources);
    }

    public synchronized List<Map<String, Object>> getAssignments() {
        return new ArrayList<>(assignments);
    }

    public synchronized List<Map<String, Object>> getWorkflows() {
        return new ArrayList<>(workflows);
    }

    /**
     * Runs the service until the process ends. Arguments: [port [user password client clientSecret]]
     * (default 8080, cn=admin,o=system secret provclient secret).
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ProvisioningService s = args.length > 4 ? new ProvisioningService(port, args[1], args[2], args[3], args[4]) : new ProvisioningService(port);
        s.start();
        System.out.println("role/resource stand-in at " + s.getBaseUrl() + "/role/service and /resource/service, REST catalog at "
                + s.getBaseUrl() + "/rest/catalog/");
        Thread.currentThread().join();
    }

    private static class Fault extends Exception {
        Fault(String msg) {
            super(msg);
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.contains("/rest/catalog/") || path.contains("/osp/a/idm/auth/oauth2/")) {
            rest(ex, path);
            return;
        }
        int code = 200;
        byte[] out;
        try {
            if (!"POST".equals(ex.getRequestMethod()))
                throw new IOException("only POST is served");
            MimeHeaders mh = new MimeHeaders();
            mh.addHeader("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
            Element op = first(factory.createMessage(mh, ex.getRequestBody()).getSOAPBody());
            if (op == null)
                throw new IOException("empty SOAP body");
            String ns = op.getNamespaceURI() == null ? "" : op.getNamespaceURI();
            String name = op.getLocalName().replaceFirst("Request$", "");
            String lang = ex.getRequestHeaders().getFirst("Accept-Language");
            SOAPMessage reply = factory.createMessage();
            SOAPBody body = reply.getSOAPBody();
            try {
                Object result = dispatch(name, toMap(op), lang == null ? "en" : lang.replace('-', '_'));
                SOAPElement r = body.addChildElement(name + "Response", "ns", ns);
                write(r, "getVersion".equals(name) ? "versionVO" : "result", result, ns);
            } catch (Fault f) {
                code = 500;
                body.removeContents();
                SOAPFault fault = body.addFault();
                fault.setFaultString(f.getMessage());
                Detail d = fault.addDetail();
                d.addDetailEntry(new QName(ns, "NrfServiceException", "ns")).addChildElement("reason", "ns", ns)
                        .addTextNode(f.getMessage());
            }
            reply.saveChanges();
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            reply.writeTo(b);
            out = b.toByteArray();
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        } catch (SOAPException | IOException | RuntimeException e) {
            code = 400;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        }
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    private Object dispatch(String op, Map<String, Object> a, String locale) throws Fault {
        switch (op) {
        case "createRole":
        case "createRoleAid":
        {
            String level = text(map(a, "roleRequest"), "roleLevel");
            return create(roles, map(a, "roleRequest"), (level.isEmpty() ? "" : "cn=Level" + level + ",") + "cn=RoleDefs,", locale);
        }
        case "createResource":
        case "createResourceAid":
            return create(resources, map(a, "resource"), "cn=ResourceDefs,", locale);
        case "getRole":
            return role(text(a, "ID"));
        case "getResource": {
            String n = text(a, "resourceName");
            for (Map.Entry<String, Map<String, Object>> e : resources.entrySet())
                if (e.getKey().equalsIgnoreCase(n) || n.equals(text(e.getValue(), "name")))
                    return withKey(e.getValue(), e.getKey());
            throw new Fault("no resource " + n);
        }
        case "removeRoles":
        case "removeResource":
        case "removeResourceAid": {
            Map<String, Map<String, Object>> m = op.equals("removeRoles") ? roles : resources;
            for (String dn : dns(op.equals("removeRoles") ? get(a, "roles") : Collections.singletonMap("dnstring", get(a, "resourceDN"))))
                if (m.remove(key(m, dn)) == null)
                    throw new Fault("no such object " + dn);
            return op.equals("removeRoles") ? get(a, "roles") : get(a, "resourceDN");
        }
        case "getRoleLocalizedStrings":
        case "getResourceLocalizedStrings":
            return localized(exists(text(a, "targetDN")), text(a, "info"));
        case "setRoleLocalizedStrings":
        case "setResourceLocalizedStrings":
            strings.put(exists(text(a, "targetDN")) + "#1", list(get(map(a, "localizedValues"), "localizedvalue")));
            return localized(text(a, "targetDN"), "1");
        case "createResourceAssociation": {
            Map<String, Object> m = new LinkedHashMap<>(map(a, "resourceAssociation"));
            exists(text(m, "role"));
            exists(text(m, "resource"));
            String dn = "cn=" + UUID.randomUUID() + ",cn=ResourceAssociations," + CONFIG_DN;
            m.put("entityKey", dn);
            associations.put(dn, m);
            return m;
        }
        case "getResourceAssociations": {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> m : associations.values())
                if (matches(a, "roleDN", text(m, "role")) && matches(a, "resourceDN", text(m, "resource")))
                    l.add(m);
            return Collections.singletonMap("resourceassociation", l);
        }
        case "requestRolesAssignment":
            return assign("role", map(a, "assignmentRequest"));
        case "requestResourceGrant":
        case "requestResourceRevoke":
            return assignResource(op.endsWith("Grant"), a);
        case "getAssignedIdentities":
            return Collections.singletonMap("roleassignment", select("role", "target", exists(text(a, "roleDN"))));
        case "isUserInRole":
            return !select("role", "identity", text(a, "identity")).stream().filter(m -> text(m, "role").equalsIgnoreCase(text(a, "role")))
                    .findAny().isEmpty();
        case "getUser":
        case "getGroup":
        case "getContainer":
            return withAssignments(new LinkedHashMap<>(Map.of("entityKey", text(a, "ID"))), "identity", text(a, "ID"));
        case "getResourceAssignmentsForUser":
            return Collections.singletonMap("resourceassignment", select("resource", "identity", text(a, "userDisclosedId")));
        case "getAssignmentsForResource":
            return Collections.singletonMap("resourceassignment", select("resource", "resource", text(a, "resourceName")));
        case "getRoleAssignmentRequestStatus":
            return Collections.singletonMap("roleassignmentrequeststatus", select("role", "correlationID", text(a, "correlationID")));
        case "getResourceRequestStatusByCorrelationId":
            return Collections.singletonMap("resourceassignmentrequeststatus",
                    select("resource", "correlationID", text(a, "assignmentCorrelationIDs")));
        case "getIdentityRoleConflicts":
        case "getRoleConflicts":
        case "getTargetSourceConflicts":
        case "getExceptionsList":
            return Collections.emptyMap(); // no separation-of-duty constraints are kept
        case "getRefreshStatus": {
            String g = codeMapGuids.computeIfAbsent(text(a, "codeMapName").toLowerCase(), k -> UUID.randomUUID().toString());
            return Collections.singletonMap("codemaprefreshstatus", Map.of("guid", g, "status", "complete"));
        }
        case "getConfiguration":
            return Map.of("defaultRequestDef", DEFAULT_REQUEST_DEF);
        case "getVersion":
            return Map.of("version", "stand-in 1.0");
        case "start": {
            Map<String, Object> w = new LinkedHashMap<>(a);
            w.put("instance", UUID.randomUUID().toString().replace("-", ""));
            workflows.add(w);
            return w.get("instance");
        }
        default:
            throw new Fault("operation " + op + " is not served by the stand-in");
        }
    }

    /** The REST side: OAuth2 grant and revoke, and the catalog paths for bearers of a token it issued. */
    private void rest(HttpExchange ex, String path) throws IOException {
        boolean oauth = path.contains("/osp/a/idm/auth/oauth2/");
        int code = 200;
        String out, type = "application/json";
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
            try {
                if (oauth) {
                    out = oauth(path.substring(path.lastIndexOf('/') + 1), auth, body).toString();
                } else if (!auth.startsWith("Bearer ") || !tokens.containsValue(auth.substring(7))) {
                    code = 401;
                    out = fault("not authorized: no valid bearer token");
                } else {
                    out = catalog(ex.getRequestMethod(), path.substring(path.indexOf("/rest/catalog/") + 14),
                            body.isBlank() ? new JSONObject() : new JSONObject(body)).toString();
                }
            } catch (Fault f) {
                code = oauth ? 400 : 500;
                out = oauth ? new JSONObject().put("error", f.getMessage()).toString() : fault(f.getMessage());
            }
        } catch (JSONException | RuntimeException e) {
            code = 400;
            out = String.valueOf(e);
            type = "text/plain; charset=utf-8";
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(bytes);
        }
    }

    /** Grants a token (password or refresh_token grant) to the client and user, or revokes a refresh token. */
    private JSONObject oauth(String op, String auth, String body) throws Fault, JSONException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&"))
            form.put(URLDecoder.decode(pair.replaceFirst("=.*", ""), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.replaceFirst("^[^=]*=?", ""), StandardCharsets.UTF_8));
        if (!clientAuth.equals(auth))
            throw new Fault("invalid_client");
        if (op.equals("revoke")) {
            tokens.remove(form.get("token"));
            return new JSONObject();
        }
        String refresh = form.get("refresh_token");
        if ("password".equals(form.get("grant_type")) && user.equalsIgnoreCase(form.get("username")) && password.equals(form.get("password")))
            refresh = UUID.randomUUID().toString();
        else if (!"refresh_token".equals(form.get("grant_type")) || !tokens.containsKey(refresh))
            throw new Fault("invalid_grant");
        String access = UUID.randomUUID().toString();
        tokens.put(refresh, access);
        return new JSONObject().put("access_token", access).put("token_type", "Bearer").put("expires_in", 3600).put("refresh_token", refresh);
    }

    private JSONObject catalog(String method, String path, JSONObject in) throws Fault, JSONException {
        String kind = path.startsWith("roles") ? "roles" : "resources";
        Map<String, Map<String, Object>> store = kind.equals("roles") ? roles : resources;
        switch (method + " " + path) {
        case "POST resources": {
            Map<String, Object> m = fromJson(in);
            m.remove("id");
            if (in.has("subContainer"))
                m.put("container", in.getString("subContainer"));
            Object names = m.remove("localizedNames");
            String dn = create(resources, m, "cn=ResourceDefs,", "en");
            strings(dn + "#1", names, "name");
            return new JSONObject().put("id", dn);
        }
        case "POST roles/roleV2":
        case "POST resources/resourceV2":
        case "DELETE roles/role":
        case "DELETE resources/resource": {
            JSONArray ids = in.getJSONArray(kind), l = new JSONArray();
            for (int i = 0; i < ids.length(); i++) {
                String dn = key(store, ids.getJSONObject(i).getString("id"));
                if (dn == null)
                    throw new Fault("no such object " + ids.getJSONObject(i).getString("id"));
                if (method.equals("DELETE"))
                    store.remove(dn);
                else
                    l.put(new JSONObject(store.get(dn)).put("id", dn).put("localizedNames", localizedJson(dn + "#1", "name"))
                            .put("localizedDescriptions", localizedJson(dn + "#2", "desc")));
            }
            return method.equals("DELETE") ? new JSONObject().put("success", "true") : new JSONObject().put(kind, l);
        }
        case "PUT roles/role":
        case "PUT resources/resource": {
            String dn = key(store, in.getString("id"));
            if (dn == null)
                throw new Fault("no such object " + in.getString("id"));
            Map<String, Object> m = fromJson(in);
            m.remove("id");
            strings(dn + "#1", m.remove("localizedNames"), "name");
            strings(dn + "#2", m.remove("localizedDescriptions"), "desc");
            store.get(dn).putAll(m);
            return new JSONObject().put("id", dn);
        }
        case "POST roles/mappedResources":
        case "DELETE roles/mappedResources": {
            String role = exists(in.getString("roleId"));
            JSONArray mapped = in.getJSONArray("mappedResources"), done = new JSONArray();
            for (int i = 0; i < mapped.length(); i++) {
                String res = exists(mapped.getJSONObject(i).getString("id"));
                if (method.equals("DELETE")) {
                    if (associations.values().removeIf(m -> role.equals(m.get("role")) && res.equals(m.get("resource"))))
                        done.put(res);
                    continue;
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("role", role);
                m.put("resource", res);
                m.put("description", mapped.getJSONObject(i).optString("mappingDescription"));
                List<Object> values = new ArrayList<>();
                JSONArray params = in.optJSONArray("resourceParameters");
                for (int j = 0; params != null && j < params.length(); j++)
                    values.add(Map.of("value", params.getJSONObject(j).getString("value")));
                m.put("entitlementValues", values);
                String dn = "cn=" + UUID.randomUUID() + ",cn=ResourceAssociations," + CONFIG_DN;
                m.put("entityKey", dn);
                associations.put(dn, m);
                done.put(new JSONObject().put("id", res));
            }
            if (done.length() == 0)
                return new JSONObject().put("failed", new JSONObject().put("reason", "no resource of " + role + " to remove"));
            return new JSONObject().put("succeeded", method.equals("DELETE") ? new JSONObject().put("roleId", role).put("mappedResources", done) : done);
        }
        case "POST roles/mappedResources/list": {
            String role = exists(in.getString("id"));
            JSONArray l = new JSONArray();
            for (Map<String, Object> m : associations.values())
                if (role.equals(m.get("role")))
                    l.put(new JSONObject().put("id", m.get("resource")).put("entitlementValues", (List<?>) m.get("entitlementValues")));
            return new JSONObject().put("arraySize", l.length()).put("resources", l);
        }
        case "POST roles/subRoles":
        case "DELETE roles/subRoles":
        case "POST roles/parentRoles":
        case "DELETE roles/parentRoles": {
            String role = exists(in.getString("roleId"));
            boolean sub = path.endsWith("subRoles");
            JSONArray l = in.getJSONArray(sub ? "subRoles" : "parentRoles");
            for (int i = 0; i < l.length(); i++) {
                String other = exists(l.getJSONObject(i).getString("id"));
                link(sub ? role : other, "childRoles", sub ? other : role, method.equals("POST"));
                link(sub ? other : role, "parentRoles", sub ? role : other, method.equals("POST"));
            }
            return new JSONObject().put("succeeded", in);
        }
        case "POST drivers/driver": {
            String dn = in.getString("id");
            return new JSONObject().put("entitlements",
                    new JSONArray().put(new JSONObject().put("id", dn).put("displayName", dn.replaceFirst("^[^=]*=([^,]*).*$", "$1"))));
        }
        default:
            throw new Fault(method + " /rest/catalog/" + path + " is not served by the stand-in");
        }
    }

    /** Adds or removes dn in the role's DN list (a DNStringArray value, as the SOAP side keeps it). */
    private void link(String role, String field, String dn, boolean add) {
        Map<String, Object> m = roles.get(role);
        List<Object> l = list(get(m.get(field), "dnstring"));
        l.removeIf(o -> dn.equalsIgnoreCase(text(o, "dn")));
        if (add)
            l.add(Map.of("dn", dn));
        m.put(field, Collections.singletonMap("dnstring", l));
    }

    /** The localized strings kept under key as [{locale, field}]. */
    private JSONArray localizedJson(String key, String field) throws JSONException {
        JSONArray a = new JSONArray();
        for (Object o : strings.getOrDefault(key, Collections.emptyList()))
            a.put(new JSONObject().put("locale", text(o, "locale")).put(field, text(o, "value")));
        return a;
    }

    /** Keeps a REST list of [{locale, field}] as the localized strings under key. */
    private void strings(String key, Object localized, String field) {
        if (localized == null)
            return;
        List<Object> l = new ArrayList<>();
        for (Object o : list(localized))
            l.add(Map.of("locale", text(o, "locale"), "value", text(o, field)));
        strings.put(key, l);
    }

    private static String fault(String reason) throws JSONException {
        return new JSONObject().put("Fault", new JSONObject().put("Reason", new JSONObject().put("Text", reason))).toString();
    }

    /** JSON objects and arrays as maps and lists. */
    @SuppressWarnings("unchecked")
    private static <T> T fromJson(Object v) throws JSONException {
        if (v instanceof JSONObject) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Iterator<String> i = ((JSONObject) v).keys(); i.hasNext();) {
                String k = i.next();
                m.put(k, fromJson(((JSONObject) v).get(k)));
            }
            return (T) m;
        }
        if (v instanceof JSONArray) {
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) v).length(); i++)
                l.add(fromJson(((JSONArray) v).get(i)));
            return (T) l;
        }
        return (T) v;
    }

    private String create(Map<String, Map<String, Object>> store, Map<String, Object> req, String where, String locale) throws Fault {
        String name = text(req, "name");
        if (name.isEmpty())
            throw new Fault("a name is required");
        String container = text(req, "container");
        String dn = "cn=" + name + (container.isEmpty() ? "" : ",cn=" + container) + "," + where + CONFIG_DN;
        if (key(roles, dn) != null || key(resources, dn) != null)
            throw new Fault("object already exists: " + dn);
        store.put(dn, new LinkedHashMap<>(req));
        strings.put(dn + "#1", new ArrayList<>(List.of(Map.of("locale", locale, "value", name))));
        if (!text(req, "description").isEmpty())
            strings.put(dn + "#2", new ArrayList<>(List.of(Map.of("locale", locale, "value", text(req, "description")))));
        return dn;
    }

    private Map<String, Object> role(String dn) throws Fault {
        String k = key(roles, dn);
        if (k == null)
            throw new Fault("no role " + dn);
        Map<String, Object> m = withKey(roles.get(k), k);
        m.put("roleLevel", Map.of("level", text(m, "roleLevel")));
        return withAssignments(m, "target", k);
    }

    /** Adds the role assignments whose field (identity or target role) is dn. */
    private Map<String, Object> withAssignments(Map<String, Object> m, String field, String dn) {
        m.put("roleAssignments", Collections.singletonMap("roleassignment", select("role", field, dn)));
        return m;
    }

    private Object assign(String kind, Map<String, Object> req) throws Fault {
        boolean grant = !"revoke".equalsIgnoreCase(text(req, "actionType"));
        String identity = text(req, "identity");
        List<Object> out = new ArrayList<>();
        for (String role : dns(get(req, "roles"))) {
            exists(role);
            String requestDN = "cn=" + UUID.randomUUID() + ",cn=Requests," + CONFIG_DN;
            assignments.removeIf(m -> kind.equals(m.get("kind")) && role.equalsIgnoreCase(text(m, "target"))
                    && identity.equalsIgnoreCase(text(m, "identity")));
            if (grant) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("kind", kind);
                m.put("target", role);
                m.put("role", role);
                m.put("identity", identity);
                m.put("assignmentType", text(req, "assignmentType"));
                m.put("requestDN", requestDN);
                m.put("correlationID", text(req, "correlationID"));
                m.put("reason", text(req, "reason"));
                m.put("originator", text(req, "originator"));
                m.put("status", "granted");
                assignments.add(m);
            }
            out.add(Map.of("dn", requestDN));
        }
        if (out.isEmpty())
            throw new Fault("no roles in the request");
        return Collections.singletonMap("dnstring", out);
    }

    private String assignResource(boolean grant, Map<String, Object> a) throws Fault {
        String res = exists(text(a, "resourceDN")), user = text(a, "userDN"), guid = text(a, "origin");
        if (user.isEmpty())
            throw new Fault("no user given");
        String requestDN = "cn=" + UUID.randomUUID() + ",cn=Requests," + CONFIG_DN;
        if (grant) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("kind", "resource");
            m.put("target", res);
            m.put("resource", res);
            m.put("identity", user);
            m.put("instanceGuid", UUID.randomUUID().toString());
            m.put("requestDN", requestDN);
            m.put("correlationID", text(a, "correlationID"));
            m.put("reason", text(a, "reason"));
            m.put("originator", text(a, "requestorDN"));
            m.put("parameters", get(a, "parameters"));
            m.put("status", "granted");
            assignments.add(m);
        } else if (!assignments.removeIf(m -> "resource".equals(m.get("kind")) && res.equalsIgnoreCase(text(m, "target"))
                && user.equalsIgnoreCase(text(m, "identity")) && (guid.isEmpty() || guid.equals(text(m, "instanceGuid")))))
            throw new Fault("resource " + res + " is not assigned to " + user);
        return requestDN;
    }

    private List<Object> select(String kind, String field, String value) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> m : assignments)
            if (kind.equals(m.get("kind")) && value.equalsIgnoreCase(text(m, field)))
                l.add(m);
        return l;
    }

    private Object localized(String dn, String info) {
        return Collections.singletonMap("localizedvalue", strings.getOrDefault(dn + "#" + info, Collections.emptyList()));
    }

    /** dn as stored (DNs compare without case), or a fault when nothing has that DN. */
    private String exists(String dn) throws Fault {
        String k = key(roles, dn);
        k = k != null ? k : key(resources, dn);
        if (k == null)
            throw new Fault("no role or resource " + dn);
        return k;
    }

    private static String key(Map<String, ?> m, String dn) {
        for (String k : m.keySet())
            if (k.equalsIgnoreCase(dn))
                return k;
        return null;
    }

    private static boolean matches(Map<String, Object> a, String field, String value) {
        return text(a, field).isEmpty() || text(a, field).equalsIgnoreCase(value);
    }

    private static Map<String, Object> withKey(Map<String, Object> m, String dn) {
        Map<String, Object> c = new LinkedHashMap<>(m);
        c.put("entityKey", dn);
        return c;
    }

    /** The DNs of a DNStringArray value. */
    private static List<String> dns(Object array) {
        List<String> l = new ArrayList<>();
        for (Object o : list(get(array, "dnstring")))
            l.add(text(o, "dn"));
        return l;
    }

    private static Object get(Object m, String name) {
        if (m instanceof Map)
            for (Map.Entry<?, ?> e : ((Map<?, ?>) m).entrySet())
                if (name.equalsIgnoreCase((String) e.getKey()))
                    return e.getValue();
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object m, String name) {
        Object v = get(m, name);
        return v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<>();
    }

    private static String text(Object m, String name) {
        Object v = get(m, name);
        return v instanceof String ? (String) v : "";
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object v) {
        return v == null ? new ArrayList<>() : v instanceof List ? new ArrayList<>((List<Object>) v) : new ArrayList<>(List.of(v));
    }

    private static Element first(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE)
                return (Element) n;
        return null;
    }

    /** Child elements as a map: text for leaves, maps for structures, lists for repeated names. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> toMap(Element e) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE)
                continue;
            Element c = (Element) n;
            Object v = first(c) != null ? toMap(c) : c.getTextContent();
            String k = c.getLocalName();
            Object old = m.get(k);
            if (old == null)
                m.put(k, v);
            else if (old instanceof List)
                ((List<Object>) old).add(v);
            else
                m.put(k, new ArrayList<>(List.of(old, v)));
        }
        return m;
    }

    private static void write(SOAPElement parent, String name, Object v, String ns) throws SOAPException {
        if (v == null)
            return;
        if (v instanceof List) {
            for (Object o : (List<?>) v)
                write(parent, name, o, ns);
            return;
        }
        SOAPElement e = parent.addChildElement(name, "ns", ns);
        if (v instanceof Map) {
            for (Map.Entry<?, ?> c : ((Map<?, ?>) v).entrySet())
                write(e, (String) c.getKey(), c.getValue(), ns);
        } else {
            e.addTextNode(v.toString());
        }
    }
}
