/*
 * Carries a push token and its provider name for a "token" event. getArgs writes event, at, order,
 * token and provider, and save returns that object for load to read back.
 */
package com.landetor.sdk.protocol.commands;

import com.landetor.sdk.LandeTor;

import org.json.JSONObject;

/**
 *  push notification token event
 */

public class TokenCommand extends Command {

    public static String ID = "token";

    String token; // token for send
    String provider;

    public TokenCommand(String token, String provider) {
        this.id = ID;

        this.token = token;
        this.provider = provider;
    }

    public TokenCommand(JSONObject data) {
        this.load(data);
    }

    @Override
    public void load(JSONObject data) {
        try {
            this.id = data.getString("event");
            this.at = data.getLong("at");
            if (data.has("order"))
                this.index = data.getLong("order");
            this.token = data.getString("token");
            // A null provider is not written by getArgs, so such a record fails here after the
            // token is read.
            this.provider = data.getString("provider");
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public JSONObject save() {
        return this.getArgs();
    }

    @Override
    public JSONObject getArgs() {
        try {
            JSONObject args = new JSONObject();
            args.put("event", this.getID());
            args.put("at", this.getAt());
            args.put("order", this.index);

            // Checked on every getArgs call: while push notifications are disabled the token is
            // sent as "", and because save uses getArgs, a record saved then reloads with an empty
            // token.
            if (LandeTor.IsPushNotificationEnabled())
                args.put("token", this.token);
            else
                args.put("token", "");
            args.put("provider", this.provider);

            return args;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
