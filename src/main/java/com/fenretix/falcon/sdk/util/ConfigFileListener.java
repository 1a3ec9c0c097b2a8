/*
 * Copies properties from one watched file into ConfigurationUtils. init loads a matching file
 * already in the folder, and the monitor's onFileCreate and onFileChange reload it; every other
 * event is only logged or ignored. Only the file whose name equals common-config's
 * fenretix.config.properties is read, and its keys are written one at a time through
 * ConfigurationUtils.setProperty. A key dropped from the file, or a deleted file, therefore leaves
 * the last loaded value in place.
 */
package com.fenretix.falcon.sdk.util;

import java.io.File;
import java.util.Iterator;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.monitor.FileAlterationObserver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigFileListener implements ConfigFileAlterationListener {

    final static Logger LOGGER = LoggerFactory.getLogger(ConfigFileListener.class);


    @Override
    public ConfigFileAlterationListener init(String filePath) {
        LOGGER.info("ConfigFileListener#init ...filePath:{}", filePath);
        try {

            File fileDir = new File(filePath);
            // A path that is not a directory loads nothing here. The listener is still returned
            // and registered, and any error is logged rather than thrown.
            if (fileDir.isDirectory()) {
                // 初始化已存在的
                File[] configFiles = fileDir.listFiles();
                for (File configFile : configFiles) {
                    loadConfigFile(configFile);
                }
            }
        } catch (Exception e) {
            LOGGER.error("ConfigFileListener#init fail", e);
        }
        return this;
    }

    @Override
    public void onStart(FileAlterationObserver fileAlterationObserver) {

    }

    @Override
    public void onDirectoryCreate(File file) {
        LOGGER.info("ConfigFileListener#onDirectoryCreate  ...NOT SUPPORT");
    }

    @Override
    public void onDirectoryChange(File file) {
        LOGGER.info("ConfigFileListener#onDirectoryChange  ...NOT SUPPORT");
    }

    @Override
    public void onDirectoryDelete(File file) {
        LOGGER.info("ConfigFileListener#onDirectoryDelete  ...NOT SUPPORT");
    }

    @Override
    public void onFileCreate(File file) {
        LOGGER.info("ConfigFileListener#onFileCreate ...");
        loadConfigFile(file);
    }

    @Override
    public void onFileChange(File file) {
        LOGGER.info("ConfigFileListener#onFileChange ...");
        loadConfigFile(file);
    }

    @Override
    public void onFileDelete(File file) {
        LOGGER.info("ConfigFileListener#onFileDelete ...NOT SUPPORT");
    }

    @Override
    public void onStop(FileAlterationObserver fileAlterationObserver) {

    }

    /**
     * Any exception in a load, including a file that fails to parse, is logged for that file and
     * not thrown to the monitor.
     */
    private void loadConfigFile(File configFile) {
        try {
            LOGGER.info("-------------load------------{}--------start-------------------", configFile.getName());
            // 仅处理配置项fenretix.config.properties指定的文件
            if (!CommonConfigUtils.get("fenretix.config.properties").equals(configFile.getName())) {
                LOGGER.info("---------------NOT SUPPORT THIS FILE");
                return;
            }

            Configuration config = new PropertiesConfiguration(configFile);
            final Iterator<String> iter = config.getKeys();
            while (iter.hasNext()) {
                final String key = iter.next();
                LOGGER.info(" key:{}", key);

                if (CommonConfigUtils.get("fenretix.config.properties").equals(configFile.getName())) {
                    // Each value replaces the current one in the shared configuration: a line
                    // M1.public=abc makes the next getPublicKey("M1") return abc.
                    ConfigurationUtils.setProperty(key, config.getString(key));
                }
            }
            LOGGER.info("--------------load-----------{}-----------end----------------", configFile.getName());
        } catch (Exception e) {
            LOGGER.error("ConfigFileListener#loadConfigFile  load file " + configFile.getName() + " fail...", e);
        }
    }
}
