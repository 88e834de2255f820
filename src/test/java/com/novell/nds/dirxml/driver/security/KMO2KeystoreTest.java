/*
 * Starts the test directory host, logs in as the administrator and waits for the engine's driver
 * to run. It then sends key-material requests as raw wire messages built from 32-bit integers and
 * padded strings. Every reply lands in one shared 64 KiB buffer. The returned keystore is checked
 * against the tree CA's certificate read from the directory. The finally block stops the host and
 * deletes only the work-queue files this run created.
 */
package com.novell.nds.dirxml.driver.security;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.novell.nds.dirxml.driver.Trace;
import com.novell.nds.dirxml.engine.MiscDS;
import com.novell.nds.wire.DSWire;
import com.novell.nds.wire.PositionOutputStream;

import novell.jclient.JCContext;
import novell.jclient.JCException;
import novell.jclient.JCOctetstringValue;
import novell.jclient.JCReadFilter;
import novell.jclient.JCValue;
import novell.jclient.JClient;
import stubs.dir.Directory;
import stubs.host.Host;

/**
 * On the stand-in host, CreateKMO (verb 120 sub-verb 39) has the tree's CA issue key material for
 * this server; sub-verb 38 has KMO2Keystore read it into a keystore, whose bytes come back through
 * sub-verb 12. Asked again with the keep policy, it keeps the KMO and collates the message saying so.
 * An unknown KMO name is reported.
 */
class KMO2KeystoreTest {

