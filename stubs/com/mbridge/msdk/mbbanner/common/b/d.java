/* Stand-in for the ad SDK around mbbanner.common.c.b (ad service, not served): only what b calls. */
package com.mbridge.msdk.mbbanner.common.b;

/** The banner controller's callback: a load for the unit has ended. */
public interface d {
    void a(String unitId);
}
