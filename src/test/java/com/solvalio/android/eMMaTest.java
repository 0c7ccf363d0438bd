/*
 * Checks the SDK end to end against an HttpServer started for each test on a free local port. Each
 * handler call records the path and posted form in calls, then answers with the current status and
 * reply. A test sets these before it sends a request. Results arrive asynchronously, so tests wait
 * with idleUntil, polling a listener's list, a request's response or the SDK's log.
 */
package com.solvalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The SDK's jobs as an app runs them, against a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class eMMaTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Written on the server's thread and read on the test thread, hence a thread-safe list.
     */
    private final List<String> calls = new CopyOnWriteArrayList<String>();
    private HttpServer server;
    private int status = 200;
    private String reply = "{\"status\":200}";

    @Before
    public void startServer() throws Exception
    {
        // Port 0 takes any free port, read back below to build the SDK's URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            calls.add(exchange.getRequestURI().getPath() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        eMMa.setAPIeMMaURL("http://127.0.0.1:" + server.getAddress().getPort() + "/ws/");
    }

    @After
    public void stopServer()
    {
        server.stop(0);
    }

    /**
     * Runs queued main-looper tasks every 10 ms until done holds, so callbacks posted to the main
     * thread get delivered; after 20 seconds the final assert fails with "timed out".
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static boolean logged(String text)
    {
        return ShadowLog.getLogsForTag("eMMaBaseSDK").stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void startSessionPostsLoginToTheSetURL() throws Exception
    {
        eMMa.starteMMaSession(app, "key");
        // The session gives no callback, so the test waits for its completion log line.
        idleUntil(() -> logged("(TAG=login) complete: {\"status\":200}"));

        assertEquals(1, calls.size());
        String call = calls.get(0);
        // The operation shows up only in the path; the form holds appKey and version.
        assertTrue(call, call.startsWith("/ws/login ") && call.contains("appKey=key")
                && call.contains("version=" + BuildConfig.VERSION_NAME) && !call.contains("operation"));
    }

    @Test
    public void httpErrorReplyFailsTheRequest() throws Exception
    {
        status = 500;
        eMMaRequestDetails details = new eMMaRequestDetails();
        details.tag = "login";
        details.parameters.put("operation", "login");
        // Built by hand with idws 0, which matches neither constant, so the callbacks only log;
        // priority 0 is the default thread priority.
        new eMMaCustomRequest(app, details, null, 0).execute();
        idleUntil(() -> details.response != null);

        // An HTTP 500 is expected to leave the fixed text TIME_OUT CPE as the response.
        assertEquals("TIME_OUT CPE", details.response);
        assertTrue(logged("(TAG=login) failed: TIME_OUT CPE"));
    }

    private List<eMMaCoupon> getCoupons() throws Exception
    {
        // The listener adds its list, possibly null, to received, so emptiness alone tells whether
        // it has run.
        List<List<eMMaCoupon>> received = new ArrayList<List<eMMaCoupon>>();
        eMMa.getCoupons(app, received::add);
        idleUntil(() -> !received.isEmpty());
        return received.get(0);
    }

    @Test
    public void getCouponsGivesTheCouponsThatPassTheFilter() throws Exception
    {
        // Three coupons: 1 has no filter and passes, 2 matches the session's appKey key and
        // passes, and 3 needs version 1.0 and is expected to be dropped, leaving two.
        reply = "{\"status\":200,\"response\":["
                + "{\"ID\":1,\"TITLE\":\"Ten off\",\"OFFER_CODE\":\"TEN\",\"BEGIN\":\"2026-01-01 00:00:00\",\"END\":\"2026-12-31 23:59:59\"},"
                + "{\"ID\":2,\"FILTER_INFO\":{\"appKey\":\"key\"}},"
                + "{\"ID\":3,\"FILTER_INFO\":{\"version\":\"1.0\"}}]}";
        eMMa.starteMMaSession(app, "key");
        List<eMMaCoupon> coupons = getCoupons();

        // Index 1 because the login call is recorded first; the coupons form holds only appKey.
        assertEquals("/ws/getCoupons appKey=key", calls.get(1));
        assertEquals(2, coupons.size());
        eMMaCoupon first = coupons.get(0);
        assertEquals(1, first.getCouponId());
        assertEquals("Ten off", first.getTitle());
        assertEquals("TEN", first.getOfferCode());
        // The dates are read in this pattern, so equal texts give equal Dates in the same default
        // time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        assertEquals(df.parse("2026-01-01 00:00:00"), first.getDateBegin());
        assertEquals(df.parse("2026-12-31 23:59:59"), first.getDateEnd());
        assertEquals(2, coupons.get(1).getCouponId());
    }

    @Test
    public void couponsErrorsGiveNull() throws Exception
    {
        // One request per case, each expected to give null: an HTTP error, a coupon without ID,
        // and a 204 reply with no body.
        status = 500;
        assertNull("HTTP error", getCoupons());
        status = 200;
        reply = "{\"status\":200,\"response\":[{\"TITLE\":\"no ID\"}]}";
        assertNull("coupon with no ID", getCoupons());
        status = 204;
        reply = "";
        assertNull("no body", getCoupons());
    }

    @Test
    public void couponRules() throws Exception
    {
        // A status of 401 in the reply body gives null.
        assertNull(eMMaCouponsManager.parseCouponsResponse(app, new JSONObject("{\"status\":401}")));
        long before = System.currentTimeMillis();
        // An END that isn't a date is expected to become the current time, checked by bracketing
        // it between two clock reads.
        Date end = eMMaCouponsManager.parseCoupon(app, new JSONObject("{\"ID\":1,\"END\":\"soon\"}")).getDateEnd();
        assertTrue(end.getTime() >= before && end.getTime() <= System.currentTimeMillis());
    }
}
