/* Stand-in for the ad SDK around mbbanner.common.c.b (ad service, not served): only what b calls. */
package com.mbridge.msdk.mbbanner.common.a;

/** What the banner controller passes for one load. */
public class b {
    private final String adInfo;

    public b(String adInfo) {
        this.adInfo = adInfo;
    }

    /** Ad info handed in by the app (bidding), or null. */
    public String c() {
        return adInfo;
    }
}
