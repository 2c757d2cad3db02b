/*
 * Device and app helpers for the Unity side, all working on UnityPlayer.currentActivity. The notch
 * check points DeviceUtils at the current activity before asking it, and the device id falls back
 * through several sources. The store launcher and the process kill act on the system directly.
 */
package com.renbezo.unitool;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.renbezo.unitool.utils.DeviceUtils;

import java.util.UUID;

public class NativeToolMgr {
    private final static String TAG = "NativeToolMgr";

    public final static NativeToolMgr INSTANCE = new NativeToolMgr();

    public boolean IsNotchScreen() {
        // Must come before the DeviceUtils call, since isNotchScreen reads the activity stored
        // here.
        DeviceUtils.setMainActivity(UnityPlayer.currentActivity);
        return DeviceUtils.isNotchScreen();
    }

    public void DoKillApp() {
        //结束自身
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public String GetDevicesId() {
        // Tries the Android ID first, then DeviceUtils.GetDeviceId, which relies on an activity
        // set earlier through setMainActivity, and last a random UUID that is new on every call.
        String deviceId = Settings.System.getString(UnityPlayer.currentActivity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = DeviceUtils.GetDeviceId();
        }
        if(TextUtils.isEmpty(deviceId)){
            deviceId = UUID.randomUUID().toString();
        }
        return deviceId;
    }

    public static void DoOpenGooglePlay(){
        final Activity activity = UnityPlayer.currentActivity;
        Log.d(TAG, "openGooglePlay");
        if (activity != null) {
            try {
                final String packageName = "com.android.vending";// "com.android.vending"--Google Play Store
                PackageManager packageManager = activity.getPackageManager();
                Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
                if (launchIntent != null) {
                    // NEW_TASK opens the store in its own task rather than on top of the game's
                    // activity.
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    activity.startActivity(launchIntent);
                } else {
                    // A null intent means no launchable app with that package is installed, so
                    // nothing opens.
                    Log.e(TAG, "openGooglePlay error intent == null");
                }
            } catch (Exception e) {
                Log.e(TAG, "openGooglePlay error,", e);
            }
        }
    }
}
