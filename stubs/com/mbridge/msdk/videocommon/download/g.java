/* Stand-in for the ad SDK around mbbanner.common.c.b (ad service, not served): only what b calls. */
package com.mbridge.msdk.videocommon.download;

import com.mbridge.msdk.foundation.same.c.b;
import com.mbridge.msdk.mbbanner.common.b.e;

/** Downloads banner template URLs: read off the main thread, the outcome handed back on it. */
public class g {
    private static final g INSTANCE = new g();

    public static g a() {
        return INSTANCE;
    }

    public void a(String url, e listener) {
        b.load(url, read -> listener.a(url, read));
    }
}
