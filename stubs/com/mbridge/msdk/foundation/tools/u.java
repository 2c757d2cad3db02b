/* Stand-in for the ad SDK around mbbanner.common.c.b (ad service, not served): only what b calls. */
package com.mbridge.msdk.foundation.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.mbridge.msdk.foundation.entity.CampaignEx;

/** Campaign and device helpers. */
public class u {
    /** Raw data kept for a unit's next ad request: this app keeps none, so no request carries any. */
    public static String e(String unitId) {
        return null;
    }

    /** Whether the campaign retargets users who have its app. */
    public static boolean b(CampaignEx campaign) {
        return campaign != null && campaign.isRetarget();
    }

    /** Whether the package is installed on this device. */
    public static boolean c(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Reports a campaign that a load leaves out, with the reason. */
    public static void a(String unitId, CampaignEx campaign, String reason) {
        Log.d("MBridge", "unit " + unitId + " leaves out " + campaign.getPackageName() + ": " + reason);
    }
}
