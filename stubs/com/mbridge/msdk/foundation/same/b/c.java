/* Stand-in for the ad SDK around mbbanner.common.c.b (ad service, not served): only what b calls. */
package com.mbridge.msdk.foundation.same.b;

/** The SDK's cache folders. */
public enum c {
    MBRIDGE_700_HTML("mbridge_700_html");

    final String folder;

    c(String folder) {
        this.folder = folder;
    }
}
