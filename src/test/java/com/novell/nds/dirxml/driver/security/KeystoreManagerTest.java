/*
 * Creates a keystore holding a self-signed certificate through KeystoreManager and reloads it with
 * the standard KeyStore API. It then changes the password and checks that the new one opens the
 * store, while a wrong old password is refused with IOException.
 */
package com.novell.nds.dirxml.driver.security;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** KeystoreManager runs the JDK's keytool. */
class KeystoreManagerTest {

    /**
     * Loads a keystore of the platform default type from a file; a wrong password makes load throw
     * IOException.
     */
    private static KeyStore load(String file, String password) throws Exception {
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        try (FileInputStream in = new FileInputStream(file)) {
            ks.load(in, password.toCharArray());
        }
        return ks;
    }

    @Test
    void selfSignedKeystoreAndNewPassword(@TempDir Path tmp) throws Exception {
        String ks = tmp.resolve("test.ks").toString();
        KeystoreManager.initSSCertKS("secret1", ks, "selfsigned");
        X509Certificate cert = (X509Certificate) load(ks, "secret1").getCertificate("selfsigned");
        // A self-signed certificate has the same name as subject and issuer.
        assertEquals(cert.getSubjectX500Principal(), cert.getIssuerX500Principal());

        KeystoreManager.setKSPswd("secret1", "secret2", ks);
        assertTrue(load(ks, "secret2").isKeyEntry("selfsigned"));
        assertThrows(IOException.class, () -> KeystoreManager.setKSPswd("wrong-old", "secret3", ks));
    }
}
