/*
 * Drives the SDK's install referrer handling under Robolectric and checks what reaches the test
 * backend. Each referrer broadcast is an INSTALL_REFERRER intent sent through the app's registered
 * receivers, run by idling the main looper. assertProfile then waits for a profile event that
 * carries the referrer's utm_source, utm_campaign and gclid. Other cases cover a referrer that
 * arrives before Initialize, forwarding to a receiver named in meta-data, ignored intents, and
 * InstallReferrerHelper reading the referrer set on InstallReferrerClient.
 */
package com.landetor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.android.installreferrer.api.InstallReferrerClient;
import com.landetor.sdk.util.GOWInstallReferrer;
import com.landetor.sdk.util.InstallReferrerHelper;
import com.landetor.sdk.util.InstallReferrerListener;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ReferrerTest extends SdkTest {

    /**
     * Static because NextReceiver is created by the framework from its class name, so the test has
     * no instance to read; it is reset to null before use.
     */
    static Intent forwarded;

    public static class NextReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            forwarded = intent;
        }
    }

    private Intent broadcast(String action, String referrer) {
        Intent intent = new Intent(action).putExtra("referrer", referrer);
        app.sendBroadcast(intent);
        // Broadcast delivery is queued on the main looper; idling it runs the matching receivers
        // before the intent is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return intent;
    }

    private void assertProfile() throws Exception {
        waitFor(() -> event("profile") != null);
        JSONObject params = event("profile").getJSONObject("params");
        assertEquals("a", params.getString("utm_source"));
        assertEquals("b", params.getString("utm_campaign"));
        assertEquals("c", params.getString("gclid"));
        // The referrer holds no utm_medium, so the profile params must not contain one.
        assertFalse(params.has("utm_medium"));
    }

    @Test
    public void referrerBroadcastReachesServerAsProfile() throws Exception {
        start();
        broadcast("com.android.vending.INSTALL_REFERRER", "utm_source=a&utm_campaign=b&gclid=c");
        assertProfile();
    }

    @Test
    public void referrerBeforeInitializeIsSentByInitialize() throws Exception {
        // Here the referrer arrives before Initialize, so it must be held and then sent once start
        // runs.
        broadcast("com.android.vending.INSTALL_REFERRER", "utm_source=a&utm_campaign=b&gclid=c");
        start();
        assertProfile();
    }

    @Test
    public void receiverInMetaDataGetsTheIntent() throws Exception {
        // Edits in place the package info Robolectric keeps for this app, adding a next entry to
        // the GOWInstallReferrer receiver's meta-data before start.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        for (ActivityInfo receiver : info.receivers) {
            if (receiver.name.equals(GOWInstallReferrer.class.getName())) {
                receiver.metaData = new Bundle();
                receiver.metaData.putString("next", NextReceiver.class.getName());
            }
        }
        forwarded = null;
        start();
        Intent intent = broadcast("com.android.vending.INSTALL_REFERRER", "utm_source=a&utm_campaign=b&gclid=c");
        assertEquals(intent.getStringExtra("referrer"), forwarded.getStringExtra("referrer"));
        assertProfile();
    }

    @Test
    public void otherActionOrEmptyReferrerSendsNothing() throws Exception {
        start();
        new GOWInstallReferrer().onReceive(app, new Intent("com.example.OTHER").putExtra("referrer", "utm_source=x"));
        broadcast("com.android.vending.INSTALL_REFERRER", "");
        broadcast("com.android.vending.INSTALL_REFERRER", "utm_source=a&utm_campaign=b&gclid=c");
        assertProfile();
        // Two events means the login plus the one profile: neither the other action nor the empty
        // referrer produced anything.
        assertEquals(2, server.events().size());
    }

    @Test
    public void helperReportsTheStoreReferrer() {
        final List<String> results = new ArrayList<>();
        InstallReferrerListener record = new InstallReferrerListener() {
            public void OnResult(boolean error, String url) {
                results.add(error + " " + url);
            }
        };
        InstallReferrerClient.SetReferrer("utm_source=store");
        // The client answers inside startConnection, so each helper has reported by the time its
        // constructor returns.
        new InstallReferrerHelper(app, record);
        InstallReferrerClient.SetReferrer(null);
        new InstallReferrerHelper(app, record);
        assertEquals("false utm_source=store", results.get(0));
        // A null referrer makes the service unavailable, so error is true and the url is empty
        // rather than null, which gives "true ".
        assertEquals("true ", results.get(1));
    }
}
