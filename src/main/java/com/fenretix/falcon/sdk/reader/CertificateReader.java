package com.fenretix.falcon.sdk.reader;

/**
 * Reads the keys that CipherWrapper and the executers use, each as a Base64 string of its standard
 * encoding (X.509 public, PKCS#8 private).
 */
public interface CertificateReader {

    /**
     * The platform public key.
     */
    String readPublicKey() throws Exception;

    /**
     * The owner's (merchant's or partner's) current private key.
     */
    String readPrivateKey(String owner) throws Exception;

    /**
     * The owner's rotated-out private key.
     */
    String readOldPrivateKey(String owner) throws Exception;
}
