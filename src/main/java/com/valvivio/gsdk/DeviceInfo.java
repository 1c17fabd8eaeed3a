/*
 * Gathers device and app facts once, in init, into static fields. Every getter reads these fields,
 * and they are shared by the whole process. init needs an Activity because it uses the window
 * manager, resources, connectivity service, package manager and preferences. A getter called
 * before init returns the empty string or 0 set at declaration. The latch has a count of one and
 * is opened by the last step of init, so a thread that waits on it sees every field filled. A
 * second init rewrites the fields, and the latch stays open.
 */
package com.valvivio.gsdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

/**
 * Facts about the device and the app, sent with every request. init reads them from Android, then
 * counts down the latch that login waits on.
 */
public class DeviceInfo {
    /**
     * One-shot: countDown on a latch already at zero does nothing, so only the first init releases
     * waiters. An exception thrown before the end of init leaves them waiting.
     */
    private static final CountDownLatch countDownLatch = new CountDownLatch(1);
    private static String model = "";
    private static String brand = "";
    private static String language = "";
    private static String osVer = "";
    private static String pixelRatio = "";
    private static String screenWidth = "";
    private static String screenHeight = "";
    private static String windowWidth = "";
    private static String windowHeight = "";
    private static String network = "";
    private static String appVer = "";
    /**
     * Stays 0 when the package lookup throws.
     */
    private static int versionCode = 0;
    /**
     * Stays empty when the package has no signatures or the lookup or digest throws.
     */
    private static String sha1Sign = "";
    private static String androidID = "";
    /**
     * Read from preferences, or made and stored by init.
     */
    private static String deviceID = "";
    // Nothing sets these: they are sent as empty strings.
    private static String imei = "";
    private static String oaid = "";
    private static String appEnv = "";
    private static String channelClass = "";
    private static String channelEntry = "";

    public static void init(Activity activity) {
        model = Build.MODEL;
        brand = Build.BRAND;
        language = Locale.getDefault().getLanguage();
        osVer = Build.VERSION.RELEASE;
        DisplayMetrics screen = new DisplayMetrics();
        // Real metrics cover the whole display, so screenWidth and screenHeight can be larger than
        // the window pair read from resources below.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(screen);
        // The density as text, e.g. 2.75f becomes "2.75".
        pixelRatio = String.valueOf(screen.density);
        screenWidth = String.valueOf(screen.widthPixels);
        screenHeight = String.valueOf(screen.heightPixels);
        DisplayMetrics window = activity.getResources().getDisplayMetrics();
        windowWidth = String.valueOf(window.widthPixels);
        windowHeight = String.valueOf(window.heightPixels);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, reports "none".
        if (info == null || !info.isConnected()) {
            network = "none";
        } else {
            // Any connected type other than Wi-Fi and mobile, e.g. Ethernet, reports "other".
            network = info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi"
                    : info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
        }
        try {
            // pi.signatures is filled only when GET_SIGNATURES is asked for; if it is not filled,
            // sha1Sign keeps its old value.
            PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            appVer = pi.versionName;
            versionCode = pi.versionCode;
            // Only the first signature is hashed.
            if (pi.signatures != null && pi.signatures.length > 0) {
                // The SHA-1 of the signing certificate, as upper-case hex.
                StringBuilder sha1 = new StringBuilder();
                for (byte b : MessageDigest.getInstance("SHA-1").digest(pi.signatures[0].toByteArray())) {
                    // %02X pads each byte to two digits and treats it as unsigned, e.g. byte -1
                    // gives "FF" and 10 gives "0A", so the 20-byte digest becomes 40 characters.
                    sha1.append(String.format("%02X", b));
                }
                sha1Sign = sha1.toString();
            }
        } catch (Exception e) {
            // The failure is printed and swallowed, and init goes on. Fields set before the
            // failing step keep their new values, and the rest keep their old ones.
            e.printStackTrace();
        }
        androidID = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The device id is made once and kept in the SDK's preferences.
        SharedPreferences sp = activity.getSharedPreferences("LWSDK", Context.MODE_PRIVATE);
        // An empty stored value counts as missing, so a new id replaces it.
        deviceID = sp.getString("device_id", "");
        if (deviceID.isEmpty()) {
            // A random UUID with its four hyphens removed: 32 lower-case hex characters.
            deviceID = UUID.randomUUID().toString().replace("-", "");
            // apply writes in the background. Later launches read the same id until the app's data
            // is cleared.
            sp.edit().putString("device_id", deviceID).apply();
        }
        countDownLatch.countDown();
    }

    /**
     * Waiters call await on this latch; it opens once, when init ends.
     */
    public static CountDownLatch getCountDownLatch() {
        return countDownLatch;
    }

    /**
     * A constant that needs no init.
     */
    public static String getPlatform() {
        return "android";
    }

    public static String getModel() {
        return model;
    }

    public static String getBrand() {
        return brand;
    }

    public static String getLanguage() {
        return language;
    }

    public static String getOsVer() {
        return osVer;
    }

    public static String getPixelRatio() {
        return pixelRatio;
    }

    public static String getScreenWidth() {
        return screenWidth;
    }

    public static String getScreenHeight() {
        return screenHeight;
    }

    public static String getWindowWidth() {
        return windowWidth;
    }

    public static String getWindowHeight() {
        return windowHeight;
    }

    public static String getNetwork() {
        return network;
    }

    public static String getAppVer() {
        return appVer;
    }

    public static int getVersionCode() {
        return versionCode;
    }

    public static String getSha1Sign() {
        return sha1Sign;
    }

    public static String getAndroidID() {
        return androidID;
    }

    public static String getDeviceID() {
        return deviceID;
    }

    public static String getImei() {
        return imei;
    }

    public static String getOaid() {
        return oaid;
    }

    public static String getAppEnv() {
        return appEnv;
    }

    public static String getChannelClass() {
        return channelClass;
    }

    public static String getChannelEntry() {
        return channelEntry;
    }
}
