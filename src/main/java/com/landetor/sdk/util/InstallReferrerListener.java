package com.landetor.sdk.util;

/**
 * Result of InstallReferrerHelper; error is false only when the referrer was read.
 */
public interface InstallReferrerListener {
    void OnResult(boolean error, String url);
}
