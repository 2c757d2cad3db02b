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
 * serve(), and the unit's next request gets them (a server hands each fill out once), answered on
 * the main thread, or an error when there are none.
 */
public class a_2 {
    private static final Map<String, CampaignUnit> SERVER = new ConcurrentHashMap<>();

    public a_2(Context context) {
    }

    public static void serve(String unitId, CampaignUnit campaignUnit) {
        SERVER.put(unitId, campaignUnit);
    }

    public void a(int method, d params, com.mbridge.msdk.mbbanner.common.f.a_2 listener, String adInfo) {
        final String unitId = params.a("unit_id");
        final CampaignUnit unit = SERVER.remove(unitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (unit == null || unit.getAds() == null || unit.getAds().isEmpty()) {
                listener.a(-1, "no campaigns for unit " + unitId);
            } else {
                listener.a(unit);
            }
        });
    }
}
