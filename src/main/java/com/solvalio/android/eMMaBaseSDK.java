/*
 * Keeps the SDK's single session and runs its two server calls. starteMMaSession and getCoupons
 * build an eMMaRequestDetails through requestDetails, marked with a kIdWS value, and execute it as
 * an eMMaCustomRequest. The outcome comes back to onRemoteCallComplete or onRemoteCallFailed,
 * which branch on that value. getCoupons reads appKey from the login parameters, and
 * checkFilterInfo matches filters against them, so getCoupons depends on an earlier
 * starteMMaSession.
 */
package com.solvalio.android;

import android.app.Application;
import android.content.Context;
import android.os.Process;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The session with the server: its keys, its URL and its requests.
 *
 */
public class eMMaBaseSDK {

    /**
     * The idws values choose the branch in the completion callbacks; a login result gets no branch
     * and is only logged.
     */
    static final int kIdWSLogin = 1;
    static final int kIdWSGetCoupons = 2;

    /**
     * Created lazily by getInstance, whose lock keeps two threads from making separate instances.
     */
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
        eMMaRequestDetails details = requestDetails(kIdWSLogin, "login");
        details.parameters.put("appKey", appKey);
        details.parameters.put("version", BuildConfig.VERSION_NAME);
        // sessionInfo becomes the very map the login request carries, so it also holds
        // operation=login, and any later change made to that map shows up here.
        getInstance().sessionInfo = details.parameters;
        new eMMaCustomRequest(ctx, details, null, Process.THREAD_PRIORITY_BACKGROUND).execute();
    }

    /**
     * Asks the server for the app's coupons; the listener gets those that pass checkFilterInfo.
     */
    public static void getCoupons(Context ctx, eMMaCouponsListener listener)
    {
        eMMaRequestDetails details = requestDetails(kIdWSGetCoupons, "getCoupons");
        // Null when no session was started, since sessionInfo is then empty.
        details.parameters.put("appKey", getInstance().sessionInfo.get("appKey"));
        Map<String,Object> extras = new HashMap<String,Object>();
        extras.put("listener", listener);
        new eMMaCustomRequest(ctx, details, extras, Process.THREAD_PRIORITY_BACKGROUND).execute();
    }

    private static eMMaRequestDetails requestDetails(int idws, String operation)
    {
        eMMaRequestDetails details = new eMMaRequestDetails();
        details.idws = idws;
        details.tag = operation;
        // eMMaTest expects this value in the URL path (/ws/login), not in the posted form.
        details.parameters.put("operation", operation);
        return details;
    }

    static void Log(String message)
    {
        android.util.Log.d("eMMaBaseSDK", message);
    }

    static void onRemoteCallComplete(Context ctx, eMMaCustomRequest request)
    {
        Log(request + " complete: " + request.details.response);
        if (request.details.idws == kIdWSGetCoupons) {
            List<eMMaCoupon> coupons = null;
            try {
                // When the reply is not JSON, coupons stays null and the listener still runs,
                // receiving null.
                coupons = eMMaCouponsManager.parseCouponsResponse(ctx, new JSONObject(request.details.response));
            } catch (JSONException e) {
                Log("Error reading the coupons: " + e.getMessage());
            }
            ((eMMaCouponsListener) request.userInfo.get("listener")).onCouponsReceived(coupons);
        }
    }

    static void onRemoteCallFailed(eMMaCustomRequest request)
    {
        Log(request + " failed: " + request.details.response);
        // A failed coupons request reaches the listener too, always with null.
        if (request.details.idws == kIdWSGetCoupons) ((eMMaCouponsListener) request.userInfo.get("listener")).onCouponsReceived(null);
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
            // optString turns a number into text, and a key missing from sessionInfo gives null,
            // which never matches; so {"appKey":"key"} passes after a login with key, a key the
            // session lacks fails, and an empty filter passes.
            if (!filterInfo.optString(key).equals(getInstance().sessionInfo.get(key))) return false;
        }
        return true;
    }
}
