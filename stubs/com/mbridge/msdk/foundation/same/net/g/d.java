/* Stand-in for the ad SDK around mbbanner.common.c.b (ad service, not served): only what b calls. */
package com.mbridge.msdk.foundation.same.net.g;

import java.util.LinkedHashMap;
import java.util.Map;

/** An ad request's parameters. */
public class d {
    private final Map<String, String> params = new LinkedHashMap<>();

    public void a(String key, String value) {
        params.put(key, value);
    }

    public String a(String key) {
        return params.get(key);
    }
}
