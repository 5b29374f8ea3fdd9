/*
 * Stand-in for Google Play's install referrer library, which Maven Central does not serve. It
 * stands for the Play Store's record of this install: a referrer that a test or the example sets
 * with SetReferrer; with none, the service answers SERVICE_UNAVAILABLE.
 */
package com.android.installreferrer.api;

import android.content.Context;
import android.os.RemoteException;

public class InstallReferrerClient {

    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
    }

    private static String referrer;
    private boolean connected;

    public static void SetReferrer(String value) {
        referrer = value;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    public void startConnection(InstallReferrerStateListener listener) {
        connected = referrer != null;
        listener.onInstallReferrerSetupFinished(connected ? InstallReferrerResponse.OK
                : InstallReferrerResponse.SERVICE_UNAVAILABLE);
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        if (!connected)
            throw new RemoteException("not connected to the install referrer service");
        return new ReferrerDetails(referrer);
    }

    public void endConnection() {
        connected = false;
    }
}
