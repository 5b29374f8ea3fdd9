/*
 * Handles the install-referrer broadcast: after checking the action it parses the referrer extra
 * as a query string, separates the five utm parameters from all others, forwards the intent to
 * receivers named in its manifest meta-data, and then passes everything to
 * LandeTor.InstallReferrer. An unreadable bundle, a wrong action, an empty referrer or a failure
 * outside the per-receiver forwarding ends handling before LandeTor is called.
 */
package com.landetor.sdk.util;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.landetor.sdk.LandeTor;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * GoW Referrer Receiver
 */
public class GOWInstallReferrer extends BroadcastReceiver {
    private final String TAG = "GOWInstallReferrer";

    /**
     * Only these names are read individually; every other query parameter goes into the extra map.
     */
    private static final String EXPECTED_PARAMETERS[] = {
            "utm_source",
            "utm_medium",
            "utm_term",
            "utm_content",
            "utm_campaign"
    };

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i(TAG, "GOWInstallReferrer: " + intent.toString());

        try {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // containsKey makes the bundle read its contents, so extras that cannot be read
                // throw here and handling stops early.
                bundle.containsKey(null);
            }
        } catch (Exception e) {
            Log.e(TAG, "Bundle exeption");
            return;
        }

        try {
            // An intent without an action throws a NullPointerException here, which the outer
            // catch logs as a parse failure.
            if (!intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
                Log.i(TAG, "Wrong intent action");
                return;
            }

            String referrer = intent.getStringExtra("referrer");

            if (referrer == null || referrer.length() == 0) {
                Log.i(TAG, "Empty referrer");
                return;
            }

            Log.i(TAG, "Referrer: " + referrer);

            // The fixed prefix lets Uri read the referrer as a query, so "utm_source=a&gclid=b"
            // yields utm_source a and gclid b, decoded.
            Uri uri = Uri.parse("https://referrer.example/?" + referrer);

            Log.i(TAG, "URI: " + uri.getQueryParameter(EXPECTED_PARAMETERS[0]));
            Log.i(TAG, "URI: " + uri.getQueryParameter(EXPECTED_PARAMETERS[1]));
            Log.i(TAG, "URI: " + uri.getQueryParameter(EXPECTED_PARAMETERS[2]));
            Log.i(TAG, "URI: " + uri.getQueryParameter(EXPECTED_PARAMETERS[3]));
            Log.i(TAG, "URI: " + uri.getQueryParameter(EXPECTED_PARAMETERS[4]));

            // A parameter that is absent comes back null and is passed on as null.
            String utm_source = uri.getQueryParameter("utm_source");
            String utm_campaign = uri.getQueryParameter("utm_campaign");
            String utm_medium = uri.getQueryParameter("utm_medium");
            String utm_content = uri.getQueryParameter("utm_content");
            String utm_term = uri.getQueryParameter("utm_term");

            Map<String, Object> extra = new HashMap<>();
            Set<String> parameters = uri.getQueryParameterNames();
            // Names come from a set, so a repeated name appears once, with its first value; for
            // the example above, extra holds only gclid.
            for (String parameter : parameters) {

                boolean isExpected = false;
                for (String expected : EXPECTED_PARAMETERS) {
                    if (parameter.equals(expected)) {
                        isExpected = true;
                        break;
                    }
                }

                if (!isExpected) {
                    String value = uri.getQueryParameter(parameter);
                    extra.put(parameter, value);
                }
            }

            // Forward the broadcast to other receivers listed in this receiver's meta-data
            ComponentName cn = new ComponentName(context, GOWInstallReferrer.class);
            // An undeclared receiver makes getReceiverInfo throw, which skips forwarding and the
            // LandeTor call.
            ActivityInfo ai = context.getPackageManager().getReceiverInfo(cn, PackageManager.GET_META_DATA);
            // Each meta-data value must name a BroadcastReceiver with a public no-argument
            // constructor. A failing entry is printed, and the rest still run.
            // A receiver declared without meta-data has none to forward to.
            if (ai.metaData != null)
            for(String key: ai.metaData.keySet()) {
                try {
                    String className = ai.metaData.getString(key);
                    Class<?> theClass = Class.forName(className);
                    Constructor<?> ctor = theClass.getConstructor();
                    BroadcastReceiver otherReceiver = (BroadcastReceiver) ctor.newInstance();
                    Log.i(TAG, "Pass data to next InstallReferrer Receiver: " + className);
                    // Each forwarded receiver runs synchronously here with the same context and
                    // intent, before LandeTor sees the referrer.
                    otherReceiver.onReceive(context, intent);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            LandeTor.InstallReferrer(context, utm_source, utm_campaign, utm_medium, utm_content, utm_term, extra);
            return;

        } catch (Exception e) {
            Log.e(TAG, "Install Referrer parse exception");
            e.printStackTrace();
        }

    }
}
