/*
 * Holds a separate configuration for prepay keys. It is loaded lazily from
 * prepay-config.properties or replaced through setConfigSource, and its getters return raw values
 * with no trimming and no file watching.
 */
package com.fenretix.falcon.sdk.util;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PrepayConfigurationUtils {

    final static Logger LOGGER = LoggerFactory.getLogger(PrepayConfigurationUtils.class);

    public final static String CONFIG_FILE = "prepay-config.properties";

    private static class Holder {
        public static Configuration config = null;

        static {
            try {
                config = new PropertiesConfiguration(CONFIG_FILE);
            } catch (ConfigurationException e) {
                LOGGER.error("classpath:" + CONFIG_FILE + " not found", e);
                config = new PropertiesConfiguration();
            }
        }
    }

    /**
     * The suffix is appended with no separator, so merchant M1 reads M1grantPublicKey, and
     * getPrivateKey reads M1privateKey.
     */
    public static String getGrantPublicKey(String merchantId) {
        return Holder.config.getString(merchantId + "grantPublicKey");
    }

    public static String getPrivateKey(String merchantId) {
        return Holder.config.getString(merchantId + "privateKey");
    }

    public static void setProperty(String key, Object value) {
        Holder.config.setProperty(key, value);
    }

    /**
     * Touching Holder first runs its initializer, so the file is loaded, or its absence logged,
     * before the given source replaces it.
     */
    public static void setConfigSource(Configuration configSource) {
        Holder.config = configSource;
    }


}
