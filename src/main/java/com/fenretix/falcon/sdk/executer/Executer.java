package com.fenretix.falcon.sdk.executer;

import com.alibaba.fastjson.JSONObject;
import com.fenretix.falcon.sdk.builder.BuilderSupport;
import com.fenretix.falcon.sdk.exception.HmacVerifyException;
import com.fenretix.falcon.sdk.exception.UnknownException;
import com.fenretix.falcon.sdk.reader.CertificateReader;
import com.fenretix.falcon.sdk.reader.PathCertificateReader;
import com.fenretix.falcon.sdk.util.Constants;
import com.fenretix.falcon.sdk.util.RSAUtils;

import java.util.Base64;

/**
 * Base of every executer: checks the platform's signature on a decrypted reply.
 */
public class Executer {

    private static final String HMAC = "hmac";

    private static CertificateReader certificateReader = new PathCertificateReader();

    /**
     * The reply's "hmac" is the platform's RSA signature over the SHA digest of the reply's ordered
     * hmac source, the same rule that BuilderSupport applies to requests.
     */
    protected void bothVerifyHmacOrder(JSONObject data) {
        String source = BuilderSupport.orderHmacSource(data);
        String hmac = data.getString(HMAC);
        byte[] digest;
        boolean verified;
        try {
            digest = RSAUtils.encryptSHA(source.getBytes(Constants.CHARSET));
            verified = RSAUtils.verify(digest, certificateReader.readPublicKey(), hmac);
        } catch (Exception e) {
            throw new UnknownException(e);
        }
        if (!verified) {
            throw new HmacVerifyException(source, hmac, Base64.getEncoder().encodeToString(digest));
        }
    }
}
