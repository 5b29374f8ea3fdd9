/*
 * Checks LandeTor from Initialize through event delivery against the test backend. Tests start the
 * SDK, push commands through SendCommand, and read back the server's received bodies to check
 * event names, the rising order number and the fields sent. One test takes the server down to see
 * unsent events kept across a restart and flushed when an activity resumes. The rest check
 * foreground tracking, the server clock offset and its effect on special offers, and standalone
 * rules for receipts, push tokens, internal reports and experiments.
 */
package com.landetor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;

import com.landetor.sdk.protocol.commands.ProfileCommand;
import com.landetor.sdk.protocol.commands.PurchaseCommand;
import com.landetor.sdk.protocol.commands.ReceiptCommand;
import com.landetor.sdk.protocol.commands.TokenCommand;
import com.landetor.sdk.util.ActivityLyfecycleListener;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class StartAndEventsTest extends SdkTest {

    @Test
    public void startSendsLoginAndKeepsUserAcrossRestarts() throws Exception {
        start();
        waitFor(() -> calls.contains("connected true"));
        // initialized must be the first callback logged, ahead of any connection result.
        assertEquals("initialized", calls.get(0));
        JSONObject request = server.received("/events").get(0);
        JSONObject login = request.getJSONArray("events").getJSONObject(0);
        assertEquals("login", login.getString("event"));
        assertEquals(Build.MODEL, login.getJSONObject("device").getString("model"));
        assertEquals(Build.MANUFACTURER, login.getJSONObject("device").getString("manufacture"));

        // A second Initialize acts as a restart: it sends one more login under the same user.
        start();
        waitFor(() -> server.events().size() == 2);
        JSONObject again = server.received("/events").get(1);
        assertEquals(request.getString("user"), again.getString("user"));
        // The order number keeps rising across the restart rather than starting over.
        assertTrue(server.events().get(1).getLong("order") > login.getLong("order"));
    }

    @Test
    public void eventsArriveInOrder() throws Exception {
        start();
        LandeTor.getInstance().SendCommand(new ProfileCommand("{\"level\":3}"));
        LandeTor.getInstance().SendCommand(new PurchaseCommand("gem", "USD", "play", 0.99));
        LandeTor.getInstance().SendCommand(new TokenCommand("tok", "fcm"));
        // Four events: the login from start plus the three commands, in the order sent.
        waitFor(() -> server.events().size() == 4);

        List<JSONObject> events = server.events();
        String[] names = new String[4];
        for (int i = 0; i < 4; i++) {
            names[i] = events.get(i).getString("event");
            if (i > 0)
                assertTrue(events.get(i).getLong("order") > events.get(i - 1).getLong("order"));
        }
        assertEquals(Arrays.asList("login", "profile", "purchase", "token"), Arrays.asList(names));
        assertEquals(3, events.get(1).getJSONObject("params").getInt("level"));
    }

    @Test
    public void unsentPurchaseSurvivesRestartAndGoesOnResume() throws Exception {
        // While the server is down, every POST gets 503, so the server takes nothing.
        server.down = true;
        start();
        LandeTor.getInstance().SendCommand(new PurchaseCommand("gem", "USD", "play", 0.99));
        waitFor(() -> Collections.frequency(calls, "connected false") == 2);

        start();
        waitFor(() -> Collections.frequency(calls, "connected false") == 3);
        assertTrue(server.events().isEmpty());

        server.down = false;
        // Setting up an activity resumes it, and this is expected to resend the held events now
        // that the server is up.
        Robolectric.buildActivity(Activity.class).setup();
        waitFor(() -> event("purchase") != null);
        JSONObject purchase = event("purchase");
        assertEquals("gem", purchase.getString("product"));
        assertEquals("play", purchase.getString("store"));
        assertFalse(purchase.getBoolean("verify"));
        // Three events: the two logins from both starts and the purchase, all held until now.
        assertEquals(3, server.events().size());

        // Taken by the server, so nothing is left to send again.
        Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        // A single /events request means everything went in one batch, and the second resume found
        // nothing left to send.
        assertEquals(1, server.received("/events").size());
    }

    @Test
    public void appStaysForegroundWhileMovingBetweenActivities() {
        ActivityLyfecycleListener lifecycle = new ActivityLyfecycleListener();
        app.registerActivityLifecycleCallbacks(lifecycle);
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        first.pause();
        // The second activity starts before the first stops, so the app never counts as
        // backgrounded in between.
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.stop();
        assertTrue(lifecycle.isForeground());
        second.pause().stop();
        assertFalse(lifecycle.isForeground());
    }

    @Test
    public void serverTimeAndSpecialOffersFollowTheServerClock() throws Exception {
        long hour = 3600 * 1000;
        assertTrue(Math.abs(LandeTor.GetServerTime() - System.currentTimeMillis()) < 1000);

        server.clockOffset = hour;
        start();
        waitFor(() -> calls.contains("connected true"));
        // The server replies with its clock an hour ahead in time, and after connecting
        // GetServerTime carries that hour.
        assertTrue(Math.abs(LandeTor.GetServerTime() - System.currentTimeMillis() - hour) < 1000);

        SpecialOffer offer = new SpecialOffer();
        // Half an hour ahead of the local clock is half an hour behind the server's clock, so the
        // offer counts as both activated and expired. At two hours ahead it is in the server's
        // future and is neither.
        offer.activatedAt = new Date(System.currentTimeMillis() + hour / 2);
        offer.finishedAt = new Date(System.currentTimeMillis() + hour / 2);
        assertTrue(offer.isActivated());
        assertTrue(offer.isExpired());
        offer.activatedAt = new Date(System.currentTimeMillis() + 2 * hour);
        offer.finishedAt = new Date(System.currentTimeMillis() + 2 * hour);
        assertFalse(offer.isActivated());
        assertFalse(offer.isExpired());
    }

    @Test
    public void receiptIsHeldBackWithoutPriceOrCurrency() {
        ReceiptCommand receipt = new ReceiptCommand("order-1", "receipt-data");
        assertFalse(receipt.canSend());
        // A price alone is not enough; a currency is needed too.
        receipt.setPrice(1.99);
        assertFalse(receipt.canSend());
        receipt.setCurrency("USD");
        assertTrue(receipt.canSend());
    }

    @Test
    public void tokenIsBlankedWhilePushesAreOff() throws Exception {
        TokenCommand token = new TokenCommand("tok", "fcm");
        LandeTor.SetPushNotificationsEnabled(false);
        // The token is read when getArgs is called, so turning pushes off after construction still
        // blanks it.
        assertEquals("", token.getArgs().getString("token"));
        LandeTor.SetPushNotificationsEnabled(true);
        assertEquals("tok", token.getArgs().getString("token"));
    }

    @Test
    public void internalReportsAreCountedAndWaitForInit() throws Exception {
        InternalSystem.Init(null);
        // This report is made before start, so it must wait for Initialize before it is sent.
        InternalSystem.Notify("Before", "init", null, InternalSystem.PRIORITY_INFO, "");

        start();
        Exception failure = new IllegalStateException("broken");
        InternalSystem.Notify("Store", "buy", failure, InternalSystem.PRIORITY_ERROR, "first");
        InternalSystem.Notify("Store", "buy", failure, InternalSystem.PRIORITY_CRITICAL, "second");
        waitFor(() -> server.received("/internal").size() == 2);

        JSONObject info = server.received("/internal").get(1).getJSONObject("info");
        assertEquals("Store", info.getString("className"));
        // Three Notify calls make two /internal requests. The repeated Store failure comes as one
        // report with count 2, keeping the first call's priority and additional info rather than
        // the second's CRITICAL and "second".
        assertEquals(2, info.getInt("count"));
        assertEquals(InternalSystem.PRIORITY_ERROR, info.getString("priority"));
        assertEquals("first", info.getString("additionalInfo"));
        assertEquals(1, server.received("/internal").get(0).getJSONObject("info").getInt("count"));
    }

    @Test
    public void experimentWithMissingRequiredKeyDoesNotSave() throws Exception {
        Experiment complete = new Experiment(new JSONObject(
                "{\"id\":\"e1\",\"key\":\"k\",\"groupKey\":\"g\",\"signature\":\"s\"}"));
        assertEquals("", complete.save().getString("payload"));
        assertEquals("g", complete.save().getString("groupKey"));

        Experiment broken = new Experiment(new JSONObject("{\"id\":\"e1\",\"key\":\"k\",\"signature\":\"s\"}"));
        assertEquals("k", broken.key);
        assertNull(broken.signature);
        // Without the required groupKey, the key read before it is kept but the signature is not,
        // and save gives null.
        assertNull(broken.save());
    }
}
