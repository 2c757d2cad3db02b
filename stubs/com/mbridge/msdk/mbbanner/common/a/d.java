/* Stand-in for the ad SDK around mbbanner.common.c.b (ad service, not served): only what b calls. */
package com.mbridge.msdk.mbbanner.common.a;

import android.content.Context;

/** Builds a banner ad request's parameters. */
public class d {
    public static com.mbridge.msdk.foundation.same.net.g.d a(boolean headerBidding, Context context, String unitId,
            String sessionId, int showCount, b loadParam) {
        com.mbridge.msdk.foundation.same.net.g.d params = new com.mbridge.msdk.foundation.same.net.g.d();
        params.a("unit_id", unitId);
        params.a("package_name", context.getPackageName());
        params.a("session_id", sessionId == null ? "" : sessionId);
        params.a("show_count", String.valueOf(showCount));
        params.a("header_bidding", headerBidding ? "1" : "0");
        return params;
    }
}