    @Test
    void kmoIssuedByTheTreeCAGoesIntoAKeystore(@TempDir Path tmp) throws Exception {
        // The host reads these properties, so they are set before Host.start; the cache goes under
        // the temporary directory.
        System.setProperty("stubs.host.port", "0");
        System.setProperty("stubs.cache.dir", tmp.resolve("dxcache").toString());
        // Records the names already in the working directory, so the cleanup removes only files
        // that appeared during the run.
        List<String> before = List.of(new File(".").list());
        Host.start();
        try {
            // The context is set local, resolved to the admin object, logged in and authenticated,
            // in that order, before any request.
            JCContext admin = new JCContext(0, "IDSYNC-TREE", "00.\\+=*'");
            admin.setLocal(0);
            admin.nameToID(0, "\\IDSYNC-TREE\\system\\admin");
            admin.login("secret");
            admin.authenticate();
            long loopback = Directory.tree().find("\\IDSYNC-TREE\\system\\driverset\\loopback").id;
            // Polls every 100 ms for at most 300 tries, about 30 seconds. If the state is never
            // reached, the loop ends without an error.
            for (int i = 0; i < 300 && MiscDS.getDriverState(admin, loopback) != 2; i++)
                Thread.sleep(100); // the engine is up, with its verbs, once the seed's auto-start driver runs
            ByteArrayOutputStream b = new ByteArrayOutputStream(); // verb 120 sub-verb 39: CreateKMO
            PositionOutputStream out = new PositionOutputStream(b);
            DSWire.WPutInt32(out, 39);
            DSWire.WPutInt32(out, 0); // standard KMO
            DSWire.WPutString(out, "admin.system");
            // In this body, padding to a 32-bit boundary follows each string.
            DSWire.WPutAlign32(out);
            DSWire.WPutString(out, "SSL CertificateIP");
            DSWire.WPutAlign32(out);
            DSWire.WPutInt32(out, 0); // keep an existing KMO
            DSWire.WPutInt32(out, 2048);
            DSWire.WPutString(out, "SHA256-RSA");
            DSWire.WPutAlign32(out);
            // These are the same values the createStandardKMO call below takes.
            for (int v : new int[] { 12, 524, 0 }) // months, port, time zone offset
                DSWire.WPutInt32(out, v);
            byte[] r = new byte[65536];
            JClient.ndsRequest(admin, 120, b.size(), b.toByteArray(), r.length, r);
            // The first 32-bit integer of the reply is read as the result, and the test expects
            // -1.
            assertEquals(-1, DSWire.WGetInt32(new ByteArrayInputStream(r)));
            EnginePKAPI pki = new EnginePKAPI("admin.system", (short) 524, true); // collating its messages
            assertFalse(pki.createStandardKMO("SSL CertificateIP", 2048, "SHA256-RSA", 12, 0, 0)); // policy 0 keeps it
            pki.cleanUp();
            // cleanUp runs before the collated messages are read; those messages name the
            // certificate and are shown if the assertion fails.
            assertTrue(pki.getCollatedMessages().contains("Certificate SSL CertificateIP - "), pki.getCollatedMessages());

            b.reset(); // sub-verb 38: KMO to keystore, version 0, flags, timeout, KMO name, passwords
            out = new PositionOutputStream(b);
            for (int v : new int[] { 38, 0, 0, 1 })
                DSWire.WPutInt32(out, v);
            for (String v : new String[] { "SSL CertificateIP", "kspass", "keypass" }) {
                // Here the padding comes before each string, unlike the CreateKMO body.
                DSWire.WPutAlign32(out);
                DSWire.WPutString(out, v);
            }
            JClient.ndsRequest(admin, 121, b.size(), b.toByteArray(), r.length, r);
            b.reset(); // sub-verb 12: the result's bytes
            // Sends back the first integer of the sub-verb 38 reply as the third field. The buffer
            // r is reused, and n is the number of reply bytes it now holds.
            for (int v : new int[] { 12, 0, DSWire.WGetInt32(new ByteArrayInputStream(r)), 0 })
                DSWire.WPutInt32(b, v);
            int n = JClient.ndsRequest(admin, 121, b.size(), b.toByteArray(), r.length, r);
            // The context is moved to the tree CA, whose certificate attribute is read and parsed
            // as X.509.
            admin.nameToID(0, "\\IDSYNC-TREE\\Security\\IDSYNC-TREE CA1");
            JCValue[] v = JClient.readEntry(admin, 1L, new JCReadFilter(false, null, new String[] { "NDSPKI:Public Key Certificate" }));
            X509Certificate ca = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(((JCOctetstringValue) v[0]).getOctets()));
            // The admin context is freed once the directory reads are done; the keystore checks
            // need only the bytes in r.
            admin.free();
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            // Only the first n bytes of the buffer form the keystore; it opens with the store
            // password sent in the request.
            ks.load(new ByteArrayInputStream(r, 0, n), "kspass".toCharArray());
            // The alias is the KMO name with its space replaced by a hyphen, and the entry opens
            // with the key password sent in the request.
            KeyStore.PrivateKeyEntry e = (KeyStore.PrivateKeyEntry) ks.getEntry("SSL-CertificateIP",
                    new KeyStore.PasswordProtection("keypass".toCharArray()));
            X509Certificate cert = (X509Certificate) e.getCertificate();
            assertEquals(ca.getSubjectX500Principal(), cert.getIssuerX500Principal());
            cert.verify(ca.getPublicKey());
            // Equal moduli show that the private key pairs with the certified public key.
            assertEquals(((RSAPublicKey) cert.getPublicKey()).getModulus(), ((RSAPrivateKey) e.getPrivateKey()).getModulus());

            // For a name with no KMO, initKSfromKMO throws KMOReadException, and its cause carries
            // the directory error code -601.
            KMOReadException none = assertThrows(KMOReadException.class, () -> new KMO2Keystore(new Trace("kmo"),
                    "No Such Key", tmp.resolve("none.ks").toString(), "kspass", "keypass").initKSfromKMO());
            assertEquals(-601, ((JCException) none.getCause()).getErrorCode());
        } finally {
            Host.stop();
            for (File f : new File(".").listFiles((d, n) -> n.matches("dx\\d+\\.(db|lg)") && !before.contains(n)))
                f.delete(); // the engine's work queues of the seed's drivers
        }
    }
}
