/* Stand-in for the ad SDK around mbbanner.common.c.b (ad service, not served): only what b calls. */
package com.mbridge.msdk.mbbanner.common.f;

import com.mbridge.msdk.foundation.entity.CampaignUnit;

/** Listener of a banner ad request. */
public abstract class a_2 {
    public String d_3;
    public String e_3;
    public int f_3;
    private String adInfo;

    public abstract void a(CampaignUnit campaignUnit);

    public abstract void a(int errorCode, String message);

    public void a(String adInfo) {
        this.adInfo = adInfo;
    }
}
