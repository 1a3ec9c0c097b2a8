/*
 * Central lookup for SDK settings. Each getter maps a fixed key, or one built from a merchant
 * code, to a trimmed value in one shared Configuration, which a lazily initialized nested class
 * holds. That configuration is lw-config.properties unless setConfigSource supplied another
 * source. When common-config names a watch folder, a background monitor started on first use keeps
 * writing the watched file's keys into it through setProperty. Blank string values are logged as
 * warnings but still returned.
 */
package com.fenretix.falcon.sdk.util;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.monitor.FileAlterationMonitor;
import org.apache.commons.io.monitor.FileAlterationObserver;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ConfigurationUtils {

    final static Logger LOGGER = LoggerFactory.getLogger(ConfigurationUtils.class);

    /**
     * Only setConfigSource sets this; it tells the holder not to load the properties file.
     */
    private static boolean customSource = false;

    /**
     * The caller's source when setConfigSource runs before first use, so that ConfigFileListener
     * loads the watched file into it when the holder starts.
     */
    private static Configuration firstSource = null;

    /**
     * The JVM initializes this class once, on first access to Holder.config, and serializes that
     * step. The file is therefore read and the monitor started only once, and only when a setting
     * is first read or set.
     */
    private static class Holder{
        public static Configuration config=null;
        static {
            // Starts from the caller's source if setConfigSource ran first. Otherwise the file
            // replaces it below, and a failed load leaves an empty configuration.
            config = firstSource;
            try {
                if(!customSource) {
                    config = new PropertiesConfiguration(CONFIG_FILE);
                }
            } catch (ConfigurationException e) {
                LOGGER.error("classpath:lw-config.properties not found", e);
                config = new PropertiesConfiguration();
            }
            // Must run after config is assigned. ConfigFileListener.init loads existing files
            // through setProperty, which reaches Holder.config during this same initialization and
            // so needs it set.
            startConfigFileListener();
        }
    }

    /**
     * When dyna.config.file.path is set, ConfigFileListener loads the file named by
     * fenretix.config.properties in that folder now and whenever it is created or changed. The
     * monitor's thread is a daemon, so it never keeps the caller's program alive.
     */
    private static void startConfigFileListener() {
        String dynaConfigPath = CommonConfigUtils.getDynaConfigPath();
        if (StringUtils.isBlank(dynaConfigPath)) {
            return;
        }
        try {
            FileAlterationObserver observer = new FileAlterationObserver(dynaConfigPath);
            observer.addListener(new ConfigFileListener().init(dynaConfigPath));
            // The observer checks the folder every 2000 ms on the monitor's own thread.
            FileAlterationMonitor monitor = new FileAlterationMonitor(2000L, observer);
            monitor.setThreadFactory(new BasicThreadFactory.Builder().namingPattern("ConfigFileListener-%d").daemon(true).build());
            monitor.start();
        } catch (Exception e) {
            LOGGER.error("ConfigFileListener start fail, path:" + dynaConfigPath, e);
        }
    }

    private static final String PUBLIC = ".public";
    
    /**
     * Read only when Holder initializes, so a change takes effect only if it is made before the
     * first setting is read or set.
     */
    public static String CONFIG_FILE = "lw-config.properties";

    /**
     * Trims the value. A missing or blank value is logged as a warning and still returned as it is
     * (null when the key is absent, empty when it is blank), so callers must handle both.
     */
    private static String getString(String key) {
        String value = StringUtils.trim(Holder.config.getString(key));
        if(StringUtils.isBlank(value)){
            LOGGER.warn("ConfigurationUtils.getString:["+key+"] is blank");
        }
        return value;
    }

    /**
     * The timeout getters pass null as the default, so an absent key gives null rather than a
     * number.
     */
    private static Integer getInteger(String key, Integer defaultValue) {
        return Holder.config.getInteger(key, defaultValue);
    }

    /**
     * The key is the merchant code plus .public, so M1 gives M1.public; getHmacKey uses the bare
     * code as the key.
     */
    public static String getPublicKey(String merchantCode) {
        return getString(merchantCode + PUBLIC);
    }

    public static String getHmacKey(String merchantCode) {
        return getString(merchantCode);
    }

    public static String getPayOrderUrl() {
        return getString("pay.order.url");
    }

    public static String getMerchantPayOrderUrl() {
        return getString("merchant.pay.order.url");
    }

    public static String getPayOrderQueryUrl() {
        return getString("pay.order.query.url");
    }

    public static String getTaxQueryUrl() {
        return getString("pay.tax.query.url");
    }

    public static String getPayOrderDetailQueryUrl() {
        return getString("pay.order.detail.query.url");
    }

    public static String getMerchantPayOrderDetailQueryUrl() {
        return getString("pay.merchant.order.detail.query.url");
    }

    public static String getMerchantTransDetailQueryUrl() {
        return getString("pay.merchant.trans.detail.query.url");
    }

    public static String getAccountQueryUrl() {
        return getString("account.query.url");
    }

    public static String getCreateInsuranceUrl() {
        return getString("insurance.create.url");
    }

    public static String getQueryInsuranceUrl() {
        return getString("insurance.query.url");
    }

    public static String getMerchantAccountQueryUrl() {
        return getString("account.merchant.query.url");
    }

    public static String getAccountSubrogateQueryUrl() {
        return getString("account.subrogate.query.url");
    }

    public static String getRechargeQueryUrl() {
        return getString("account.recharge.query.url");
    }
    public static String getOrderVoucherUrl(){
        return getString("order.voucher.url");
    }

    public static String getSignUpUrl(){
        return getString("signUp.order.url");
    }

    public static String getLivePhotoAuthUrl(){
        return getString("live.photo.auth.url");
    }
    public static String getLivePhotoAuthQueryUrl(){
        return getString("live.photo.auth.query.url");
    }

    public static String getSignUpQueryUrl(){
    	return getString("signUp.query.url");
    }
    public static String getPayOrderInvoiceUrl() {    	
    	return getString("pay.order.invoice.url");
    }

    public static String getPayOrderInvoiceQueryUrl() {
        return getString("pay.order.invoice.query.url");
    }

    public static String getInvoiceRecordQueryUrl() {
        return getString("pay.order.invoice.record.url");
    }



    public static Integer getConnectTimeout() {
        return getInteger("fenretix.sdk.net.client.defaultConnectTimeout", null);
    }

    public static Integer getReadTimeout() {
        return getInteger("fenretix.sdk.net.client.defaultReadTimeout", null);
    }


    public static String getHttpContentType() {
        return getString("http.content.type");
    }

    public static String getHttpContentTypeV2() {
        return getString("http.content.type.v2");
    }

    public static String getHttpContentTypeV3() {
        return getString("http.content.type.v3");
    }

    public static String getServerPublicKey(){
        return getString("server.public.key.path");
    }

    /**
     * Key file settings use keys prefixed with the merchant code, such as
     * M1.client.private.key.path and M1.client.private.key.password. The old-key getters below
     * insert .old after .client.
     */
    public static String getClientPrivateKeyPath(String merchantCode){
        return getString(merchantCode+".client.private.key.path");
    }

    public static String getClientPrivateKeyPassword(String merchantCode){
        return getString(merchantCode+".client.private.key.password");
    }

    /**
     * Touching Holder here first initializes it if needed. ConfigFileListener calls this for every
     * key in the watched file.
     */
    public static void setProperty(String key, Object value){
        Holder.config.setProperty(key,value);
    }

    /**
     * firstSource and customSource must be set before Holder is touched. The assignment below
     * triggers Holder's initialization, which takes this source, skips the file and starts the
     * monitor; the assignment then stores the same source. If Holder is already initialized, the
     * call only swaps the source that the getters read and the monitor writes to.
     */
    public static void setConfigSource(Configuration configSource){
        if(configSource==null){
            throw new IllegalArgumentException("configSource is null");
        }
        firstSource = configSource;
        customSource=true;
        Holder.config = configSource;
    }


    public static String getOldClientPrivateKeyPath(String merchantCode) {
        return getString(merchantCode+".client.old.private.key.path");
    }


    public static String getOldClientPrivateKeyPassword(String merchantCode) {
        return getString(merchantCode+".client.old.private.key.password");
    }

}
