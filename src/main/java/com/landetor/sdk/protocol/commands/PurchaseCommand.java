/*
 * Describes a store purchase for a "purchase" event. Product, currency, store and price are fixed
 * at construction, while transaction id, receipt, verify flag and campaign id are set afterwards
 * through setters. getArgs writes the core fields every time and adds the three optional strings
 * only when non-empty; save returns that object, which load reads back.
 */
package com.landetor.sdk.protocol.commands;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseCommand extends Command {

    public static String ID = "purchase";

    private String product;
    private String currency;
    private String store;

    private double price;
    private String transactionId;
    private String receipt;
    private boolean verify;

    private String camp;

    /**
     * The name argument is stored as the product and sent under "product".
     */
    public PurchaseCommand(String name, String currency, String store, double price) {
        this.id = ID;

        this.product = name;
        this.currency = currency;
        this.store = store;
        this.price = price;

        // verify starts false, and getArgs always writes it, so every saved record carries the
        // "verify" key that load requires.
        this.verify = false;
    }

    public PurchaseCommand(JSONObject data) {
        this.load(data);
    }


    public void SetTransactionID(String id){
        this.transactionId = id;
    }
    public void SetVerify(boolean value){
        this.verify = value;
    }

    public void SetReceipt(String receipt){
        this.receipt = receipt;
    }

    public void setCampaign(String camp_id) { this.camp = camp_id;}


    @Override
    public JSONObject getArgs() {
        try {
            JSONObject args = new JSONObject();
            args.put("event", this.getID());
            args.put("at", this.getAt());
            args.put("order", this.index);

            args.put("currency", this.currency);
            // org.json rejects a NaN or infinite price with a JSONException, which ends in a
            // printed trace and a null result.
            args.put("price", this.price);
            args.put("store", this.store);
            args.put("product", this.product);
            args.put("verify", this.verify);
            // A null or empty value leaves the key out rather than sending an empty string.
            if (this.transactionId != null && this.transactionId.length() > 0)
                args.put("transactionId", this.transactionId);
            if (this.receipt != null && this.receipt.length() > 0)
                args.put("receipt", this.receipt);

            // The campaign id follows the same rule and is absent when null or empty.
            if(camp != null && !camp.isEmpty())
                args.put("camp",camp);

            return args;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keys are read in order. The first missing required key aborts the rest and leaves later
     * fields at their defaults, and the exception is only printed. transactionId, receipt and camp
     * are optional, as getArgs leaves them out when empty.
     */
    @Override
    public void load(JSONObject data) {
        try {
            this.id = data.getString("event");
            this.at = data.getLong("at");
            if (data.has("order"))
                this.index = data.getLong("order");

            this.currency = data.getString("currency");
            this.price = data.getDouble("price");

            this.product = data.getString("product");

            this.store = data.getString("store");

            this.verify = data.getBoolean("verify");

            if (data.has("transactionId"))
                this.transactionId = data.getString("transactionId");

            if (data.has("receipt"))
                this.receipt = data.getString("receipt");

            if(data.has("camp"))
                this.camp = data.getString("camp");

        } catch (Exception exc) {
            // After a failure the command is only partly filled, and the JSON constructor still
            // returns it.
            exc.printStackTrace();
        }

    }

    @Override
    public JSONObject save() {
        return this.getArgs();
    }

}
