/*
 * Gives the SDK version string that SdkWorker sends as "ver".
 */
package net.pelnetia.SDK.config;

public class SdkVersion {
    private static final String VERSION = "1.0";

    public static String getVersion() {
        return VERSION;
    }
}
