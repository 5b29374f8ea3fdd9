/*
 * Reads the install referrer once: the constructor opens the connection, and the result goes to
 * the listener. Each path ends in OnResult. Its first argument is true on failure, with an empty
 * string, and false on success, with the referrer URL. The client is kept in a field so the
 * asynchronous setup callback can query and close the same connection.
 */
package com.landetor.sdk.util;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

public class InstallReferrerHelper {
    private static final String TAG =  "IRHelper";

    InstallReferrerClient irClient;
    InstallReferrerListener listener;

    private static final String REF_FULL_CLASS_InstallReferrerClient = "com.android.installreferrer.api.InstallReferrerClient";
    public InstallReferrerHelper(Context context, final InstallReferrerListener listener)
    {
        try {
            this.listener = listener;
            irClient = InstallReferrerClient.newBuilder(context).build();
            Log.i(TAG,"startConnection");
            irClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    Log.i(TAG,"onInstallReferrerSetupFinished: " +responseCode);
                    // Only an OK setup code leads to a query. Any other code falls through to the
                    // failure report below.
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK)
                    {
                        try {
                            ReferrerDetails response = irClient.getInstallReferrer();
                            String referrerUrl = response.getInstallReferrer();
                            // A missing referrer is reported as success with "", so callers can
                            // tell no referrer apart from a failure.
                            if (referrerUrl == null) referrerUrl = "";
                            Log.i(TAG,"onInstallReferrerSetupFinished url: '" + referrerUrl + "'");
                            // The connection is closed before the listener is told, and the return
                            // skips the failure path below.
                            irClient.endConnection();
                            listener.OnResult(false, referrerUrl);
                            return;
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached on a non-OK code or on a RemoteException from the query, and both
                    // end as failure.
                    irClient.endConnection();
                    listener.OnResult(true, "");
                }


                @Override
                public void onInstallReferrerServiceDisconnected() {
                    Log.i(TAG,"onInstallReferrerServiceDisconnected");
                    // Reported as failure without calling endConnection on the client.
                    listener.OnResult(true, "");
                }
            });
        } catch (Exception e) {
            // Errors from building or starting the client are reported at once, so the listener
            // can be called before the constructor returns.
            Log.i(TAG, "EXCEPTION");
            e.printStackTrace();
            listener.OnResult(true, "");
        }

    }
}
