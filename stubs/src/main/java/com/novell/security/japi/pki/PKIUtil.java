// Stand-in for the maker's native PKI library: shared helpers of the stand-in (output holders,
// DN forms, certificate and request building with the JDK and BouncyCastle).
package com.novell.security.japi.pki;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;

final class PKIUtil {
    private static final sun.misc.Unsafe U;
    private static final long INT_VALUE, SHORT_VALUE;
    private static final SecureRandom RANDOM = new SecureRandom();

    static {
        try {
            Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            U = (sun.misc.Unsafe) f.get(null);
            INT_VALUE = U.objectFieldOffset(Integer.class.getDeclaredField("value"));
            SHORT_VALUE = U.objectFieldOffset(Short.class.getDeclaredField("value"));
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private PKIUtil() {
    }

    /** The library returns numbers in the Integer objects the caller passes, as its natives do. */
    static void out(Integer holder, long value) {
        if (holder != null)
            U.putInt(holder, INT_VALUE, (int) value);
    }

    static void out(Short holder, int value) {
        if (holder != null)
            U.putShort(holder, SHORT_VALUE, (short) value);
    }

    /** Splits a DN at unescaped delimiters ('\' escapes); empty parts are dropped. */
    static List<String> split(String dn, char delim) {
        List<String> parts = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < dn.length(); i++) {
            char c = dn.charAt(i);
            if (c == '\\' && delim != '\\' && i + 1 < dn.length()) {
                sb.append(dn.charAt(++i));
            } else if (c == delim) {
                if (sb.length() > 0)
                    parts.add(sb.toString());
                sb.setLength(0);
            } else {
                sb.append(c);
            }
        }
        if (sb.length() > 0)
            parts.add(sb.toString());
        return parts;
    }

    static String stripType(String rdn) {
        int eq = rdn.indexOf('=');
        return eq > 0 ? rdn.substring(eq + 1) : rdn;
    }

    /**
     * A dotted DN ("srv.org", "CN=srv.O=org", leaf first, with or without the tree name) or a
     * backslash DN ("\TREE\org\srv") in the backslash form of the directory client, with the tree.
     */
    static String toSlash(String tree, String dn) throws NPKI_Exception {
        if (dn == null)
            throw new NPKI_Exception("NPKI_E_INVALID_DN");
        List<String> parts;
        if (dn.startsWith("\\")) {
            parts = split(dn, '\\');
            if (!parts.isEmpty() && parts.get(0).equalsIgnoreCase(tree))
                parts.remove(0);
        } else {
            List<String> dotted = split(dn, '.');
            parts = new ArrayList<String>();
            for (int i = dotted.size() - 1; i >= 0; i--)
                parts.add(stripType(dotted.get(i)));
            if (!parts.isEmpty() && parts.get(0).equalsIgnoreCase(tree))
                parts.remove(0);
        }
        StringBuilder sb = new StringBuilder("\\").append(tree);
        for (String p : parts)
            sb.append('\\').append(stripType(p));
        return sb.toString();
    }

    /** A backslash DN as an untyped dotted DN without the tree ("\TREE\org\srv" gives "srv.org"). */
    static String toDotted(String tree, String slashDN) {
        List<String> parts = split(slashDN, '\\');
        if (!parts.isEmpty() && parts.get(0).equalsIgnoreCase(tree))
            parts.remove(0);
        StringBuilder sb = new StringBuilder();
        for (int i = parts.size() - 1; i >= 0; i--) {
            if (sb.length() > 0)
                sb.append('.');
            sb.append(stripType(parts.get(i)).replace(".", "\\."));
        }
        return sb.toString();
    }

    static String parent(String slashDN) {
        return slashDN.substring(0, slashDN.lastIndexOf('\\'));
    }

    static String leaf(String slashDN) {
        return slashDN.substring(slashDN.lastIndexOf('\\') + 1);
    }

    /** A typed dotted name (".O=tree.CN=host") as an X.500 name, its components in the same order. */
    static X500Name toX500(String dotted) {
        return toX500(split(dotted, '.'));
    }

    static X500Name toX500(List<String> parts) {
        X500NameBuilder b = new X500NameBuilder(BCStyle.INSTANCE);
        for (String part : parts) {
            int eq = part.indexOf('=');
            ASN1ObjectIdentifier type = BCStyle.CN;
            if (eq > 0) {
                try {
                    type = BCStyle.INSTANCE.attrNameToOID(part.substring(0, eq).trim());
                } catch (IllegalArgumentException unknown) {
                    type = BCStyle.CN;
                }
            }
            b.addRDN(type, part.substring(eq + 1));
        }
        return b.build();
    }

    /** The opposite of toX500: "O=tree.CN=host", dots in values escaped. */
    static String toDotted(X500Name name) {
        StringBuilder sb = new StringBuilder();
        for (RDN rdn : name.getRDNs()) {
            if (sb.length() > 0)
                sb.append('.');
            String type = BCStyle.INSTANCE.oidToDisplayName(rdn.getFirst().getType());
            sb.append(type == null ? rdn.getFirst().getType().getId() : type).append('=');
            sb.append(IETFUtils.valueToString(rdn.getFirst().getValue()).replace(".", "\\."));
        }
        return sb.toString();
    }

    /** The library writes OIDs as "{1 2 840 113549 1 1 1}". */
    static String oid(String dotted) {
        return "{" + dotted.replace('.', ' ') + "}";
    }

    static int keyAlgorithm(PublicKey key) {
        if (key instanceof ECPublicKey)
            return keySize(key) > 256 ? 128 : 64;
        return 1;
    }

    static int keySize(PublicKey key) {
        if (key instanceof RSAPublicKey)
            return ((RSAPublicKey) key).getModulus().bitLength();
        if (key instanceof ECPublicKey)
            return ((ECPublicKey) key).getParams().getCurve().getField().getFieldSize();
        return 0;
    }

    static List<X509Certificate> certificates(byte[] data) throws NPKI_Exception {
        // PEM text may come NUL terminated; DER (a SEQUENCE, 0x30) may end in a zero byte of its own
        int len = data.length;
        while (len > 0 && data[0] != 0x30 && data[len - 1] == 0)
            len--;
        try {
            Collection<? extends Certificate> certs = CertificateFactory.getInstance("X.509")
                    .generateCertificates(new ByteArrayInputStream(data, 0, len));
            List<X509Certificate> list = new ArrayList<X509Certificate>();
            for (Certificate c : certs)
                list.add((X509Certificate) c);
            if (list.isEmpty())
                throw new NPKI_Exception("NPKI_E_NO_CERTIFICATE");
            return list;
        } catch (java.security.cert.CertificateException e) {
            throw new NPKI_Exception("NPKI_E_BAD_CERTIFICATE", e);
        }
    }

    /** A PKCS#10 request, DER or PEM (any BEGIN/END label, NUL terminated or not); its signature checked. */
    static JcaPKCS10CertificationRequest request(byte[] data) throws NPKI_Exception {
        try {
            String text = new String(data, "ISO-8859-1");
            int begin = text.indexOf("-----BEGIN");
            if (begin >= 0) {
                int start = text.indexOf("-----", begin + 10) + 5;
                int end = text.indexOf("-----END", start);
                data = Base64.getMimeDecoder().decode(text.substring(start, end));
            }
            JcaPKCS10CertificationRequest csr = new JcaPKCS10CertificationRequest(data);
            if (!csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(csr.getPublicKey())))
                throw new NPKI_Exception("NPKI_E_BAD_CSR_SIGNATURE");
            return csr;
        } catch (NPKI_Exception e) {
            throw e;
        } catch (Exception e) {
            throw new NPKI_Exception("NPKI_E_BAD_CSR", e);
        }
    }

