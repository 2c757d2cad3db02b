/* Stand-in for the ad SDK around mbbanner.common.c.b (ad service, not served): only what b calls. */
package com.mbridge.msdk.mbbanner.common.b;

/** Hands the template URL download's outcome back to the loader as result type 3. */
public class e {
    private final com.mbridge.msdk.mbbanner.common.c.b loader;
    private final String unitId;

    public e(com.mbridge.msdk.mbbanner.common.c.b loader, String unitId) {
        this.loader = loader;
        this.unitId = unitId;
    }

    public void a(String url, boolean success) {
        loader.a(unitId, 3, url, success);
    }
}
