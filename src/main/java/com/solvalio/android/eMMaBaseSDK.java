package com.solvalio.android;

import android.app.Application;
import android.content.Context;
import android.os.Process;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The session with the server: its keys, its URL and its requests.
 *
 */
public class eMMaBaseSDK {

    static final int kIdWSLogin = 1;

    private static eMMaBaseSDK instance;

    private eMMaKeys serverKeys;
    private String webServiceURL;
    private Map<String,String> sessionInfo = new HashMap<String,String>();

    public static synchronized eMMaBaseSDK getInstance()
    {
        if (instance == null) instance = new eMMaBaseSDK();
        return instance;
    }

    void setServerKeys(eMMaKeys keys)
    {
        serverKeys = keys;
    }

    String getWebServiceURL()
    {
        return webServiceURL;
    }

    void setWebServiceURL(String url)
    {
        webServiceURL = url;
    }

    /**
     * Sends the session's login request, and keeps its parameters as the session's info.
     */
    public static void starteMMaSession(Application ctx, String appKey)
    {
        eMMaRequestDetails details = new eMMaRequestDetails();
        details.idws = kIdWSLogin;
        details.tag = "login";
        details.parameters.put("operation", "login");
        details.parameters.put("appKey", appKey);
        details.parameters.put("version", BuildConfig.VERSION_NAME);
        getInstance().sessionInfo = details.parameters;
        new eMMaCustomRequest(ctx, details, null, Process.THREAD_PRIORITY_BACKGROUND).execute();
    }

    static void Log(String message)
    {
        android.util.Log.d("eMMaBaseSDK", message);
    }

    static void onRemoteCallComplete(Context ctx, eMMaCustomRequest request)
    {
        Log(request + " complete: " + request.details.response);
    }

    static void onRemoteCallFailed(eMMaCustomRequest request)
    {
        Log(request + " failed: " + request.details.response);
    }

    /**
     * True when filterInfo is null, or when each of its values equals the session's info under
     * the same key.
     */
    static boolean checkFilterInfo(JSONObject filterInfo)
    {
        if (filterInfo == null) return true;
        Iterator<String> keys = filterInfo.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!filterInfo.optString(key).equals(getInstance().sessionInfo.get(key))) return false;
        }
        return true;
    }
}
