/*
 * Holds the SDK's API configuration and login credentials in static fields shared by the whole
 * process. init copies the channel, debug flag and the three hosts from an InitParam, then loads
 * session and token from the private "LWSDK" SharedPreferences file. setSession and setToken
 * change only the in-memory values; saveLoginSession writes the current pair back to that same
 * file. Until init runs, the hosts, session and token getters return null and getChn returns "".
 */
package com.valvivio.gsdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.valvivio.gsdk.InitParam;

public class APIInfo {
    private static boolean debug = false;
    private static String host;
    private static String debugHost;
    private static String resourceHost;
    /**
     * Starts as "" so getChn never returns null, even before init.
     */
    private static String chn = "";
    private static String session;
    private static String token;

    public static String getChn() {
        return chn;
    }

    public static String getDebugHost() {
        return debugHost;
    }

    public static String getHost() {
        return host;
    }

    public static String getResourceHost() {
        return resourceHost;
    }

    public static String getSession() {
        return session;
    }

    public static String getToken() {
        return token;
    }

    public static void init(InitParam info, Activity context) {
        chn = info.chn;
        debug = info.debug;
        host = info.host;
        debugHost = info.debugHost;
        resourceHost = info.resourceHost;
        // A missing session or token loads as "" rather than null.
        SharedPreferences sp = context.getSharedPreferences("LWSDK", Context.MODE_PRIVATE);
        session = sp.getString("session", "");
        token = sp.getString("token", "");
    }

    public static boolean isDebug() {
        return debug;
    }

    /**
     * Persists whatever session and token hold now, so call setSession and setToken first. apply()
     * updates memory at once and writes to disk in the background, so the next init in this
     * process already sees the new values.
     */
    public static void saveLoginSession(Activity context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("LWSDK", Context.MODE_PRIVATE).edit();
        editor.putString("session", session);
        editor.putString("token", token);
        editor.apply();
    }

    public static void setSession(String session) {
        APIInfo.session = session;
    }

    public static void setToken(String token) {
        APIInfo.token = token;
    }
}
