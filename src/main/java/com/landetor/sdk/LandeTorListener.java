/*
 * Declares callbacks for initialization, connection, special offers, pushes, purchase
 * verification, ad loading and closing, and experiments. Only CanStartExperiment returns a value,
 * a yes/no answer for the given experiment.
 */
package com.landetor.sdk;

public interface LandeTorListener {
    void onInitialized ();
    void onConnected (boolean connected);
    void onSpecialOfferAppeared(SpecialOffer offer);
    void onSpecialOfferDisappeared (SpecialOffer offer);
    void onFutureSpecialOfferAppeared(SpecialOffer offer);
    void onPushDelivered (SpecialOffer offer, String title, String text, String message);
    void onPurchaseVerified (String orderId, String receiptId);
    void onAdLoaded ();
    void onAdLoadFailed ();
    void onAdClosed ();
    boolean CanStartExperiment (Experiment experiment);
    void OnExperimentEnded (Experiment experiment);
}
