/* Stand-in for the ad SDK around mbbanner.common.c.b (ad service, not served): only what b calls. */
package com.mbridge.msdk.mbbanner.common.util;

import android.util.Log;

import com.mbridge.msdk.foundation.entity.CampaignUnit;
import com.mbridge.msdk.mbbanner.common.b.b;

/** Reports a banner load's steps to the log under the tag "BannerReport": its outcome at level info. */
public class a_2 {
    private static final String TAG = "BannerReport";

    public void a(boolean hasAdInfo) {
        Log.d(TAG, "request, ad info " + (hasAdInfo ? "given" : "none"));
    }

    public void a(b request, CampaignUnit campaignUnit, String unitId) {
        Log.d(TAG, "response for " + unitId + ": " + (campaignUnit == null ? "none" : campaignUnit.getAds().size() + " campaigns"));
    }

    public void a(b request, String unitId) {
        Log.i(TAG, "load success " + unitId);
    }

    public void b(b request, String unitId) {
        Log.i(TAG, "load failed " + unitId);
    }

    public void a(b request, String message, String unitId) {
        Log.i(TAG, "load failed " + unitId + ": " + message);
    }
}