    static String signatureAlgorithm(PrivateKey key, int code) {
        boolean ec = "EC".equals(key.getAlgorithm());
        if (code == 128)
            return ec ? "SHA384withECDSA" : "SHA384withRSA";
        if (ec)
            return "SHA256withECDSA";
        if (code == 1)
            return "MD2withRSA";
        if (code == 2)
            return "MD5withRSA";
        return "SHA256withRSA";
    }

    static PrivateKey privateKey(byte[] pkcs8) throws NPKI_Exception {
        try {
            PrivateKeyInfo info = PrivateKeyInfo.getInstance(pkcs8);
            String alg = info.getPrivateKeyAlgorithm().getAlgorithm().getId().equals("1.2.840.10045.2.1") ? "EC" : "RSA";
            return KeyFactory.getInstance(alg).generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
        } catch (Exception e) {
            throw new NPKI_Exception("NPKI_E_BAD_PRIVATE_KEY", e);
        }
    }

    /**
     * Issues an X.509 v3 certificate. keyUsage holds the KeyUsage bits in 16 bits (0x8000 is
     * digitalSignature); 0 adds no key usage extension.
     */
    static X509Certificate issue(X500Name issuer, PrivateKey signer, int sigCode, X500Name subject, PublicKey key,
            long fromSecs, long toSecs, int keyUsage, boolean ca, GeneralNames altNames) throws NPKI_Exception {
        try {
            JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer, new BigInteger(64, RANDOM).abs(),
                    new Date(fromSecs * 1000), new Date(toSecs * 1000), subject, key);
            if (ca) {
                b.addExtension(Extension.basicConstraints, true, new org.bouncycastle.asn1.x509.BasicConstraints(true));
                b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
            } else if (keyUsage != 0) {
                b.addExtension(Extension.keyUsage, false, new KeyUsage((keyUsage & 0xff00) >> 8));
            }
            if (altNames != null)
                b.addExtension(Extension.subjectAlternativeName, false, altNames);
            return new JcaX509CertificateConverter().getCertificate(
                    b.build(new JcaContentSignerBuilder(signatureAlgorithm(signer, sigCode)).build(signer)));
        } catch (Exception e) {
            throw new NPKI_Exception("NPKI_E_CERTIFICATE_CREATION", e);
        }
    }

    static GeneralNames altNames(NPKI_ExtAltNames names) {
        if (names == null)
            return null;
        List<GeneralName> list = new ArrayList<GeneralName>();
        for (NPKI_AltName n : names.names) {
            if (n.name == null)
                continue;
            switch (n.type) {
            case 1: list.add(new GeneralName(GeneralName.rfc822Name, n.name)); break;
            case 2: list.add(new GeneralName(GeneralName.dNSName, n.name)); break;
            case 4: // a directory DN, leaf first
                List<String> parts = split(n.name, '.');
                java.util.Collections.reverse(parts);
                list.add(new GeneralName(toX500(parts)));
                break;
            case 6: list.add(new GeneralName(GeneralName.uniformResourceIdentifier, n.name)); break;
            case 7: list.add(new GeneralName(GeneralName.iPAddress, n.name)); break;
            default: break;
            }
        }
        return list.isEmpty() ? null : new GeneralNames(list.toArray(new GeneralName[0]));
    }

    static PKCS10CertificationRequest csr(X500Name subject, java.security.KeyPair pair, int sigCode) throws NPKI_Exception {
        try {
            return new org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder(subject, pair.getPublic())
                    .build(new JcaContentSignerBuilder(signatureAlgorithm(pair.getPrivate(), sigCode)).build(pair.getPrivate()));
        } catch (Exception e) {
            throw new NPKI_Exception("NPKI_E_CSR_CREATION", e);
        }
    }
}
