/*
 * Holds the single SDK instance that Initialize builds and starts. Every event goes through
 * SendCommand, which gives it a persistent index, adds it to commands, saves the whole list and
 * calls Send. Send posts the commands not already in flight as one batch and records in sending
 * which commands each HTTPAsyncTask carries. OnResponse drops a batch from the list only on
 * success, so failed commands go out again on the next Send. Ads take a separate path: LoadAd
 * fetches the ad, LoadImages caches its images, and ShowAd launches BasePromoActivity with the
 * ad's fields as extras.
 */
package com.landetor.sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;

import com.landetor.sdk.protocol.commands.Command;
import com.landetor.sdk.protocol.commands.LoginCommand;
import com.landetor.sdk.protocol.commands.ProfileCommand;
import com.landetor.sdk.protocol.commands.PurchaseCommand;
import com.landetor.sdk.protocol.commands.PushDeliveredCommand;
import com.landetor.sdk.protocol.commands.PushReactedCommand;
import com.landetor.sdk.protocol.commands.ReceiptCommand;
import com.landetor.sdk.protocol.commands.TokenCommand;
import com.landetor.sdk.util.ActivityLyfecycleListener;
import com.landetor.sdk.util.Adv;
import com.landetor.sdk.util.CacheManager;
import com.landetor.sdk.util.DataStorage;
import com.landetor.sdk.util.RequestBuilder;
import com.landetor.sdk.util.net.HTTP;
import com.landetor.sdk.util.net.HTTPAsyncTask;
import com.landetor.sdk.util.net.HTTPListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's facade. Initialize starts it; commands are queued, saved and sent to the server in
 * order, and stay queued until the server has taken them.
 */
public class LandeTor implements HTTPListener {

    private static LandeTor instance;

    /**
     * Server clock minus device clock in ms, taken from each successful answer that carries a
     * numeric time, and zero until then.
     */
    private static long serverTimeOffset = 0;

    /**
     * Static, so the setting survives a repeat Initialize.
     */
    private static boolean pushNotificationsEnabled = true;

    private final Application app;
    private final LandeTorListener listener;
    private final DataStorage storage;
    private final ActivityLyfecycleListener lifecycleListener = new ActivityLyfecycleListener();
    private final HTTP http = new HTTP();
    /**
     * Orientation of the app's configuration at the time Start ran.
     */
    private int baseOrientation;

    /**
     * Commands the server has not yet taken, in queue order; saveData persists exactly this list.
     */
    private final List<Command> commands = new ArrayList<>();
    /**
     * Maps each in-flight request to the commands it carries; a command found in any of these
     * lists is not batched again until that request answers.
     */
    private final HashMap<HTTPAsyncTask, List<Command>> sending = new HashMap<>();

    private Adv adv;

    private LandeTor(Application app, String server, LandeTorListener listener) {
        this.app = app;
        this.listener = listener;
        this.storage = new DataStorage(app);
        this.storage.SetServer(server);
    }

    public static LandeTor getInstance() {
        return instance;
    }

