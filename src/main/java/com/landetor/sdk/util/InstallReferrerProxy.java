/*
 * Handles proxy calls with no effect: invoke returns null for every method, and both referrer
 * callback methods do nothing.
 */
package com.landetor.sdk.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class InstallReferrerProxy implements InvocationHandler
{
    public void onInstallReferrerSetupFinished(int responseCode) {
    }
    public void onInstallReferrerServiceDisconnected() {
    }

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        return null;
    }
}
