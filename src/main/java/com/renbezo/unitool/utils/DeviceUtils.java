/*
 * Static helpers that report device, app, audio, network and screen facts and drive vibration.
 * Many methods read the activity stored by setMainActivity, so that call must come first. The
 * network checks take a Context argument instead. Notch detection tries the platform's display
 * cutout first. It then runs a check specific to the manufacturer, several of them reached by
 * reflection and giving false when the hidden API is absent.
 */
package com.renbezo.unitool.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.LocaleList;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;

import androidx.core.content.PermissionChecker;

import java.lang.reflect.Method;
import java.util.Locale;

public class DeviceUtils {
    private static String TAG = "DeviceUtils";

    public final static int VIVO_NOTCH = 0x00000020;// 是否是刘海屏
    public final static int VIVO_FILLET = 0x00000008;// 是否是圆角屏

    /**
     * Shared by every method that reads an activity; each setMainActivity call replaces it.
     */
    private static Activity sActivity;

    //设置主Activity
    public static void setMainActivity(Activity activity){
        Log.d(TAG, "getDeviceModel model = 1");
        sActivity = activity;
    }

    //屏蔽UDID功能
    public static String getUDID(){
        Log.d(TAG, "getDeviceModel model = 2");
        return "";
    }
    // 获取设备的品牌+型号
    public static String getDeviceModel(){

        // Joined with underscores, so brand abc, device d1 and model m2 give abc_d1_m2.
        String model = Build.BRAND + "_" + Build.DEVICE + "_" + Build.MODEL;
        Log.d(TAG, "getDeviceModel model = " + model);
        return model;
    }

