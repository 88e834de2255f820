/*
 * Runs JNDIStore against UnboundID in-memory LDAP servers on loopback. One shared server is
 * started once; short-lived servers are shut down during a test to force failover. Each store
 * lists its replicas in order, and reads must succeed when an earlier replica is unreachable or
 * stops, including when a StorageCache names the stopped replica as the one in use. A custom
 * extended-operation handler answers the effective-rights request so the store's rights methods
 * can be checked end to end. Each test ends by calling initiateShutdown and then shutdown on its
 * stores.
 */
package internal.atlaslite.jcce.ldap.jndi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.datasource.SimpleWritableDataSource;
import internal.atlaslite.jcce.ldap.jndi.util.DirType;
import internal.atlaslite.jcce.store.StorageCache;
import internal.atlaslite.jcce.store.StorageCacheImpl;

import com.unboundid.asn1.ASN1Integer;
import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryExtendedOperationHandler;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.InMemoryRequestHandler;
import com.unboundid.ldap.sdk.ExtendedRequest;
import com.unboundid.ldap.sdk.ExtendedResult;
import com.unboundid.ldap.sdk.ResultCode;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import javax.naming.directory.SearchControls;
import javax.naming.ldap.ExtendedResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JNDIStoreTest {
  static final String RIGHTS_OID = "2.16.840.1.113719.1.27.100.33";
  /**
   * Shared by all tests; some add entries to it, and each of those uses its own entry names.
   */
  static InMemoryDirectoryServer server;

  /** Answers the effective-rights request with fixed rights (browse, add, delete, rename, supervisor). */
  static class RightsHandler extends InMemoryExtendedOperationHandler {
    @Override
    public String getExtendedOperationHandlerName() { return "effective rights"; }

    @Override
    public List<String> getSupportedExtendedRequestOIDs() { return List.of(RIGHTS_OID); }

    @Override
    public ExtendedResult processExtendedOperation(InMemoryRequestHandler h, int id, ExtendedRequest r) {
      // The value is an ASN.1 INTEGER, BER-encoded and wrapped as the octet-string value of the
      // response; getEntryEffectiveRights is expected to read it back as 0x1F.
      return new ExtendedResult(id, ResultCode.SUCCESS, null, null, null, "2.16.840.1.113719.1.27.100.34",
          new ASN1OctetString(new ASN1Integer(0x1F).encode()), null);
    }
  }

  @BeforeAll
  static void start() throws Exception {
    server = newServer();
  }

  static InMemoryDirectoryServer newServer() throws Exception {
    InMemoryDirectoryServerConfig c = new InMemoryDirectoryServerConfig("o=test");
    c.addAdditionalBindCredentials("cn=admin,o=test", "secret");
    // Port 0 picks a free port, which getListenPort later reports.
    c.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
    c.addExtendedOperationHandler(new RightsHandler());
    // A null schema turns off schema checking, so attributes such as GUID can be added without
    // definitions.
    c.setSchema(null);
    InMemoryDirectoryServer s = new InMemoryDirectoryServer(c);
    // The base entry comes first, since the person entry needs an existing parent.
    s.add("dn: o=test", "objectClass: organization", "o: test");
    s.add("dn: cn=jdoe,o=test", "objectClass: person", "cn: jdoe", "sn: Doe");
    s.startListening();
    return s;
  }

  @AfterAll
  static void stop() { server.shutDown(true); }

  /**
   * The replica name fills both name arguments; connections use plain LDAP, with at most four
   * open.
   */
  static JNDIStoreReplica replica(JNDIStore store, String name, int port) {
    return new JNDIStoreReplica(name, name, store, new JNDIStoreReplica.JNDIStoreReplicaParams()
        .setHost("127.0.0.1").setPort(port).setSecureConnection(false).setMaxConnections(4));
  }

  @Test
  void failsOverReadsAndAsksRights() throws Exception {
    int deadPort;
    // The port is bound and released at once, so the first replica points at a port where nothing
    // listens.
    try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      deadPort = s.getLocalPort();
    }
    JNDIStore store = new JNDIStore("store", "Test store", "cn=admin,o=test", "secret", DirType.EDIR);
    // The dead replica is added first, so the read succeeds only by moving on to the live one.
    store.addUserStoreReplica(replica(store, "dead", deadPort));
    store.addUserStoreReplica(replica(store, "live", server.getListenPort()));

    SimpleWritableDataSource ds = new SimpleWritableDataSource("cn=jdoe,o=test");
    // No cache is passed here, so nothing pins a replica.
    store.getObject("cn=jdoe,o=test", Collections.singletonList("sn"), ds, null);
    assertEquals("Doe", ds.getAttributes().get("sn").get());

    assertTrue(store.supportsEffectiveRightsRetrieval());
    ExtendedResponse r = store.extendedOperation(store.getEntryEffectiveRightsExtendedRequest("cn=jdoe,o=test", "cn=admin,o=test"), null);
    // Extracts the integer sent by RightsHandler.
    int rights = store.getEntryEffectiveRights(r);
    assertEquals(0x1F, rights);
    assertTrue(store.hasEntrySupervisorRights(rights));
    store.initiateShutdown();
    store.shutdown();
  }

  @Test
  void readsAllAttributesOfAnEntryWithABinaryOne() throws Exception {
    // In LDIF a double colon marks a base64 value; the store is expected to return GUID as that
    // same base64 text.
    server.add("dn: cn=guid,o=test", "objectClass: person", "cn: guid", "sn: Guid", "GUID:: AAECAw==");
    JNDIStore store = new JNDIStore("binary", "Test store", "cn=admin,o=test", "secret", DirType.EDIR);
    store.addUserStoreReplica(replica(store, "binary-live", server.getListenPort()));
    SimpleWritableDataSource ds = new SimpleWritableDataSource("cn=guid,o=test");
    // In LDAP, an attribute list of "*" asks for all user attributes.
    store.getObject("cn=guid,o=test", List.of("*"), ds, null);
    assertEquals("Guid", ds.getAttributes().get("sn").get());
    assertEquals("AAECAw==", ds.getAttributes().get("GUID").get());
    store.initiateShutdown();
    store.shutdown();
  }

  @Test
  void dirTypesReadBackFromTheirXmlNames() {
    // fromXml is called on UNKNOWN, yet it must map each XML name back to its own constant.
    for (DirType t : DirType.values()) assertEquals(t, DirType.UNKNOWN.fromXml(t.toXml()));
  }

  /** A store on two replicas that has read through the first, which the cache pins (ids per store: a restart invalidates by id). */
  static JNDIStore storeInUse(String name, InMemoryDirectoryServer first, StorageCache pin) throws Exception {
    JNDIStore store = new JNDIStore(name, "Test store", "cn=admin,o=test", "secret", DirType.EDIR);
    store.addUserStoreReplica(replica(store, name + "-first", first.getListenPort()));
    store.addUserStoreReplica(replica(store, name + "-second", server.getListenPort()));
    // Records, under the store's name, the replica to use: the first one.
    pin.putItem(name, name + "-first");
    store.getObject("cn=jdoe,o=test", List.of("sn"), new SimpleWritableDataSource("cn=jdoe,o=test"), pin);
    return store;
  }

  @Test
  void failsOverWhenTheReplicaInUseStops() throws Exception {
    InMemoryDirectoryServer first = newServer();
    StorageCache pin = new StorageCacheImpl();
    // Both stores share one cache and one first server, so stopping that server strands both.
    JNDIStore reader = storeInUse("reader", first, pin), searcher = storeInUse("searcher", first, pin);
    first.shutDown(true);
    Thread.sleep(500); // until the clients have seen their connections close

    SimpleWritableDataSource ds = new SimpleWritableDataSource("cn=jdoe,o=test");
    reader.getObject("cn=jdoe,o=test", List.of("sn"), ds, pin);
    assertEquals("Doe", ds.getAttributes().get("sn").get());
    // Searches also go through the pinned replica, so the search must fail over just as the read
    // did.
    assertTrue(searcher.doAdminSearch("o=test", "(cn=jdoe)", List.of("sn"), SearchControls.SUBTREE_SCOPE, pin).hasNext());
    for (JNDIStore store : List.of(reader, searcher)) {
      store.initiateShutdown();
      store.shutdown();
    }
  }

  @Test
  void authenticatesOnTheOtherReplicaWhenTheCachedOneStops() throws Exception {
    server.add("dn: cn=auth,o=test", "objectClass: person", "cn: auth", "sn: Auth", "userPassword: pw");
    InMemoryDirectoryServer first = newServer();
    StorageCache pin = new StorageCacheImpl();
    JNDIStore store = storeInUse("authenticator", first, pin);
    first.shutDown(true);
    // Binding as the user must move to the live replica within 10 seconds rather than wait on the
    // stopped one. The entry and its password exist only on the shared server.
    assertTimeoutPreemptively(Duration.ofSeconds(10), () -> store.authenticateUser("cn=auth,o=test", "pw", pin, null));
    store.initiateShutdown();
    store.shutdown();
  }
}
