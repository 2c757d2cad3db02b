/* Stand-in for the ad SDK around mbbanner.common.c.b (ad service, not served): only what b calls. */
package com.mbridge.msdk.mbbanner.common.b;

/** Hands the image preload's outcome back to the loader as result type 1. */
public class f {
    private final com.mbridge.msdk.mbbanner.common.c.b loader;
    private final String unitId;

    public f(com.mbridge.msdk.mbbanner.common.c.b loader, String unitId) {
        this.loader = loader;
        this.unitId = unitId;
    }

    public void a(String url, boolean success) {
        loader.a(unitId, 1, url, success);
    }
}
