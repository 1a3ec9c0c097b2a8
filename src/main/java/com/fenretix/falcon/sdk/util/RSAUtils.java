/*
 * Wraps JCA RSA calls: encryption and decryption with PKCS#1 v1.5 padding, SHA256withRSA
 * signatures and a bare SHA-256 digest. Each call decodes its key string and makes a new Cipher,
 * Signature or MessageDigest, so no state is kept between calls.
 */
package com.fenretix.falcon.sdk.util;

import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA with keys given as Base64 strings of their standard encodings: X.509 for public keys,
 * PKCS#8 for private keys. Encrypted text and signatures are Base64 too.
 */
public class RSAUtils {

    private static final String RSA = "RSA";

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

    private static final String SHA = "SHA-256";

    /**
     * PKCS#1 v1.5 padding caps the input at the key's byte length minus 11, which is 245 bytes for
     * a 2048-bit key. Longer data makes doFinal throw.
     */
    public static String encryptByPublicKey(String data, String publicKey) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, toPublicKey(publicKey)).doFinal(data.getBytes(Constants.CHARSET)));
    }

    public static String decryptByPrivateKey(String data, String privateKey) throws Exception {
        return decrypt(data, toPrivateKey(privateKey));
    }

    /**
     * Opens what the other end encrypted with its private key.
     */
    public static String decryptByPublicKey(String data, String publicKey) throws Exception {
        return decrypt(data, toPublicKey(publicKey));
    }

    /**
     * SHA256withRSA hashes data itself. Executer passes in a SHA-256 digest, so what gets hashed
     * and signed there is that 32-byte digest.
     */
    public static String sign(byte[] data, String privateKey) throws Exception {
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initSign(toPrivateKey(privateKey));
        signature.update(data);
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    public static boolean verify(byte[] data, String publicKey, String sign) throws Exception {
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initVerify(toPublicKey(publicKey));
        signature.update(data);
        // A signature that does not match returns false, while text that is not valid Base64
        // throws IllegalArgumentException instead.
        return signature.verify(Base64.getDecoder().decode(sign));
    }

    /**
     * A plain SHA-256 digest with no key: always 32 bytes, and the same for the same input.
     */
    public static byte[] encryptSHA(byte[] data) throws Exception {
        return MessageDigest.getInstance(SHA).digest(data);
    }

    private static String decrypt(String data, Key key) throws Exception {
        // Decrypted bytes become text with Constants.CHARSET, the same charset that
        // encryptByPublicKey encodes with.
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(data)), Constants.CHARSET);
    }

    /**
     * A new Cipher is made per call because Cipher objects hold state and are not thread-safe.
     */
    private static Cipher cipher(int mode, Key key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key);
        return cipher;
    }

    private static PublicKey toPublicKey(String publicKey) throws Exception {
        return KeyFactory.getInstance(RSA).generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
    }

    private static PrivateKey toPrivateKey(String privateKey) throws Exception {
        return KeyFactory.getInstance(RSA).generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey)));
    }
}
