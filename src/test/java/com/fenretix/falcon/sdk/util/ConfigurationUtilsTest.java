/*
 * Checks where ConfigurationUtils and PrepayConfigurationUtils read settings from. Prepay values
 * come from the properties file on the test classpath until a caller installs its own source. For
 * ConfigurationUtils, values are trimmed, timeouts are parsed to Integer, unset timeouts give
 * null, and public keys are looked up as merchant id plus ".public". Installing a source replaces
 * the SDK settings for the rest of the run, until TestPlatform.start reinstalls its own.
 */
package com.fenretix.falcon.sdk.util;

import static org.junit.Assert.assertEquals;

import org.apache.commons.configuration.BaseConfiguration;
import org.junit.Test;

public class ConfigurationUtilsTest {

    @Test
    public void settingsComeFromFileOrCallersSource() {
        // test resources' prepay-config.properties
        assertEquals("grant-key-M100", PrepayConfigurationUtils.getGrantPublicKey("M100"));
        BaseConfiguration prepay = new BaseConfiguration();
        prepay.setProperty("M100privateKey", "private-key-M100");
        // After this call, lookups come from the caller's source, under the key merchant id +
        // "privateKey".
        PrepayConfigurationUtils.setConfigSource(prepay);
        assertEquals("private-key-M100", PrepayConfigurationUtils.getPrivateKey("M100"));

        BaseConfiguration source = new BaseConfiguration();
        // The surrounding spaces are trimmed, so the getter returns the bare URL.
        source.setProperty("pay.order.url", " https://platform.example/pay/order ");
        // The string "1500" is read back as Integer 1500.
        source.setProperty("fenretix.sdk.net.client.defaultReadTimeout", "1500");
        source.setProperty("M100.public", "public-key");
        ConfigurationUtils.setConfigSource(source);
        assertEquals("https://platform.example/pay/order", ConfigurationUtils.getPayOrderUrl());
        assertEquals(Integer.valueOf(1500), ConfigurationUtils.getReadTimeout());
        // No connect timeout is set, so the getter returns null rather than a default.
        assertEquals(null, ConfigurationUtils.getConnectTimeout());
        // The key M100.public is found by passing only the merchant id.
        assertEquals("public-key", ConfigurationUtils.getPublicKey("M100"));
    }
}
