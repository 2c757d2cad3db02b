/* Stand-in for the ad SDK around mbbanner.common.c.b (ad service, not served): only what b calls. */
package com.mbridge.msdk.mbbanner.common.b;

/** The banner controller's request that a load and its reports belong to. */
public class b {
}
