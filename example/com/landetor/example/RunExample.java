/*
 * Runs ExampleHostActivity end to end under Robolectric. It pumps the main looper until the host's
 * ShowAd has started the promo screen, builds that screen from the captured intent and taps its
 * image. It then pumps again until the server has an ad event, prints every event the server
 * recorded, and stops it.
 */
package com.landetor.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.landetor.sdk.BasePromoActivity;
import com.landetor.sdk.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the example host under Robolectric, Android's stand-in here: taps the promo image it shows,
 * then prints what the server received.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() throws Exception {
        ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        Intent promo = null;
        // At most 1000 rounds of 10 ms, about ten seconds; each idle runs the callbacks that the
        // background HTTP and image tasks posted to the main looper.
        for (int i = 0; i < 1000 && promo == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            promo = shadowOf(host.getApplication()).getNextStartedActivity();
        }
        BasePromoActivity screen = Robolectric.buildActivity(BasePromoActivity.class, promo).setup().get();
        screen.findViewById(R.id.gow_interstitial_image).performClick();
        // The click's ad event is sent by an asynchronous request, so the loop waits until
        // /adEvent is recorded before reading it.
        for (int i = 0; i < 1000 && host.server.received("/adEvent").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        System.out.println("server's events:");
        for (JSONObject event : host.server.events())
            System.out.println("  " + event.getString("event") + " " + event);
        for (JSONObject event : host.server.received("/adEvent"))
            System.out.println("  ad " + event.getString("event") + " " + event.getString("camp"));
        host.server.stop();
    }
}
