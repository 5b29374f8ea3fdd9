/*
 * Demonstrates the SDK in a host app. onCreate copies a promo image into a new temp folder and
 * starts a BackendServer over that folder. It then writes a campaign whose one portrait image
 * points back at that server, initializes LandeTor with this activity as listener, queues a
 * purchase and asks for an ad. The SDK answers through the listener methods, which only print,
 * except onAdLoaded, which calls ShowAd so the promo screen starts once the image is cached.
 * RunExample reads the server field to inspect what arrived and to stop it.
 */
package com.landetor.example;

import android.app.Activity;
import android.os.Bundle;

import com.landetor.backend.BackendServer;
import com.landetor.sdk.Experiment;
import com.landetor.sdk.LandeTor;
import com.landetor.sdk.LandeTorListener;
import com.landetor.sdk.SpecialOffer;
import com.landetor.sdk.protocol.commands.PurchaseCommand;

import java.io.File;
import java.nio.file.Files;

/**
 * Example host app: starts the backend stand-in with a small campaign and its image, starts the
 * SDK against it, sends a purchase, loads an ad and shows it once it is loaded.
 */
public class ExampleHostActivity extends Activity implements LandeTorListener {

    /**
     * Package-private so RunExample can read what the server received and stop it; it stays null
     * if setup throws before the server starts.
     */
    BackendServer server;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            File folder = Files.createTempDirectory("landetor-example").toFile();
            Files.copy(new File("example/promo.png").toPath(), new File(folder, "promo.png").toPath());
            server = new BackendServer(0, folder).start();
            String image = server.url() + "/promo.png";
            // finishedAt is now plus 86400000 ms, one day ahead, and the landscape list is empty,
            // so the portrait image is the only one to download.
            String campaign = "{\"camp\":\"spring\",\"finishedAt\":" + (System.currentTimeMillis() + 86400000L)
                    + ",\"url\":\"https://example.com/spring\",\"showFrequencyInMinutes\":60,\"content\":{"
                    + "\"portrait\":[{\"width\":90,\"height\":160,\"url\":\"" + image + "\"}],\"landscape\":[]}}";
            Files.write(new File(folder, "campaign.json").toPath(), campaign.getBytes("UTF-8"));

            // Initialize must come before getInstance; it queues a login command first, so the
            // purchase gets the next higher index.
            LandeTor.Initialize(getApplication(), server.url(), this);
            LandeTor.getInstance().SendCommand(new PurchaseCommand("gems_100", "USD", "play", 0.99));
            LandeTor.getInstance().LoadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void print(String callback) {
        System.out.println("host: " + callback);
    }

    public void onInitialized() { print("initialized"); }
    public void onConnected(boolean connected) { print("connected " + connected); }
    public void onSpecialOfferAppeared(SpecialOffer offer) { print("special offer appeared"); }
    public void onSpecialOfferDisappeared(SpecialOffer offer) { print("special offer disappeared"); }
    public void onFutureSpecialOfferAppeared(SpecialOffer offer) { print("future special offer"); }
    public void onPushDelivered(SpecialOffer offer, String title, String text, String message) { print("push delivered"); }
    public void onPurchaseVerified(String orderId, String receiptId) { print("purchase verified"); }
    public void onAdLoadFailed() { print("ad load failed"); }
    public void onAdClosed() { print("ad closed"); }
    /**
     * Returning true lets every experiment start.
     */
    public boolean CanStartExperiment(Experiment experiment) { return true; }
    public void OnExperimentEnded(Experiment experiment) { print("experiment ended"); }

    public void onAdLoaded() {
        // ShowAd returns false when the ad is not loaded or may not show yet, and the print
        // reports which happened.
        print("ad loaded, shown: " + LandeTor.getInstance().ShowAd());
    }
}
