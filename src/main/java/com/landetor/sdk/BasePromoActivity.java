/*
 * Shows a full-screen promotional image for a campaign described by intent extras, picking a
 * cached portrait or landscape bitmap by the SDK's base orientation and locking the screen to that
 * orientation. Tapping the image reports a "clicked" event for the campaign, closes the screen and
 * opens the campaign URL with an ACTION_VIEW intent, while the close button and Back only close
 * it. Every close path goes through CloseActivity, which notifies the LandeTor instance when one
 * exists and then finishes.
 */
package com.landetor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.landetor.sdk.util.CacheManager;

public class BasePromoActivity extends Activity {

    private final static String TAG = "GOW.PromoActivity";
    String title;
    String message;
    String url;
    String camp;

    String portrait_image;
    String landscape_image;
    Bitmap bitmap;

    TextView titleText;
    TextView messageText;
    Button buttonInstall;
    Button closeButton;
    ImageView image;

    boolean portrait = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Android requires window features to be requested before setContentView and throws
            // otherwise; any failure during setup is caught below, printed, and the activity
            // finishes at once.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            Intent intent = getIntent();
            this.camp = intent.getStringExtra("camp");
            this.title = intent.getStringExtra("title");
            this.message = intent.getStringExtra("message");
            this.url = intent.getStringExtra("url");
            this.portrait_image = intent.getStringExtra("portrait_image");
            this.landscape_image = intent.getStringExtra("landscape_image");

            // The portrait layout is used in every orientation; only the requested screen
            // orientation and the chosen bitmap change.
            setContentView(R.layout.gow_activity_promo_portrait);

            this.image = findViewById(R.id.gow_interstitial_image);
            this.closeButton = findViewById(R.id.gow_close_button);

            // Must run after the image view is looked up, because it sets the chosen bitmap on
            // that view.
            UpdateOrientation();



            if (this.closeButton != null)
                this.closeButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        CloseActivity();
                    }
                });

            if (this.image != null)
                this.image.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (LandeTor.getInstance() != null)
                            LandeTor.getInstance().AdEvent(camp, "clicked");
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // The close notification and finish request come before the launch;
                        // startActivity still uses this activity as its context.
                        CloseActivity();
                        startActivity(browserIntent);
                    }
                });


        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        CloseActivity();
    }

    /**
     * Notifies LandeTor only if an instance exists. finish() still runs either way.
     */
    private void CloseActivity() {
        try {

            if (LandeTor.getInstance() != null)
                LandeTor.getInstance().notifyAdClosed();

            finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the base orientation from LandeTor, locks the screen to it and shows the matching
     * cached image, falling back to the other one. For example, a landscape base with no cached
     * landscape bitmap logs an error and shows the portrait bitmap instead. Any other base value,
     * such as undefined, requests no orientation and leaves the image unset.
     */
    public void UpdateOrientation() {
        try {
            Bitmap bitmap = null;
            int baseOrientation = LandeTor.getInstance().getBaseOrientation();

            // Prefer the image matching the base orientation, fall back to the other one
            if (baseOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                bitmap = CacheManager.GetBitmap(landscape_image);
                if (bitmap == null) {
                    Log.e(TAG, "Landscape bitmap is null");
                    bitmap = CacheManager.GetBitmap(this.portrait_image);
                }
            } else {
                if (baseOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    bitmap = CacheManager.GetBitmap(this.portrait_image);
                    if (bitmap == null) {
                        Log.e(TAG, "Portrait bitmap is null");
                        bitmap = CacheManager.GetBitmap(this.landscape_image);
                    }
                }
            }

            if (bitmap != null) {
                if (this.image != null) {
                    this.image.setImageBitmap(bitmap);
                }
            }
            else {
                Log.e(TAG, "CheckOrientation: bitmap is null");
            }
        }
        catch(Exception e) {
            // Any exception above ends here, including the one thrown when LandeTor.getInstance
            // returns null. No image is set, and CacheManager.Resize is called on both image keys.
            Log.e(TAG, "resizing");
            CacheManager.Resize(landscape_image);
            CacheManager.Resize(portrait_image);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

}
