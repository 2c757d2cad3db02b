/* Stand-in for the ad SDK around mbbanner.common.c.b (ad service, not served): only what b calls. */
package com.mbridge.msdk.foundation.same;

/** Reasons reported for campaigns that a load leaves out. */
public class a_2 {
    /** The campaign's app is installed already. */
    public static final String v = "app_installed";
}
