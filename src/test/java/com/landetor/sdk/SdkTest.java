/*
 * Base for the SDK tests. Each test runs under Robolectric against a fresh BackendServer on a free
 * local port with its own temporary folder, and LandeTor's statics are reset as in a new process.
 * The listener turns callbacks into strings in calls, and start initializes the SDK against the
 * server. event and waitFor let tests poll for what the server has received while the main looper
 * keeps running.
 */
package com.landetor.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.landetor.backend.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The SDK against the backend stand-in on 127.0.0.1, with a listener that records its callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected BackendServer server;
    protected Application app;
    /**
     * Callback log in arrival order, for example "initialized" then "connected true".
     */
    protected final List<String> calls = new ArrayList<>();

    protected final LandeTorListener listener = new LandeTorListener() {
        public void onInitialized() { calls.add("initialized"); }
        public void onConnected(boolean connected) { calls.add("connected " + connected); }
        public void onSpecialOfferAppeared(SpecialOffer offer) { }
        public void onSpecialOfferDisappeared(SpecialOffer offer) { }
        public void onFutureSpecialOfferAppeared(SpecialOffer offer) { }
        public void onPushDelivered(SpecialOffer offer, String title, String text, String message) { }
        public void onPurchaseVerified(String orderId, String receiptId) { }
        public void onAdLoaded() { calls.add("adLoaded"); }
        public void onAdLoadFailed() { calls.add("adLoadFailed"); }
        public void onAdClosed() { calls.add("adClosed"); }
        // Refuses every experiment.
        public boolean CanStartExperiment(Experiment experiment) { return false; }
        public void OnExperimentEnded(Experiment experiment) { }
    };

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the OS pick a free port; url() reads back the real one.
        server = new BackendServer(0, folder.getRoot()).start();
        // The SDK's statics outlive a test: start each one as a fresh process would.
        setStatic("instance", null);
        // With no offset, GetServerTime follows the local clock again, which a clock test checks
        // before it starts the SDK.
        setStatic("serverTimeOffset", 0L);
        // This is a static setting that a test may turn off, so it is turned back on for the next
        // test.
        LandeTor.SetPushNotificationsEnabled(true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void start() {
        LandeTor.Initialize(app, server.url(), listener);
    }

    /**
     * Returns the first event with that name across all /events requests in arrival order, or null
     * if none has arrived.
     */
    protected JSONObject event(String name) {
        for (JSONObject event : server.events())
            if (event.optString("event").equals(name))
                return event;
        return null;
    }

    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 1000 rounds of about 10 ms each; idling the main looper each round lets callbacks
        // the SDK posts there run.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked once more so that a timeout fails the test instead of passing
        // silently.
        assertTrue(condition.call());
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field field = LandeTor.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
