package com.fenretix.falcon.sdk.reader;

import com.fenretix.falcon.sdk.util.ConfigurationUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Base64;

/**
 * Keys from the files that the settings name: the platform public key from the X.509 certificate
 * at server.public.key.path, an owner's private keys from the PKCS#12 files and passwords at
 * "<owner>.client.private.key.path" / ".password" and "<owner>.client.old.private.key.path" /
 * ".password". The files are read on every call, so changed settings take effect.
 */
public class PathCertificateReader implements CertificateReader {

    @Override
    public String readPublicKey() throws Exception {
        return publicKeyOf(ConfigurationUtils.getServerPublicKey());
    }

    @Override
    public String readPrivateKey(String owner) throws Exception {
        return privateKeyOf(ConfigurationUtils.getClientPrivateKeyPath(owner), ConfigurationUtils.getClientPrivateKeyPassword(owner));
    }

    @Override
    public String readOldPrivateKey(String owner) throws Exception {
        return privateKeyOf(ConfigurationUtils.getOldClientPrivateKeyPath(owner), ConfigurationUtils.getOldClientPrivateKeyPassword(owner));
    }

    public static String publicKeyOf(String certificatePath) throws Exception {
        try (InputStream in = new FileInputStream(certificatePath)) {
            return Base64.getEncoder().encodeToString(CertificateFactory.getInstance("X.509").generateCertificate(in).getPublicKey().getEncoded());
        }
    }

    public static String privateKeyOf(String keyStorePath, String password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            keyStore.load(in, password.toCharArray());
        }
        Key key = keyStore.getKey(keyStore.aliases().nextElement(), password.toCharArray());
        return Base64.getEncoder().encodeToString(key.getEncoded());
    }
}
