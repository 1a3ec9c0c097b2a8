package com.fenretix.falcon.sdk.util;

import static com.fenretix.falcon.sdk.TestPlatform.MERCHANT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.fenretix.falcon.sdk.TestPlatform;
import com.fenretix.falcon.sdk.builder.BuilderSupport;
import com.fenretix.falcon.sdk.customer.account.builder.AccountQueryBuilder;
import com.fenretix.falcon.sdk.customer.auth.builder.LivePhotoAuthBuilder;
import com.fenretix.falcon.sdk.customer.auth.builder.LivePhotoAuthQueryBuilder;
import com.fenretix.falcon.sdk.customer.payorder.builder.OrderVoucherBuilder;
import com.fenretix.falcon.sdk.customer.signup.builder.SignUpBuilder;
import com.fenretix.falcon.sdk.customer.signup.builder.SignUpQueryBuilder;
import com.fenretix.falcon.sdk.reader.PathCertificateReader;
import com.fenretix.falcon.stub.PlatformStub;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Base64;

import javax.crypto.Cipher;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The envelopes and signatures that every job rests on, checked against the platform's side.
 */
public class CipherWrapperTest {

    /**
     * Must match M100's hmac key in the test settings, because each build below is compared with
     * signMd5 under this key.
     */
    private static final String KEY = "test-hmac-key-M100";

    private static PlatformStub platform;

    @BeforeClass
    public static void startPlatform() throws Exception {
        platform = TestPlatform.start();
    }

    /**
     * Rebuilds the SHA digest of the request's hmac source and checks the RSA signature in its
     * hmac field with the public key from the named certificate file.
     */
    private static boolean signedBy(String certificate, JSONObject request) throws Exception {
        byte[] digest = RSAUtils.encryptSHA(BuilderSupport.orderHmacSource(request).getBytes("UTF-8"));
        return RSAUtils.verify(digest, PathCertificateReader.publicKeyOf("stubs/keys/" + certificate + ".cer"), request.getString("hmac"));
    }

    private static JSONObject reply(String status) {
        JSONObject reply = new JSONObject();
        reply.put("requestId", "R1");
        reply.put("status", status);
        return reply;
    }

    @Test
    public void requestEnvelopeOpensAtPlatformWithMerchantSignature() throws Exception {
        // Without a partner, the envelope shows the request id in clear but has no partnerId
        // field.
        JSONObject envelope = new AccountQueryBuilder(MERCHANT).setRequestId("R1").bothEncryptBuild();
        assertEquals("R1", envelope.getString("requestId"));
        assertNull(envelope.get("partnerId"));
        JSONObject request = platform.open(envelope);
        assertEquals(MERCHANT, request.getString("merchantId"));
        assertTrue(signedBy(MERCHANT, request));
        // Changing any signed field after opening must break the signature check.
        request.put("requestId", "R2");
        assertFalse(signedBy(MERCHANT, request));
    }

