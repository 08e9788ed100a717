// Stand-in for the host's startup preferences: the temporary folder is the JVM's.
package com.spss.java_client.core.common.prefs;

public class ExecStartupPreferences {

    public static String getTempDirectory() {
        return System.getProperty("java.io.tmpdir");
    }
}
