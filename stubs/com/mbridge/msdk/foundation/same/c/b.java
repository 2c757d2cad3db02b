/* Stand-in for the ad SDK around mbbanner.common.c.b (ad service, not served): only what b calls. */
package com.mbridge.msdk.foundation.same.c;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.mbridge.msdk.mbbanner.common.b.f;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Preloads campaign images: each URL is read and decoded off the main thread. */
public class b {
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static b instance;

    public static synchronized b a(Context context) {
        if (instance == null) {
            instance = new b();
        }
        return instance;
    }

    public void a(String url, f listener) {
        EXECUTOR.execute(() -> {
            byte[] bytes = read(url);
            listener.a(url, bytes != null && BitmapFactory.decodeByteArray(bytes, 0, bytes.length) != null);
        });
    }

    /** The URL's content (a file: URL works offline), or null when it can't be read. */
    public static byte[] read(String url) {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
