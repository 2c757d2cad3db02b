/* Stand-in for the ad SDK around mbbanner.common.c.b (ad service, not served): only what b calls. */
package com.mbridge.msdk.foundation.tools;

import android.text.TextUtils;

/** String checks. */
public class x {
    /** Whether the text has any characters. */
    public static boolean b(String text) {
        return !TextUtils.isEmpty(text);
    }
}
