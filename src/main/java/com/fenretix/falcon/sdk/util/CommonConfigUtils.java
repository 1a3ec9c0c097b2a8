/*
 * Loads common-config.properties once, when the class loads, and serves its values trimmed.
 * ConfigurationUtils reads the watched folder path from it, and ConfigFileListener reads the name
 * of the file to load.
 */
package com.fenretix.falcon.sdk.util;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonConfigUtils {
    final static Logger LOGGER = LoggerFactory.getLogger(CommonConfigUtils.class);

    private static Configuration config = null;

    private static final String CONFIG_FILE = "common-config.properties";

    static {
        try {
            // A missing file is only logged; config is then empty and every later get gives null.
            config = new PropertiesConfiguration(CONFIG_FILE);
        } catch (ConfigurationException e) {
            LOGGER.error("classpath:" + CONFIG_FILE + " not found", e);
            config = new PropertiesConfiguration();
        }
    }

    /**
     * An absent key gives null, because trim keeps null as null; surrounding spaces are stripped
     * from any value.
     */
    public static String get(String key) {
        return StringUtils.trim(config.getString(key));
    }

    public static String getDynaConfigPath() {
        return StringUtils.trim(config.getString("dyna.config.file.path"));
    }


}
