package com.landetor.sdk;

import java.util.Date;
import java.util.Map;

/**
 * Special offer class
 */
public class SpecialOffer {


    /**
     * SpecialOffer constructor
     */
    public SpecialOffer() {
    }

    public String product;

    public String campaign;

    /**
     * Both dates default to the device clock at construction, while the checks compare against
     * GetServerTime().
     */
    public Date finishedAt = new Date();

    public Date activatedAt = new Date();

    public boolean redeemable = true;

    /**
     * factor applied to the price; below 1 means a discount
     */
    public float priceFactor;

    /**
     * factor applied to the purchased count; above 1 means extra items
     */
    public float countFactor;

    /**
     * current offer has expired.
     *
     * @return true if expired, else - false
     */
    public boolean isExpired() {
        // Exactly 0 counts as expired. A null finishedAt or an error gives -1, so it also counts
        // as expired.
        return getLeftTime() <= 0l;
    }

    /**
     * current offer is activated
     * @return true if activated else false
     */
    public boolean isActivated() {
        // A null activatedAt gives -1, so it counts as already activated.
        return getLeftTimeTillActivated() <= 0l;

    }

    /**
     * how much left milliseconds till it expire
     *
     * @return milliseconds till expire
     */
    public long getLeftTime() {

        try {

            if (finishedAt == null) {
                return -1l;
            }

            // Example: finishedAt 10,000 ms after server time gives 10000.
            return (finishedAt.getTime() - LandeTor.GetServerTime());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1l;

    }

    /**
     * There is no try/catch here, so an exception from GetServerTime reaches the caller.
     */
    public long getLeftTimeTillActivated() {

        if (activatedAt == null) {
            return -1l;
        }

        return activatedAt.getTime() - LandeTor.GetServerTime();
    }

    /**
     * checks if current offer has count factor
     *
     * @return true if has factor, otherwise false
     */
    public boolean hasCountFactor() {
        // The comparison is strict, so 1.0 means no factor. The default 0f countFactor gives
        // false.
        return this.countFactor > 1f;
    }

    /**
     * checks if current offer has price factor
     *
     * @return true if has factor, otherwise false
     */
    public boolean hasPriceFactor() {
        // The default 0f priceFactor returns true here, because 0 < 1.
        return this.priceFactor < 1f;
    }

    public String payload;
    public Map<String, Object> customValues;

}
