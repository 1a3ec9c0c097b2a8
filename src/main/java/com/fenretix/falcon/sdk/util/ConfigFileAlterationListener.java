/*
 * A file change listener that init prepares from the watched path; init returns the listener to
 * register.
 */
package com.fenretix.falcon.sdk.util;

import org.apache.commons.io.monitor.FileAlterationListener;

public interface ConfigFileAlterationListener extends FileAlterationListener {
    ConfigFileAlterationListener init(String filePath);
}
