package com.solvalio.android;

import android.app.Application;

/**
 * The entry point to the eMMa Android SDK.
 *
 */
public class eMMa extends eMMaBaseSDK {

    private static String URL_BASE = "https://api.vendor.example/ws/";

    /**
     * Starts an eMMa session, loading the server keys and setting the default
     * API URL if none has been set.
     *
     * @param ctx Android Application
     * @param appKey this is your application key
     */
    public static void starteMMaSession(Application ctx, String appKey)
    {
        //Load private (or not so private) keys;
        getInstance().setServerKeys(new eMMaKeys());

        // Only fills in the default when no URL is set yet, so a URL given through setAPIeMMaURL
        // before this call is kept.
        if (getInstance().getWebServiceURL() == null) getInstance().setWebServiceURL(URL_BASE);
        // Keys and URL are set before the base session starts, so that start already sees them.
        eMMaBaseSDK.starteMMaSession(ctx, appKey);
    }

    /**
     * This method sets the API URL that the eMMa Android SDK will use.
     * The URL must have the format https://yourApiServer/ws/
     * @param url String with your URL
     */
    public static void setAPIeMMaURL(String url)
    {
        getInstance().setWebServiceURL(url);
    }
}
