/*
 * Tests the ad path end to end against the test server from SdkTest. image writes a blank PNG into
 * the server's folder and returns its url; campaign writes campaign.json pointing at given images.
 * loadAndShow starts the SDK, loads the ad, waits for adLoaded and builds the promo activity from
 * the intent ShowAd started. The tests check the extras and shown bitmap, the click, close and
 * back paths, load failures, the landscape fallback, and Adv's choice among image sizes.
 */
package com.landetor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.landetor.sdk.util.Adv;
import com.landetor.sdk.util.CacheManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import javax.imageio.ImageIO;

public class AdTest extends SdkTest {

    private String image(String name, int width, int height) throws Exception {
        // The image content does not matter; only a decodable PNG of the given size is needed.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", new File(folder.getRoot(), name));
        return server.url() + "/" + name;
    }

    private void campaign(String portrait, String landscape) throws Exception {
        // finishedAt is one hour ahead and the show frequency is 30 minutes; a null landscape
        // leaves the landscape list empty.
        String json = "{\"camp\":\"c1\",\"finishedAt\":" + (System.currentTimeMillis() + 3600000)
                + ",\"url\":\"https://example.com/game\",\"showFrequencyInMinutes\":30,\"content\":{"
                + "\"portrait\":[{\"width\":90,\"height\":160,\"url\":\"" + portrait + "\"}],"
                + "\"landscape\":[" + (landscape == null ? "" : "{\"width\":160,\"height\":90,\"url\":\"" + landscape + "\"}") + "]}}";
        Files.write(new File(folder.getRoot(), "campaign.json").toPath(), json.getBytes("UTF-8"));
    }

    private BasePromoActivity loadAndShow() throws Exception {
        start();
        LandeTor.getInstance().LoadAd();
        waitFor(() -> calls.contains("adLoaded"));
        assertTrue(LandeTor.getInstance().ShowAd());
        // ShowAd starts the activity on the application, so the intent is read from the
        // application's shadow and the activity is then built from it here.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(BasePromoActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BasePromoActivity.class, intent).setup().get();
    }

    private ImageView imageOf(BasePromoActivity activity) {
        return activity.findViewById(R.id.gow_interstitial_image);
    }

    @Test
    public void loadedAdShowsItsImageOncePerFrequency() throws Exception {
        String portrait = image("p.png", 90, 160);
        campaign(portrait, image("l.png", 160, 90));
        BasePromoActivity activity = loadAndShow();

        Intent intent = activity.getIntent();
        assertEquals("c1", intent.getStringExtra("camp"));
        assertEquals("https://example.com/game", intent.getStringExtra("url"));
        assertEquals(portrait, intent.getStringExtra("portrait_image"));
        // assertSame shows the view displays the cached bitmap object itself, not a second decode.
        assertSame(CacheManager.GetBitmap(portrait), ((BitmapDrawable) imageOf(activity).getDrawable()).getBitmap());
        assertEquals(server.url() + "/l.png", intent.getStringExtra("landscape_image"));

        // A second show right after the first, inside the 30-minute frequency, is refused.
        assertFalse(LandeTor.getInstance().ShowAd());
    }

    @Test
    public void tappingTheImageReportsClickClosesAndOpensUrl() throws Exception {
        campaign(image("p.png", 90, 160), null);
        BasePromoActivity activity = loadAndShow();

        // One tap must finish the screen, report adClosed, open the campaign url in a view intent
        // and post a clicked ad event.
        imageOf(activity).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(calls.contains("adClosed"));
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/game", browser.getDataString());

        // The ad event is sent by an HTTP task, so the test waits for it rather than checking at
        // once.
        waitFor(() -> server.received("/adEvent").size() == 1);
        JSONObject event = server.received("/adEvent").get(0);
        assertEquals("c1", event.getString("camp"));
        assertEquals("clicked", event.getString("event"));
    }

    @Test
    public void closeButtonAndBackCloseTheScreen() throws Exception {
        campaign(image("p.png", 90, 160), null);
        BasePromoActivity activity = loadAndShow();
        activity.findViewById(R.id.gow_close_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(1, Collections.frequency(calls, "adClosed"));

        // A second screen built from the same intent tests back on its own; the adClosed count
        // rising to 2 shows each close reports exactly once.
        BasePromoActivity other = Robolectric.buildActivity(BasePromoActivity.class, activity.getIntent()).setup().get();
        other.onBackPressed();
        assertTrue(other.isFinishing());
        assertEquals(2, Collections.frequency(calls, "adClosed"));
    }

    @Test
    public void adWithoutImagesOrWithoutCampaignFailsToLoad() throws Exception {
        // No campaign.json exists yet, so the first load fails; the second fails because neither
        // image exists on the server.
        start();
        LandeTor.getInstance().LoadAd();
        waitFor(() -> calls.contains("adLoadFailed"));
        assertFalse(LandeTor.getInstance().ShowAd());

        campaign(server.url() + "/missing.png", server.url() + "/missing-too.png");
        LandeTor.getInstance().LoadAd();
        waitFor(() -> Collections.frequency(calls, "adLoadFailed") == 2);
        assertFalse(LandeTor.getInstance().ShowAd());
        assertFalse(calls.contains("adLoaded"));
    }

    @Test
    public void landscapeScreenFallsBackToPortraitImage() throws Exception {
        // The land qualifier makes the device landscape; with no landscape image, the screen must
        // request landscape orientation and show the portrait bitmap.
        RuntimeEnvironment.setQualifiers("land");
        String portrait = image("p.png", 90, 160);
        campaign(portrait, null);
        BasePromoActivity activity = loadAndShow();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertSame(CacheManager.GetBitmap(portrait), ((BitmapDrawable) imageOf(activity).getDrawable()).getBitmap());
    }

    @Test
    public void advPicksClosestRatioThenSize() throws Exception {
        // On a 1080x1920 screen the test expects the 1080x1920 portrait over the 1:1 and smaller
        // 9:16 ones, and 1920x1080 (16:9) over 800x600 (4:3); with finishedAt 0, CanShow is
        // expected to be false.
        Adv.SetResolution(1080, 1920);
        Adv adv = new Adv(new JSONObject("{\"camp\":\"c\",\"finishedAt\":0,\"url\":\"u\",\"showFrequencyInMinutes\":1,"
                + "\"content\":{\"portrait\":[{\"width\":1000,\"height\":1000,\"url\":\"square\"},"
                + "{\"width\":720,\"height\":1280,\"url\":\"small\"},{\"width\":1080,\"height\":1920,\"url\":\"exact\"}],"
                + "\"landscape\":[{\"width\":800,\"height\":600,\"url\":\"wide\"},{\"width\":1920,\"height\":1080,\"url\":\"hd\"}]}}"));
        assertEquals("exact", adv.GetPortraitImage());
        assertEquals("hd", adv.GetLandscapeImage());
        assertFalse(adv.CanShow());
    }
}
