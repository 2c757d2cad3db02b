/* Stand-in for the ad SDK around mbbanner.common.c.b (ad service, not served): only what b calls. */
package com.mbridge.msdk.foundation.same.c;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mbridge.msdk.mbbanner.common.b.f;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.function.Consumer;

/** Preloads campaign images: each URL is read off the main thread, and the outcome comes back on it. */
public class b {
    public static b a(Context context) {
        return new b();
    }

    public void a(String url, f listener) {
        load(url, read -> listener.a(url, read));
    }

    /** Reads the whole URL (a file: URL works offline) on a thread of its own, then tells the main thread whether it could. */
    public static void load(String url, Consumer<Boolean> done) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean read;
            try (InputStream in = new URL(url).openStream()) {
                byte[] buffer = new byte[8192];
                while (in.read(buffer) != -1) {
                }
                read = true;
            } catch (IOException e) {
                read = false;
            }
            boolean result = read;
            main.post(() -> done.accept(result));
        }).start();
    }
}