    // 判断手机是否接了有线耳机
    public static boolean isOnWiredHeadphones() {
        // Reads sActivity without a null check, so setMainActivity must have run first.
        final AudioManager audio = (AudioManager) sActivity.getSystemService(Context.AUDIO_SERVICE);
        if (audio == null) {
            return false;
        }

        // From API 23 every output device is listed and only the two wired types count; older
        // versions fall back to the AudioManager flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (final AudioDeviceInfo info : audio.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                //安卓API接口23提供the TYPE_WIRED_HEADSET:有线耳机 the TYPE_USB_DEVICE:外接声卡或其他带音频输出可插拔的设备
                if (info.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                        info.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
                    return true;
                }
            }
        } else {
            if (audio.isWiredHeadsetOn()) { return true; }
        }
        return false;
    }

    // 判断手机是否接了无线耳机
    public static boolean isOnWirelessHeadphones() {
        final AudioManager audio = (AudioManager) sActivity.getSystemService(Context.AUDIO_SERVICE);
        if (audio == null) {
            return false;
        }

        // Bluetooth A2DP or SCO outputs count as wireless, whether listed as devices on API 23 and
        // later or reported by the older AudioManager flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (final AudioDeviceInfo info : audio.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                if (//无线耳机
                        info.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                                info.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    return true;
                }
            }
        } else {
            if (audio.isBluetoothA2dpOn() || audio.isBluetoothScoOn()) { return true; }
        }
        return false;
    }

    //获取app版本号
    public static int getVersionCode(){
        // Stays -1 when the lookup fails, including when sActivity is still null, because the
        // resulting exception is caught below.
        int versionCode = -1;
        try {
            PackageManager packageManager = sActivity.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    sActivity.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionCode;
    }
    //获取app版本名称
    public static String getVersionName(){
        // Falls back to the empty string on failure, the same way getVersionCode falls back to -1.
        String versionName = "";
        try {
            PackageManager packageManager = sActivity.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    sActivity.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }
    //获取app包名
    public static String getPackageName(){
        // Falls back to the empty string on failure; on success it is the name read from
        // PackageInfo.
        String packageName = "";
        try {
            PackageManager packageManager = sActivity.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    sActivity.getPackageName(), 0);
            packageName = packageInfo.packageName;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return packageName;
    }
    // 检测网络是否连接
    public static boolean isNetworkConnected(Context context) {
        // A null context or no active network both give false; otherwise the active network's
        // availability decides.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }
    // 检测wifi是否连接
    public static boolean isWifiConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mWiFiNetworkInfo != null) {
                // Only an active network of Wi-Fi type can give true, so a connected mobile
                // network gives false here.
                if (mWiFiNetworkInfo.getType() == (ConnectivityManager.TYPE_WIFI)) {
                    return mWiFiNetworkInfo.isAvailable();
                }
            }
        }
        return false;
    }

    // 检测移动数据(3G、4G等)是否连接
    public static boolean isMobileConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mMobileNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mMobileNetworkInfo != null) {
                // Mirrors the Wi-Fi check, but only an active network of mobile type can give
                // true.
                if (mMobileNetworkInfo.getType() == (ConnectivityManager.TYPE_MOBILE)) {
                    return mMobileNetworkInfo.isAvailable();
                }
            }
        }
        return false;
    }

    // 获取网络类型
    public static int getConnectedType(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            // Returns a ConnectivityManager type constant such as TYPE_WIFI, or -1 for a null
            // context or no usable network.
            if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
                return mNetworkInfo.getType();
            }
        }
        return -1;
    }
    // 判断用户的接入方式(wifi/2g/3g/4g/mobile/null)
    public static String getAPNType()
    {
        // The text "null" is returned, not a Java null, when there is no activity, no active
        // network, or a network type other than Wi-Fi or mobile.
        if (sActivity == null)
            return "null";
        String apnType = "null";
        try
        {
            ConnectivityManager cm = (ConnectivityManager) sActivity.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null)
            {
                return "null";
            } else
            {
                int nType = info.getType();
                if (nType == ConnectivityManager.TYPE_WIFI)
                {
                    apnType = "wifi";
                } else if (nType == ConnectivityManager.TYPE_MOBILE)
                {
                    // The mobile subtype picks the generation label from the switch below.
                    int networkType = info.getSubtype();
                    TelephonyManager telephonyManager = (TelephonyManager) sActivity.getSystemService(Context.TELEPHONY_SERVICE);
                    switch (networkType)
                    {
                        case TelephonyManager.NETWORK_TYPE_LTE: //api 11	LTE 3.9G
                        case TelephonyManager.NETWORK_TYPE_IWLAN: //18
                            apnType = "4g";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSDPA://8
                        case TelephonyManager.NETWORK_TYPE_HSPA://10
                        case TelephonyManager.NETWORK_TYPE_HSUPA://9
                        case TelephonyManager.NETWORK_TYPE_EVDO_0://5
                        case TelephonyManager.NETWORK_TYPE_HSPAP: //15
                        case TelephonyManager.NETWORK_TYPE_UMTS://3
                        case TelephonyManager.NETWORK_TYPE_EVDO_A://6
                        case TelephonyManager.NETWORK_TYPE_EVDO_B://12
                        case TelephonyManager.NETWORK_TYPE_EHRPD://14
                        case TelephonyManager.NETWORK_TYPE_TD_SCDMA://17
                            apnType = "3g";
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS://1
                        case TelephonyManager.NETWORK_TYPE_GSM: //16	GSM，一种移动通讯系统
                        case TelephonyManager.NETWORK_TYPE_EDGE: //2
                        case TelephonyManager.NETWORK_TYPE_CDMA: //7
                        case TelephonyManager.NETWORK_TYPE_1xRTT: //4
                        case TelephonyManager.NETWORK_TYPE_IDEN: //11
                            apnType = "2g";
                            break;
                        default: //大于18的code视为4g，其余未知网络
                            if (networkType > TelephonyManager.NETWORK_TYPE_IWLAN)
                            {
                                apnType = "4g";
                            } else
                            {
                                apnType = "mobile";
                            }
                            break;
                    }
                }
            }
        } catch (Exception e)
        {
            // A failure keeps whatever label was set before it, which is "null" when nothing was
            // set yet.
            Log.e(TAG,"getAPNType error",e);
        }
        Log.d(TAG,"getAPNType = "+apnType);
        return apnType;
    }

    // 检测GPS是否打开
    public static boolean isGPSEnabled(Context context) {
        // The context must be non-null, and only the GPS provider is asked.
        LocationManager locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        // getting GPS status
        return locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    //获取主机制造商
    public static String getManufacturer() {
        // Lowercased in the root locale, so the comparisons with "huawei", "xiaomi" and the rest
        // match whatever case the build reports, in any user locale.
        return android.os.Build.MANUFACTURER.toLowerCase(Locale.ROOT);
    }

    // 是否是刘海屏
    public static boolean isNotchScreen(){
        Log.d("Unity", ">>> DeviceUtils >> " + "isNotchScreen ... 1");
        // Reads the decor view of sActivity, so setMainActivity must come first.
        View decorView = sActivity.getWindow().getDecorView();
        // On API 28 and later a display cutout in the root insets means yes; the insets are null
        // until the view is attached to a window, and then the manufacturer checks run instead.
        if(decorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            Log.d("Unity", ">>> DeviceUtils >> " + "isNotchScreen ... 2");
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            if(windowInsets!= null && windowInsets.getDisplayCutout() != null){
                Log.d("Unity", ">>> DeviceUtils >> " + "isNotchScreen ... 3");
                return true;
            }
        }

        // Compared with lowercase names because getManufacturer lowercases; a manufacturer not
        // listed gives false.
        String manufacturer = DeviceUtils.getManufacturer();
        if (manufacturer.equals("")) return false;

        if (manufacturer.equals("huawei")) {
            Log.d("Unity", ">>> DeviceUtils >> " + "isNotchScreen ... huawei");
            return isNotchScreen_huawei();
        } else if (manufacturer.equals("xiaomi")) {
            Log.d("Unity", ">>> DeviceUtils >> " + "isNotchScreen ... xiaomi");
            return isNotchScreen_xiaomi();
        } else if (manufacturer.equals("oppo")) {
            return isNotchScreen_oppo();
        } else if (manufacturer.equals("vivo")) {
            return isNotchScreen_vivo();
        } else {
            return false;
        }
    }

    //小米判断是否是刘海屏
    public static boolean isNotchScreen_xiaomi(){
        boolean ret = false;
        try {
            // SystemProperties is hidden from the SDK, so it is reached by reflection; the static
            // getInt ignores the receiver passed to invoke, and a missing property gives the
            // default 0.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method getInt = systemProperties.getMethod("getInt", String.class, int.class);
            int notch = (int) getInt.invoke(systemProperties, "ro.miui.notch", 0);
            if (notch == 1)
                ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    //华为判断是否是刘海屏
    public static boolean isNotchScreen_huawei() {
        boolean ret = false;
        try {
            // Loaded through the activity's class loader; when the class or method is absent the
            // exception is dropped and the answer stays false.
            Class<?> hwNotchSizeUtil = sActivity.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method hasNotchInScreen = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) hasNotchInScreen.invoke(hwNotchSizeUtil);
        } catch (Exception e) {
        }
        return ret;
    }
    //OPPO判断是否是刘海屏
    public static boolean isNotchScreen_oppo() {
        // Asks for a named system feature; devices that don't declare it give false.
        return sActivity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }
    //VIVO判断是否是刘海屏
    public static boolean isNotchScreen_vivo() {
        boolean ret = false;
        try {
            // Reached by reflection because the class exists only on some devices; the call asks
            // about the VIVO_NOTCH feature, and any failure leaves false.
            Class<?> ftFeature =  Class.forName("android.util.FtFeature");
            Method isFeatureSupport = ftFeature.getMethod("isFeatureSupport", int.class);
            ret = (boolean) isFeatureSupport.invoke(ftFeature, VIVO_NOTCH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Built once on the first vibration and reused on every later call.
     */
    private static Vibrator sVibrator;
    private static VibrationEffect sLightEffect, sMediumEffect, sHeavyEffect;

    //震动
    public static void vibrateWithType(int vibrateType){
        // VibrationEffect exists only from API 26, so below that the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Because everything is built once, the manufacturer check runs only on the first
            // call.
            if (sVibrator == null) {
                sVibrator = (Vibrator) sActivity.getSystemService(Context.VIBRATOR_SERVICE);
                if (DeviceUtils.getManufacturer().equals("huawei")) {
                    // 30 ms at the full amplitude 255 here, against 10 ms at the lowest amplitude
                    // 1 elsewhere.
                    sLightEffect = VibrationEffect.createOneShot(30, 255);
                }else {
                    sLightEffect = VibrationEffect.createOneShot(10, 1);
                }
            }

            sVibrator.vibrate(sLightEffect);
        }
    }

    //获取国家码
    public static String getCountryCode(){
        String countryCode = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and later the first entry of the user's locale list decides; the result is
            // empty when that locale has no country.
            countryCode = LocaleList.getDefault().get(0).getCountry();
        } else {
            countryCode = Locale.getDefault().getCountry();
        }
        return countryCode;
    }

    public static String GetDeviceId() {
        String imei = null;
        // The hardware id is read only when READ_PHONE_STATE is granted and either the app targets
        // API 28 or lower or the device runs API 28 or lower.
        if (PermissionChecker.checkSelfPermission(sActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && (sActivity.getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.P || Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)) {
            TelephonyManager teleManager = (TelephonyManager) sActivity.getSystemService(Context.TELEPHONY_SERVICE);
            // getImei exists from API 26; earlier versions use getDeviceId.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imei = teleManager.getImei();
            } else {
                imei = teleManager.getDeviceId();
            }
        }

        // Null when the conditions above fail, so GetDevicesId in NativeToolMgr moves on to its
        // UUID fallback.
        return imei;

    }
}
