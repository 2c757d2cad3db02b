/* Stand-in for the ad SDK around mbbanner.common.c.b (ad service, not served): only what b calls. */
package com.mbridge.msdk.foundation.same.b;

import java.io.File;

/**
 * Cache folders, under java.io.tmpdir, which Android points at the app's cache folder.
 */
public class e {
    /** The folder's path, made when missing. */
    public static String b(c folder) {
        File dir = new File(System.getProperty("java.io.tmpdir"), "mbridge/" + folder.folder);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
