/*
 * Wraps request JSON in an envelope for the platform and unwraps replies. The payload is
 * AES-encrypted under a fresh random 16-character key, and that key is RSA-encrypted and sent
 * beside it as encryptKey, together with merchantId, requestId and an optional partnerId.
 * encryptWrap and decryptWrap take the RSA key from ConfigurationUtils, chosen by partnerId when
 * it is non-blank and by merchantId otherwise. bothEncryptWrap and bothDecryptWrap use keys from
 * the shared certificate reader instead; the first signs the request before encrypting it, and the
 * second falls back to an old private key when decrypting.
 */
package com.fenretix.falcon.sdk.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenretix.falcon.sdk.exception.RequestException;
import com.fenretix.falcon.sdk.exception.UnknownException;
import com.fenretix.falcon.sdk.reader.CertificateReader;
import com.fenretix.falcon.sdk.reader.PathCertificateReader;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CipherWrapper {

    final static Logger LOGGER = LoggerFactory.getLogger(CipherWrapper.class);

    private static final String DATA = "data";
    private static final String ENCRYPT_KEY = "encryptKey";
    private static final String MERCHANT_ID = "merchantId";
    private static final String REQUEST_ID = "requestId";
    private static final String PARTNER_ID = "partnerId";
    private static final String HMAC = "hmac";

    /**
     * One reader, shared by all the static methods, supplies the platform public key and the
     * current and old private key for each merchant or partner.
     */
    private static CertificateReader certificateReader = new PathCertificateReader();


    public static JSONObject encryptWrap(String merchantId, String jsonObject) throws UnknownException {
        return encryptWrap(merchantId, JSONObject.parseObject(jsonObject));
    }

    public static JSONObject encryptWrap(String merchantId, JSONObject jsonObject) throws UnknownException {
        return encryptWrap(merchantId, null, jsonObject);
    }

    /**
     * AES RSA加密商户请求信息
     *
     * @param merchantId 商户编号
     * @param partnerId 子商户编号
     * @param jsonObject 请求信息
     * @return 加密后的请求
     */
    public static JSONObject encryptWrap(String merchantId, String partnerId, JSONObject jsonObject) throws UnknownException {
        // A new AES key is made on every call, so each envelope's data can only be opened with the
        // encryptKey sent alongside it.
        String merchantAESKey = RandomUtils.generateAlphaAndDigit(16);
        String requestId = jsonObject.getString(REQUEST_ID);
        String jsonStr = jsonObject.toJSONString();
        String data = AESUtils.encryptToBase64(jsonStr, merchantAESKey);
        // The partner's key wins when partnerId is non-blank: merchant M1 with partner P2 reads
        // the key P2.public.
        String publicKey = ConfigurationUtils.getPublicKey(StringUtils.isNotBlank(partnerId) ? partnerId : merchantId);
        if (StringUtils.isBlank(publicKey)) {
            throw new IllegalArgumentException("no publicKey configuration");
        }
        String encryptKey;
        try {
            encryptKey = RSAUtils.encryptByPublicKey(merchantAESKey, publicKey);
        } catch (Exception e) {
            JSONObject json = new JSONObject();
            json.put(Constants.STATUS, Constants.ERROR);
            json.put(Constants.ERROR_MSG, "RSA encrypt error");
            throw new RequestException(json);
        }
        JSONObject json = new JSONObject();
        json.put(DATA, data);
        json.put(ENCRYPT_KEY, encryptKey);
        json.put(MERCHANT_ID, merchantId);
        // The requestId is copied in plain text from the request, so the envelope can be matched
        // without decrypting it; it is null if the request had none.
        json.put(REQUEST_ID, requestId);
        if (StringUtils.isNotBlank(partnerId)) {
            json.put(PARTNER_ID, partnerId);
        }
        return json;
    }

    public static JSONObject decryptWrap(String jsonObject) throws UnknownException {
        return decryptWrap(JSON.parseObject(jsonObject));
    }

    /**
     * AES RSA解密平台返回的信息
     *
     * @param json
     * @return
     * @throws UnknownException
     */
    public static JSONObject decryptWrap(JSONObject json) throws UnknownException {
        if (json == null) {
            return null;
        }
        // Each field is read as a string, whatever its JSON type. Only data, encryptKey and
        // merchantId are required, and if any one is missing the exception message shows all three
        // values.
        String data = json.get(DATA) == null ? null : String.valueOf(json.get(DATA));
        String encryptKey = json.get(ENCRYPT_KEY) == null ? null : String.valueOf(json.get(ENCRYPT_KEY));
        String merchantId = json.get(MERCHANT_ID) == null ? null : String.valueOf(json.get(MERCHANT_ID));
        String partnerId = json.get(PARTNER_ID) == null ? null : String.valueOf(json.get(PARTNER_ID));
        if (data == null || encryptKey == null || merchantId == null) {
            throw new IllegalArgumentException(String.format("data:[%s],encryptKey:[%s],merchantId:[%s]", data, encryptKey, merchantId));
        }
        String publicKey = ConfigurationUtils.getPublicKey(StringUtils.isNotBlank(partnerId) ? partnerId : merchantId);
        if (StringUtils.isBlank(publicKey)) {
            throw new IllegalArgumentException("no publicKey configuration");
        }
        String AESKey;
        try {
            // The AES key is recovered with the configured public key, chosen by the same
            // partner-then-merchant rule as in encryptWrap.
            AESKey = RSAUtils.decryptByPublicKey(encryptKey, publicKey);
        } catch (Exception e) {
            throw new UnknownException(e);
        }
        String realData = AESUtils.decryptFromBase64(data, AESKey);

        // A blank plaintext gives null instead of a parsed object.
        return StringUtils.isBlank(realData) ? null : JSON.parseObject(realData);
    }

    /**
     * hmac 为商户私钥对hmac字段的签名
     * data 为请求信息经随机AES密钥加密后的base64
     * encryptKey为AES密钥经平台公钥rsa加密
     *
     * @param merchantId
     * @param jsonObject
     * @return
     * @throws UnknownException
     */
    public static JSONObject bothEncryptWrap(String merchantId, JSONObject jsonObject) throws UnknownException {
        return bothEncryptWrap(merchantId, null, jsonObject);
    }


    /**
     * hmac 为商户私钥对hmac字段的签名
     * data 为请求信息经随机AES密钥加密后的base64
     * encryptKey为AES密钥经平台公钥rsa加密
     *
     * @param merchantId
     * @param partnerId
     * @param jsonObject
     * @return
     * @throws UnknownException
     */
    public static JSONObject bothEncryptWrap(String merchantId, String partnerId, JSONObject jsonObject) throws UnknownException {

        String data;
        String encryptKey;
        try {
            String privateKey = getPrivateKey(partnerId, merchantId);
            // The signature of the hmac field's bytes is written back into that field of the
            // caller's object, which is changed in place. The signature is therefore encrypted
            // together with the rest of the request.
            jsonObject.put(HMAC, RSAUtils.sign(jsonObject.getBytes(HMAC), privateKey));
            String randomKey = RandomUtils.generateAlphaAndDigit(16);
            LOGGER.info("bothEncryptWrap requestId:{}",jsonObject.getString(REQUEST_ID));
            data = AESUtils.encryptToBase64(jsonObject.toJSONString(), randomKey);
            // Unlike encryptWrap, the RSA key here is the certificate reader's single public key,
            // whatever the merchant. Any failure in this block is wrapped as UnknownException.
            encryptKey = RSAUtils.encryptByPublicKey(randomKey, certificateReader.readPublicKey());
        } catch (Exception e) {
            throw new UnknownException(e);
        }

        JSONObject json = new JSONObject();
        json.put(DATA, data);
        json.put(ENCRYPT_KEY, encryptKey);
        json.put(MERCHANT_ID, merchantId);
        json.put(REQUEST_ID, jsonObject.getString(REQUEST_ID));
        if (StringUtils.isNotBlank(partnerId)) {
            json.put(PARTNER_ID, partnerId);
        }
        return json;
    }

    /**
     * StringUtils.defaultIfBlank picks partnerId unless it is null or blank, and merchantId
     * otherwise; getOldPrivateKey uses the same rule.
     */
    private static String getPrivateKey(String partnerId, String merchantId) throws Exception {
        String key = StringUtils.defaultIfBlank(partnerId, merchantId);
        return certificateReader.readPrivateKey(key);
    }

    private static String getOldPrivateKey(String partnerId, String merchantId) throws Exception {
        String key = StringUtils.defaultIfBlank(partnerId, merchantId);
        return certificateReader.readOldPrivateKey(key);
    }

    /**
     * 商户方进行解密，私钥解密失败时尝试旧私钥
     *
     * @param json
     * @return
     * @throws UnknownException
     */
    public static JSONObject bothDecryptWrap(JSONObject json) throws UnknownException {


        // json is read without a null check, so it must not be null. When a required field is
        // missing, this method returns null, where decryptWrap throws.
        String data = json.get(DATA) == null ? null : String.valueOf(json.get(DATA));
        String encryptKey = json.get(ENCRYPT_KEY) == null ? null : String.valueOf(json.get(ENCRYPT_KEY));
        String merchantId = json.get(MERCHANT_ID) == null ? null : String.valueOf(json.get(MERCHANT_ID));
        String partnerId = json.get(PARTNER_ID) == null ? null : String.valueOf(json.get(PARTNER_ID));

        LOGGER.info("bothDecryptWrap merchantId:[{}],partnerId[{}]",merchantId,partnerId);

        if (data == null || encryptKey == null || merchantId == null) {
            return null;
        }

        String privateKey;
        String realEncryptKey = null;
        try {
            privateKey = getPrivateKey(partnerId, merchantId);
        } catch (Exception e) {
            throw new UnknownException(e);
        }

        // The current private key is tried first and the old one only after it fails. When both
        // fail, the UnknownException wraps the error from the current key, not the one from the
        // old key.
        try {
            realEncryptKey = RSAUtils.decryptByPrivateKey(encryptKey, privateKey);
        } catch (Exception e) {
            LOGGER.error("decryptByPrivateKey error",e);
            try {
                LOGGER.info("[decrypt] attempt old privateKey  ...");
                realEncryptKey = RSAUtils.decryptByPrivateKey(encryptKey, getOldPrivateKey(partnerId, merchantId));
            } catch (Exception e2) {
                LOGGER.warn("[decrypt] attempt old privateKey fail",e2.getMessage());
                throw new UnknownException(e);
            }
        }

        String realData;
        try {
            // realEncryptKey holds the AES key text at this point. A failure to decrypt data is
            // wrapped like the RSA errors above.
            realData = AESUtils.decryptFromBase64(data, realEncryptKey);
        } catch (Exception e) {
            throw new UnknownException(e);
        }

        return StringUtils.isBlank(realData) ? null : JSON.parseObject(realData);
    }


}
