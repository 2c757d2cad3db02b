/* Stand-in for the ad SDK around mbbanner.common.c.b (ad service, not served): only what b calls. */
package com.mbridge.msdk.foundation.entity;

import java.util.ArrayList;

/** The ad server's answer for one unit: its session id and campaigns. */
public class CampaignUnit {
    private final String sessionId;
    private final ArrayList<CampaignEx> ads;

    public CampaignUnit(String sessionId, ArrayList<CampaignEx> ads) {
        this.sessionId = sessionId;
        this.ads = ads;
    }

    public String getSessionId() { return sessionId; }
    public ArrayList<CampaignEx> getAds() { return ads; }
}
