/* Stand-in for the ad SDK around mbbanner.common.c.b (ad service, not served): only what b calls. */
package com.mbridge.msdk.foundation.tools;

/** String checks. */
public class x {
    /** Whether the text has any characters. */
    public static boolean b(String text) {
        return text != null && text.length() > 0;
    }
}