    @Test
    public void requestEnvelopeLeavesPlainRequestOutOfInfoLog() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // The SDK's info log evidently goes to System.err, so it is captured here. The finally
        // block restores the real stream even if the build throws.
        System.setErr(new PrintStream(log, true, "UTF-8"));
        try {
            new LivePhotoAuthBuilder(MERCHANT).setRequestId("R1").setName("name").setIdCardNumber("110101199001011234").bothEncryptBuild();
        } finally {
            System.setErr(err);
        }
        // The id card number must not show up in the log, while the log line naming the request id
        // must.
        assertFalse(log.toString("UTF-8").contains("110101199001011234"));
        assertTrue(log.toString("UTF-8").contains("bothEncryptWrap requestId:R1"));
    }

    @Test
    public void replyOpensWithCurrentKeyAndRotatedOutKey() throws Exception {
        assertEquals("SUCCESS", CipherWrapper.bothDecryptWrap(platform.seal(MERCHANT, null, reply("SUCCESS"), MERCHANT)).getString("status"));
        // A reply sealed with the older M100-old key must still open, so replies signed before a
        // key change remain readable.
        assertEquals("ACCEPT", CipherWrapper.bothDecryptWrap(platform.seal(MERCHANT, null, reply("ACCEPT"), "M100-old")).getString("status"));
    }

    @Test
    public void partnerEnvelopesUsePartnerKeys() throws Exception {
        JSONObject json = new JSONObject();
        json.put("requestId", "R1");
        // The digest stands in the hmac field before wrapping. After opening, the platform finds a
        // signature that checks against P200's certificate only, not M100's.
        json.put("hmac", RSAUtils.encryptSHA(BuilderSupport.orderHmacSource(json).getBytes("UTF-8")));
        JSONObject envelope = CipherWrapper.bothEncryptWrap(MERCHANT, "P200", json);
        assertEquals("P200", envelope.getString("partnerId"));
        JSONObject request = platform.open(envelope);
        assertTrue(signedBy("P200", request));
        assertFalse(signedBy(MERCHANT, request));
        // Replies for a partner are sealed with P200's key and open in the SDK all the same.
        assertEquals("SUCCESS", CipherWrapper.bothDecryptWrap(platform.seal(MERCHANT, "P200", reply("SUCCESS"), "P200")).getString("status"));
    }

    @Test
    public void signMd5IsHmacMd5InHex() {
        // RFC 2104 test vector
        assertEquals("750c783e6ab0b503eaa86e310a5db738", SignUtils.signMd5("what do ya want for nothing?", "Jefe"));
    }

    @Test
    public void buildSignsOwnFieldOrderWithMd5() {
        // build joins values in each builder's own field order with no separators, for example
        // "M100" + "R1" + "name" + "id".
        assertEquals(SignUtils.signMd5("M100R1nameid", KEY),
                new LivePhotoAuthBuilder(MERCHANT).setRequestId("R1").setName("name").setIdCardNumber("id").build().getString("hmac"));
        assertEquals(SignUtils.signMd5("M100R1", KEY), new LivePhotoAuthQueryBuilder(MERCHANT).setRequestId("R1").build().getString("hmac"));
        assertEquals(SignUtils.signMd5("M100R1P1S1", KEY),
                new OrderVoucherBuilder(MERCHANT).setRequestId("R1").setPlatformRequestId("P1").setSubOrderNo("S1").build().getString("hmac"));
        assertEquals(SignUtils.signMd5("M100R1nameid138", KEY),
                new SignUpBuilder(MERCHANT).setRequestId("R1").setSignatoryName("name").setSignatoryIdNumber("id").setSignatoryMobile("138").build().getString("hmac"));
        // The user id is both signed ("M100R1U1") and sent as its own field.
        JSONObject query = new SignUpQueryBuilder(MERCHANT).setRequestId("R1").setUserId("U1").build();
        assertEquals(SignUtils.signMd5("M100R1U1", KEY), query.getString("hmac"));
        assertEquals("U1", query.getString("userId"));
    }

    @Test
    public void encryptBuildOpensAtPlatformWithMd5OfOrderedSource() throws Exception {
        // Unlike build above, the signed values here follow sorted key order, so "138" comes
        // before "name".
        JSONObject request = platform.open(new SignUpBuilder(MERCHANT).setRequestId("R1").setSignatoryName("name").setSignatoryMobile("138").encryptBuild());
        // keys in ascending order: merchantId, requestId, signatoryMobile, signatoryName
        assertEquals(SignUtils.signMd5("M100R1138name", KEY), request.getString("hmac"));
        assertEquals("name", request.getString("signatoryName"));
    }

    @Test
    public void decryptWrapOpensMessageEncryptedWithPlatformPrivateKey() throws Exception {
        // The 16-character AES key is encrypted with the platform's private key, so decryptWrap
        // can recover it only through the matching public key.
        String aesKey = RandomUtils.generateAlphaAndDigit(16);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, java.security.KeyFactory.getInstance("RSA").generatePrivate(new java.security.spec.PKCS8EncodedKeySpec(
                Base64.getDecoder().decode(PathCertificateReader.privateKeyOf("stubs/keys/platform.p12", PlatformStub.PASSWORD)))));
        JSONObject message = new JSONObject();
        message.put("merchantId", MERCHANT);
        message.put("encryptKey", Base64.getEncoder().encodeToString(cipher.doFinal(aesKey.getBytes("UTF-8"))));
        message.put("data", AESUtils.encryptToBase64("{\"status\":\"SUCCESS\"}", aesKey));
        // Success requires unwrapping the key with RSA and then decrypting the AES data.
        assertEquals("SUCCESS", CipherWrapper.decryptWrap(message).getString("status"));
    }
}
