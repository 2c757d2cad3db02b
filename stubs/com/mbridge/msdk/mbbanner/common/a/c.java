/* Stand-in for the ad SDK around mbbanner.common.c.b (ad service, not served): only what b calls. */
package com.mbridge.msdk.mbbanner.common.a;

/** A banner unit's settings and state: the ad server's session id and the show count with its limit. */
public class c {
    private final int showLimit;
    private volatile String sessionId;
    private volatile int showCount;

    public c(int showLimit) {
        this.showLimit = showLimit;
    }

    public String a() {
        return sessionId;
    }

    public void a(String sessionId) {
        this.sessionId = sessionId;
    }

    public int b() {
        return showCount;
    }

    public void a(int showCount) {
        this.showCount = showCount;
    }

    public int c() {
        return showLimit;
    }
}
