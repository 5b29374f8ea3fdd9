/*
 * Holds a store receipt and transaction id for a "receipt" event, with price, currency and
 * campaign supplied through setters that return this for chaining. canSend adds a price and
 * currency check to the base rule; getArgs writes every field, camp only when non-empty, and save
 * returns that object for load to read back.
 */
package com.landetor.sdk.protocol.commands;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptCommand extends Command {

    public static String ID = "receipt";

    private String currency;
    private double price;
    private String transactionId;
    private String camp;
    private String receipt;

    public ReceiptCommand(String transactionId, String receipt) {
        this.id = ID;

        this.transactionId = transactionId;
        this.receipt = receipt;
    }

    public ReceiptCommand(JSONObject data) {
        this.load(data);
    }

    /**
     * Returning this allows new ReceiptCommand(t, r).setPrice(1.99).setCurrency("USD").
     */
    public ReceiptCommand setPrice(double price) {
        this.price = price;
        return this;
    }

    public ReceiptCommand setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public ReceiptCommand setCampaign(String id) {
        this.camp = id;
        return this;
    }

    @Override
    public void load(JSONObject data) {
        try {
            this.id = data.getString("event");
            this.at = data.getLong("at");
            if (data.has("order"))
                this.index = data.getLong("order");

            // These four keys are required: a field that was null at save time is not written, so
            // reading it throws and skips the rest, camp included.
            this.currency = data.getString("currency");
            this.price = data.getDouble("price");

            this.receipt = data.getString("receipt");
            this.transactionId = data.getString("transactionId");

            if(data.has("camp"))
                this.camp = data.getString("camp");

        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public JSONObject save() {
        return this.getArgs();
    }

    @Override
    public boolean canSend() {
        // The price must exceed 0.0001, so 0.00005 or a negative price blocks sending while 0.01
        // passes, and the currency must be non-null and non-empty.
        return super.canSend() && this.price > 0.0001f && this.currency != null && !this.currency.isEmpty();
    }

    @Override
    public JSONObject getArgs() {
        try {
            JSONObject args = new JSONObject();
            args.put("event", this.getID());
            args.put("at", this.getAt());
            args.put("order", this.index);

            args.put("currency", this.currency);
            args.put("price", this.price);

            args.put("receipt", this.receipt);
            args.put("transactionId", this.transactionId);

            if(camp != null && !camp.isEmpty())
                args.put("camp",camp);

            return args;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
