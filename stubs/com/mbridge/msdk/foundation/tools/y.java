/* Stand-in for the ad SDK around mbbanner.common.c.b (ad service, not served): only what b calls. */
package com.mbridge.msdk.foundation.tools;

/** String helpers. */
public class y {
    /** The text, or "" for null. */
    public static String a(String text) {
        return text == null ? "" : text;
    }
}
