/*
 * Models one ad campaign read from JSON: campaign id, target url, end time, minimum minutes
 * between shows, and one portrait and one landscape image URL picked from size variants. The picks
 * use the static resolution from SetResolution, so it must be set before ads are built. Callers
 * record loading and shows through setters, and CanShow combines the end time and show frequency
 * with LandeTor's server time.
 */
package com.landetor.sdk.util;

import android.util.Log;

import com.landetor.sdk.LandeTor;
import com.landetor.sdk.L;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Adv {

    /**
     * Left at 0, the target ratio is 0/0, which is NaN; every comparison then fails and
     * FindBestImage keeps the first image.
     */
    private static int width = 0;
    private static int height = 0;

    private static final String TAG = "GOW.ADS";

    private String camp;
    private String url;

    private Date finishedAt;
    private Date lastShowTime;
    private int showFrequencyInMinutes;
    private long showFrequencyInMilliseconds;

    private String title;
    private String message;

    private boolean _isPortraitLoaded = false;
    private boolean _isLandscapeLoaded = false;

    private String portrait_image;
    private String landscape_image;

    private int loadCount = 0;
    private int showCount = 0;

   public void IncLoadCount(){
       loadCount++;
   }
   public int GetLoadCount(){
       return loadCount;
   }

    public int GetShowCount(){
        return showCount;
    }

   public boolean HasPortraitImage(){
       return portrait_image != null && !portrait_image.isEmpty();
   }
    public boolean HasLandscapeImage(){
        return landscape_image != null && !landscape_image.isEmpty();
    }

    public Adv(JSONObject data) {

        // Keys are read in order and a missing one stops parsing; without "url", both image fields
        // stay null and HasPortraitImage and HasLandscapeImage report false.
        try {
            camp = data.getString("camp");
            finishedAt = new Date(data.getLong("finishedAt"));
            url = data.getString("url");

            showFrequencyInMinutes = data.getInt("showFrequencyInMinutes");
            // The last factor is long, so the product is long: 15 minutes gives 900000 ms.
            showFrequencyInMilliseconds = showFrequencyInMinutes * 60 * 1000L;

            JSONObject content = data.getJSONObject("content");

            JSONArray portrait = content.getJSONArray("portrait");
            portrait_image = FindBestImage(portrait, width, height);

            JSONArray landscape = content.getJSONArray("landscape");
            // Width and height are swapped for landscape, so a 1080x1920 resolution targets
            // 1920x1080 here.
            landscape_image = FindBestImage(landscape, height, width);

        } catch (JSONException e) {
            L.e(TAG, e.getMessage() );
        }

        L.e(TAG, "");
    }

    // Picks the image closest in aspect ratio, then in resolution, to the requested size
    private String FindBestImage(JSONArray array, int width, int height) throws JSONException {
        String result = "";
        try {
            float ratio_diff = 10000;
            float resolution_diff = 100000;
            float ratio = width/(height*1.0f);

            for(int i =0;i < array.length(); i++) {
                boolean better = false;
                JSONObject image = array.getJSONObject(i);
                int w = image.getInt("width");
                int h = image.getInt("height");
                float cur_ratio_diff = Math.abs(ratio - w / (h * 1.0f));
                float cur_resolution_diff = Math.abs(width - w) + Math.abs(height - h);
                String url = image.getString("url");

                // The first entry is always taken, whatever its ratio.
                if (result.isEmpty())
                    better = true;

                if (cur_ratio_diff < ratio_diff)
                    better = true;

                // Within 0.1 of the best ratio, a smaller resolution difference wins: for
                // 1080x1920, after 720x1280 (ratio 0.5625, difference 360+640 = 1000), 1080x1920
                // has the same ratio and difference 0 and replaces it.
                if (Math.abs(ratio_diff - cur_ratio_diff) < 0.1f &&
                        cur_resolution_diff < resolution_diff)
                    better = true;

                if(better){
                    ratio_diff = cur_ratio_diff;
                    resolution_diff = cur_resolution_diff;
                    result = url;
                }

            }

        }catch (Exception exc ) {exc.printStackTrace();}
        // An empty array gives ""; after a failure the best URL found so far is returned, since
        // the trace is only printed.
        return result;
    }


    public String GetCamp() {
        return camp;
    }

    public void SetPortraitLoaded(){
        _isPortraitLoaded = true;
    }
    public void SetLandscapeLoaded(){
        _isLandscapeLoaded = true;
    }
    public boolean IsLoaded(){
        // Loading either orientation is enough to count as loaded.
        return _isPortraitLoaded || _isLandscapeLoaded;
    }

    public void SetShowed() {
        showCount++;
        lastShowTime = new Date(LandeTor.GetServerTime());
    }

    public long GetLeftTime() {
       if(finishedAt == null) return -1;
        return finishedAt.getTime() - LandeTor.GetServerTime();
    }

    public long GetDelayTime(){
        try {
            if (lastShowTime == null) return 0;
            return LandeTor.GetServerTime() - lastShowTime.getTime();
        }catch (Exception e){e.printStackTrace();}
        return 0;
    }

    public boolean CanShow() {
        try {
            // With a 15-minute frequency and a last show 10 minutes ago, 600000 is not above
            // 900000, so the ad cannot show; an ad never shown only needs time left.
            return GetLeftTime() > 0 && (lastShowTime == null || GetDelayTime() > showFrequencyInMilliseconds);
        }catch (Exception exc){exc.printStackTrace();}
        return false;
    }

    public int GetShowFrequency(){
        return showFrequencyInMinutes;
    }

    public String GetTitle(){
        return title;
    }
    public String GetMessage(){
        return message;
    }
    public  String GetPortraitImage(){return  portrait_image;}

    public String GetLandscapeImage(){return landscape_image;}

    /**
     * Returns "" instead of null when no campaign id was read.
     */
    public String getId() {
       if(camp == null)
           return "";
        return camp;
    }

    public String GetUrl(){
        return url;
    }

    public Date getFinishedAt() {
        // Returns the epoch instead of null.
        if(finishedAt == null)
            return new Date(0);
        return finishedAt;
    }

    public long getLeftTime(){
        try {
            if (finishedAt == null) return -1;
            return finishedAt.getTime() - LandeTor.GetServerTime();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return  -1;
    }

    /**
     * Applies to every Adv constructed afterwards; existing ads keep the images they already
     * picked.
     */
    public static void SetResolution(int width, int height){
        Adv.width = width;
        Adv.height = height;
        Log.i(TAG, "Adv resolution: " + width + "x" + height);
    }

}
