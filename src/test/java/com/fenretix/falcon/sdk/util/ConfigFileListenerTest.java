/*
 * Checks that writing, and then rewriting, a settings file in the watched folder changes what
 * ConfigurationUtils returns. Because the watcher runs on its own schedule, each check polls for
 * the new value instead of reading it once.
 */
package com.fenretix.falcon.sdk.util;

import static org.junit.Assert.assertEquals;

import com.fenretix.falcon.sdk.TestPlatform;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class ConfigFileListenerTest {

    /**
     * Polls up to 100 times at 100 ms, about 10 seconds, until the value appears. It returns the
     * last read so that a timeout shows the stale value in the failed assertion.
     */
    private static String awaitSetting(String key, String value) throws InterruptedException {
        for (int i = 0; i < 100 && !value.equals(ConfigurationUtils.getHmacKey(key)); i++) {
            Thread.sleep(100);
        }
        return ConfigurationUtils.getHmacKey(key);
    }

    @Test
    public void fileWrittenOrChangedInWatchedFolderChangesSettings() throws Exception {
        // Starting the platform installs the settings that the watcher works from.
        TestPlatform.start();
        // the test resources' common-config.properties watches target/dyna-config
        File file = new File("target/dyna-config/lw-config.properties");
        FileUtils.writeStringToFile(file, "dyna.key=first\n", "UTF-8");
        assertEquals("first", awaitSetting("dyna.key", "first"));
        // Rewriting the same file, with a value containing a space, must replace the earlier
        // value, not merely add the file once.
        FileUtils.writeStringToFile(file, "dyna.key=second value\n", "UTF-8");
        assertEquals("second value", awaitSetting("dyna.key", "second value"));
    }
}
