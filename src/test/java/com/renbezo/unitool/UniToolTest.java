/*
 * Checks UniToolMgr, NativeToolMgr and DeviceUtils against Robolectric shadows. Each test sets a
 * device fact through a shadow, such as build fields, system properties, package features,
 * connectivity, audio, location or the vibrator, and compares what the helper reports. setUp gives
 * the Unity player and DeviceUtils the same fresh activity, and the tests that clear it check the
 * fallback answers.
 */
package com.renbezo.unitool;

import static android.net.ConnectivityManager.*;
import static com.renbezo.unitool.utils.DeviceUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import com.renbezo.unitool.utils.DeviceUtils;
import com.unity3d.player.UnityPlayer;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UniToolTest {
    /**
     * Used only by devicesIdFallsBack. A read of ANDROID_ID through Settings.System is served from
     * Settings.Secure, and every other name goes to the stock shadow.
     */
    @Implements(Settings.System.class)
    public static class SystemToSecure extends ShadowSettings.ShadowSystem {
        @Implementation
        protected static String getStringForUser(ContentResolver r, String name, int user) {
            return name.equals(Settings.Secure.ANDROID_ID) ? Settings.Secure.getString(r, name)
                    : ShadowSettings.ShadowSystem.getStringForUser(r, name, user);
        }
    }

    private Activity a;
    private final NativeToolMgr tool = NativeToolMgr.INSTANCE;

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = a = Robolectric.buildActivity(Activity.class).setup().get();
        // DeviceUtils keeps its own activity reference, separate from UnityPlayer.currentActivity,
        // so both have to be set.
        setMainActivity(a);
    }

    private String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Throws if nothing has been logged under the tag.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void sendMessageReachesUnity() {
        UniToolMgr.SendMessageToUnity("EyuLoginMsg", "{}");
        // Unity messages take the form "NativeReceiver.OnNativeCallBack: " followed by the message
        // name, %, the payload and a trailing %.
        assertEquals("NativeReceiver.OnNativeCallBack: EyuLoginMsg%{}%", lastLog("Unity"));
    }

    @Test
    public void notchByVendor() {
        // Without an activity, the notch check answers false instead of failing.
        setMainActivity(null);
        assertFalse(tool.IsNotchScreen());
        ShadowBuild.setManufacturer("Xiaomi");
        // For one manufacturer, a system property set to "1" marks a notch.
        ShadowSystemProperties.override("ro.miui.notch", "1");
        assertTrue(tool.IsNotchScreen());
        ShadowBuild.setManufacturer("OPPO");
        // For another manufacturer, a package feature marks a notch.
        shadowOf(a.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertTrue(tool.IsNotchScreen());
    }

    @Test
    @Config(shadows = SystemToSecure.class)
    public void devicesIdFallsBack() {
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setImei("35");
        // With the permission granted and an IMEI set, two calls still return different values. At
        // the default target SDK the IMEI is not used, and each call produces a fresh value.
        assertNotEquals(tool.GetDevicesId(), tool.GetDevicesId());
        a.getApplicationInfo().targetSdkVersion = 28;
        // Lowering targetSdkVersion to 28 makes the IMEI the answer.
        assertEquals("35", tool.GetDevicesId());
        Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "42");
        // Once ANDROID_ID is set, it takes precedence over the IMEI.
        assertEquals("42", tool.GetDevicesId());
    }

    @Test
    public void openGooglePlayWhenInstalled() {
        NativeToolMgr.DoOpenGooglePlay();
        // With no launcher for the store package, the error is logged and nothing is started.
        assertEquals("openGooglePlay error intent == null", lastLog("NativeToolMgr"));
        assertNull(shadowOf(a).getNextStartedActivity());
        ComponentName store = new ComponentName("com.android.vending", "Main");
        ShadowPackageManager pm = shadowOf(a.getPackageManager());
        pm.addActivityIfNotPresent(store);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        // A MAIN/LAUNCHER filter for the store package lets the launch intent resolve to the Main
        // activity.
        pm.addIntentFilterForActivity(store, f);
        NativeToolMgr.DoOpenGooglePlay();
        assertEquals(store, shadowOf(a).getNextStartedActivity().getComponent());
    }

    @Test
    public void killAppKillsOwnProcess() {
        tool.DoKillApp();
        // Robolectric records the kill, so the test process keeps running.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void deviceFacts() {
        ShadowBuild.setBrand("b");
        ShadowBuild.setDevice("d");
        ShadowBuild.setModel("m");
        ShadowBuild.setManufacturer("HUAWEI");
        // The model is brand, device and model joined with underscores. The manufacturer is
        // lower-cased, and the de-rDE qualifier supplies the country DE.
        assertEquals("b_d_m", getDeviceModel());
        assertEquals("huawei", getManufacturer());
        assertEquals("DE", getCountryCode());
        assertEquals(15, getVersionCode());
        assertEquals("1.5", getVersionName());
        assertEquals("com.braledor.sniper3d", getPackageName());
        // Version and package come from the app under test, and the UDID is empty here.
        assertEquals("", getUDID());
    }

    @Test
    public void networkFollowsActiveNetwork() {
        setMainActivity(null);
        assertEquals("null", getAPNType());
        setMainActivity(a);
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Each row is a network type and subtype, matched by index with the expected APN string
        // below. Ethernet reports "null" even though it counts as connected.
        int[][] nets = {{TYPE_WIFI, 0}, {TYPE_MOBILE, 13}, {TYPE_MOBILE, 3}, {TYPE_MOBILE, 2},
                {TYPE_MOBILE, 20}, {TYPE_MOBILE, 0}, {TYPE_ETHERNET, 0}};
        String[] apn = {"wifi", "4g", "3g", "2g", "4g", "mobile", "null"};
        for (int i = 0; i < apn.length; i++) {
            int t = nets[i][0];
            cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, t, nets[i][1], true, true));
            assertEquals(apn[i], getAPNType());
            // The connected type mirrors the active network, and only wifi or mobile sets the
            // matching flag.
            assertEquals(t, getConnectedType(a));
            assertEquals(t == TYPE_WIFI, isWifiConnected(a));
            assertEquals(t == TYPE_MOBILE, isMobileConnected(a));
            assertTrue(isNetworkConnected(a));
        }
        cm.setActiveNetworkInfo(null);
        // With no active network, the answers are "null", -1 and not connected.
        assertEquals("null", getAPNType());
        assertEquals(-1, getConnectedType(a));
        assertFalse(isNetworkConnected(a));
    }

    @Test
    public void headphonesByOutputDevice() {
        ShadowAudioManager am = shadowOf((AudioManager) a.getSystemService(Context.AUDIO_SERVICE));
        for (int type : new int[]{AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_BLUETOOTH_A2DP}) {
            am.setOutputDevices(List.of(AudioDeviceInfoBuilder.newBuilder().setType(type).build()));
            boolean wired = type == AudioDeviceInfo.TYPE_WIRED_HEADSET;
            // A wired headset counts only as wired, and Bluetooth A2DP only as wireless.
            assertEquals(wired, isOnWiredHeadphones());
            assertEquals(!wired, isOnWirelessHeadphones());
        }
    }

    @Test
    public void gpsFollowsProvider() {
        ShadowLocationManager lm = shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE));
        // The GPS check follows the provider's enabled flag in both directions.
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertFalse(isGPSEnabled(a));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(isGPSEnabled(a));
    }

    @Test
    public void vibrateByManufacturer() {
        ShadowVibrator v = shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE));
        for (String m : new String[]{"HUAWEI", "Google"}) {
            // The cached vibrator is reset before each manufacturer, so every round starts from a
            // fresh lookup.
            ReflectionHelpers.setStaticField(DeviceUtils.class, "sVibrator", null);
            ShadowBuild.setManufacturer(m);
            vibrateWithType(0);
            assertTrue(v.isVibrating());
            // Type 0 gives a 30 ms vibration for the first manufacturer in the list and 10 ms for
            // the other.
            assertEquals(m.equals("HUAWEI") ? 30 : 10, v.getMilliseconds());
        }
    }
}