    public static void Initialize(Application app, String server, LandeTorListener listener) {
        try {
            // A repeat call first removes the old instance's lifecycle callbacks, so activity
            // events do not reach two instances.
            if (instance != null)
                instance.app.unregisterActivityLifecycleCallbacks(instance.lifecycleListener);
            instance = new LandeTor(app, server, listener);
            instance.Start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void Start() {
        InternalSystem.Init(storage);
        app.registerActivityLifecycleCallbacks(lifecycleListener);

        baseOrientation = app.getResources().getConfiguration().orientation;
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        // The resolution is passed as short side, then long side, so Adv gets the same pair in
        // either orientation; for example, a 1920x1080 landscape screen becomes (1080, 1920).
        Adv.SetResolution(Math.min(metrics.widthPixels, metrics.heightPixels),
                Math.max(metrics.widthPixels, metrics.heightPixels));

        // Saved commands are restored before the login is queued, so commands left over from an
        // earlier run stay ahead of it in the queue.
        JSONArray saved = storage.LoadCommands();
        // Saved entries that are not objects, or whose event is unknown, are skipped instead of
        // failing the start.
        for (int i = 0; i < saved.length(); i++) {
            Command command = Load(saved.optJSONObject(i));
            if (command != null)
                commands.add(command);
        }

        SendCommand(new LoginCommand(Build.MODEL, Build.MANUFACTURER, Build.PRODUCT, Build.BRAND, Build.DEVICE));
        listener.onInitialized();
    }

    /**
     * A saved command, rebuilt by its "event".
     */
    private static Command Load(JSONObject data) {
        // Only the seven listed events are rebuilt; any other event, including
        // InternalInfoCommand's, gives null and is dropped by Start.
        if (data == null)
            return null;
        String event = data.optString("event");
        if (event.equals(LoginCommand.ID))
            return new LoginCommand(data);
        if (event.equals(ProfileCommand.ID))
            return new ProfileCommand(data);
        if (event.equals(PurchaseCommand.ID))
            return new PurchaseCommand(data);
        if (event.equals(ReceiptCommand.ID))
            return new ReceiptCommand(data);
        if (event.equals(TokenCommand.ID))
            return new TokenCommand(data);
        if (event.equals(PushDeliveredCommand.ID))
            return new PushDeliveredCommand(data);
        if (event.equals(PushReactedCommand.ID))
            return new PushReactedCommand(data);
        return null;
    }

    public void SendCommand(Command command) {
        // The index comes from storage before the command is queued, so indexes keep rising across
        // restarts in the order commands reach SendCommand; the list is saved before the request
        // starts, so the command is persisted even if no answer comes.
        command.index = storage.NextIndex();
        commands.add(command);
        saveData(false);
        Send();
    }

    /**
     * Posts, in one request, every queued command that can be sent and is not on its way already.
     */
    private void Send() {
        List<Command> batch = new ArrayList<>();
        // Checking every in-flight batch keeps a command from being posted twice while its first
        // request is pending; for example, after the login is posted, a purchase sent right after
        // goes alone in a second request.
        for (Command command : commands) {
            boolean onTheWay = false;
            for (List<Command> sent : sending.values())
                onTheWay |= sent.contains(command);
            if (!onTheWay && command.canSend())
                batch.add(command);
        }
        if (batch.isEmpty())
            return;

        // When no request could be built, the batch is not recorded, so its commands stay eligible
        // for the next Send.
        HTTPAsyncTask task = RequestBuilder.SendEvents(http, storage, batch, this);
        if (task != null)
            sending.put(task, batch);
    }

    public void saveData(boolean now) {
        JSONArray saved = new JSONArray();
        for (Command command : commands) {
            // A command whose save returns null is left out of storage but stays queued in memory.
            JSONObject data = command.save();
            if (data != null)
                saved.put(data);
        }
        storage.SaveCommands(saved, now);
    }

    public void onActivityResumed() {
        Send();
    }

    @Override
    public void OnResponse(HTTPAsyncTask task, boolean success, String response) {
        UpdateServerTime(success, response);
        // AdEvent requests also answer here, but they are not in sending, so for them only the
        // server time is updated. On failure the batch leaves sending but stays in commands for
        // the next Send.
        List<Command> sent = sending.remove(task);
        if (sent == null)
            return;
        if (success) {
            // Only this batch's own commands are removed; commands queued while it was pending
            // stay.
            commands.removeAll(sent);
            saveData(false);
        }
        listener.onConnected(success);
    }

    private static void UpdateServerTime(boolean success, String response) {
        try {
            // For example, if the server's time is 1000 ms ahead of the device clock, the offset
            // becomes 1000 and GetServerTime adds it. Unparsable JSON or a missing time leaves the
            // offset unchanged.
            if (success && response != null)
                serverTimeOffset = new JSONObject(response).getLong("time") - System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The device clock corrected by the server's clock as of its last answer.
     */
    public static long GetServerTime() {
        return System.currentTimeMillis() + serverTimeOffset;
    }

    public static boolean IsPushNotificationEnabled() {
        return pushNotificationsEnabled;
    }

    public static void SetPushNotificationsEnabled(boolean enabled) {
        pushNotificationsEnabled = enabled;
    }

    public int getBaseOrientation() {
        return baseOrientation;
    }

    /**
     * Asks the server for an ad and downloads its images; ends in onAdLoaded or onAdLoadFailed.
     */
    public void LoadAd() {
        RequestBuilder.LoadAd(http, storage, new HTTPListener() {
            @Override
            public void OnResponse(HTTPAsyncTask task, boolean success, String response) {
                UpdateServerTime(success, response);
                try {
                    if (success) {
                        // The new Adv replaces the previous one before its images are cached, so
                        // until LoadImages finishes, ShowAd sees an ad that is not loaded yet.
                        adv = new Adv(new JSONObject(response));
                        adv.IncLoadCount();
                        LoadImages(adv);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached when the request fails or the body cannot be parsed into an Adv.
                listener.onAdLoadFailed();
            }
        });
    }

    private void LoadImages(final Adv ad) {
        // Both downloads run in one background task; the results are kept in fields and applied on
        // the main thread in onPostExecute, where the listener is called.
        new AsyncTask<Void, Void, Void>() {
            boolean portrait;
            boolean landscape;

            @Override
            protected Void doInBackground(Void... params) {
                // A side without an image is never marked loaded; IsLoaded decides whether one
                // side is enough, and AdTest loads a portrait-only campaign.
                portrait = ad.HasPortraitImage() && CacheManager.Download(ad.GetPortraitImage());
                landscape = ad.HasLandscapeImage() && CacheManager.Download(ad.GetLandscapeImage());
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (portrait)
                    ad.SetPortraitLoaded();
                if (landscape)
                    ad.SetLandscapeLoaded();
                if (ad.IsLoaded())
                    listener.onAdLoaded();
                else
                    listener.onAdLoadFailed();
            }
        }.execute();
    }

    /**
     * Starts the promo screen for the loaded ad, unless it is not loaded or may not show yet.
     */
    public boolean ShowAd() {
        try {
            // AdTest expects a second call right after a show to return false, which follows from
            // SetShowed being called once the activity has started.
            if (adv == null || !adv.IsLoaded() || !adv.CanShow())
                return false;

            Intent intent = new Intent(app, BasePromoActivity.class);
            // Required because the activity is started from the application context, not from an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("camp", adv.GetCamp());
            intent.putExtra("title", adv.GetTitle());
            intent.putExtra("message", adv.GetMessage());
            intent.putExtra("url", adv.GetUrl());
            intent.putExtra("portrait_image", adv.GetPortraitImage());
            intent.putExtra("landscape_image", adv.GetLandscapeImage());
            app.startActivity(intent);
            adv.SetShowed();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void AdEvent(String camp, String event) {
        RequestBuilder.AdEvent(http, storage, camp, event, this);
    }

    public void notifyAdClosed() {
        listener.onAdClosed();
    }

    /**
     * A profile of the install's utm values that are not null, and the extra parameters. Without
     * an instance it is saved, and the next Initialize sends it.
     */
    public static void InstallReferrer(Context context, String source, String campaign, String medium, String content, String term, Map<String, Object> extra) {
        try {
            // For example, source "ads" with every other utm value null gives {utm_source: ads};
            // extra entries are put after the utm values, so an extra key with the same name
            // replaces it.
            Map<String, Object> values = new HashMap<>();
            String[] keys = {"utm_source", "utm_campaign", "utm_medium", "utm_content", "utm_term"};
            String[] utm = {source, campaign, medium, content, term};
            for (int i = 0; i < keys.length; i++)
                if (utm[i] != null)
                    values.put(keys[i], utm[i]);
            if (extra != null)
                values.putAll(extra);

            ProfileCommand command = new ProfileCommand(values);
            if (instance != null)
                instance.SendCommand(command);
            else
                new DataStorage(context).AddCommand(command.save());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
