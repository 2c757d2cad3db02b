/* Stand-in for the ad SDK around mbbanner.common.c.b (ad service, not served): only what b calls. */
package com.mbridge.msdk.mbbanner.common.e;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mbridge.msdk.foundation.entity.CampaignUnit;
import com.mbridge.msdk.foundation.same.net.g.d;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends banner ad requests. The ad server is in memory: a caller registers a unit's campaigns with
 * serve(), and a request for the unit answers them on the main thread, or an error when none are.
 */
public class a_2 {
    private static final Map<String, CampaignUnit> SERVER = new ConcurrentHashMap<>();

    private final Context context;

    public a_2(Context context) {
        this.context = context;
    }

    public static void serve(String unitId, CampaignUnit campaignUnit) {
        SERVER.put(unitId, campaignUnit);
    }

    public void a(int method, d params, com.mbridge.msdk.mbbanner.common.f.a_2 listener, String adInfo) {
        final CampaignUnit unit = SERVER.get(params.a("unit_id"));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (unit == null) {
                listener.a(-1, "no campaigns for unit " + params.a("unit_id"));
            } else {
                listener.a(unit);
            }
        });
    }
}
