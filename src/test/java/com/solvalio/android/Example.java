/*
 * Runs the SDK as an app would: points it at a local server, starts a session, asks for coupons,
 * and prints each one or a hint when none came.
 */
package com.solvalio.android;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * An app's part, against the stand-in server (java stubs/ApiServer.java 8080 stubs/coupons.json):
 * mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void printTheAppsCoupons() throws Exception
    {
        // Sends the SDK's log output to the console.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        eMMa.setAPIeMMaURL("http://localhost:8080/ws/");
        eMMa.starteMMaSession(app, "demo-app");
        List<List<eMMaCoupon>> received = new ArrayList<List<eMMaCoupon>>();
        eMMa.getCoupons(app, received::add);
        // Blocks until the listener has run, running queued main-looper work meanwhile; fails
        // after 20 seconds.
        eMMaTest.idleUntil(() -> !received.isEmpty());

        // Null covers both a failed request and a reply that couldn't be read.
        if (received.get(0) == null) System.out.println("No coupons: is the stand-in server running?");
        else for (eMMaCoupon coupon : received.get(0)) {
            System.out.println("Coupon " + coupon.getCouponId() + ": " + coupon.getTitle() + ", code "
                    + coupon.getOfferCode() + ", until " + coupon.getDateEnd());
        }
    }
}
