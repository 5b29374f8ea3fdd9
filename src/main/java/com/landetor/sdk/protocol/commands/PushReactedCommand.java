/*
 * Reports a reaction to a campaign's push notification as a "pushReacted" event whose campaign id
 * goes under "camp". The JSON from getArgs is also what save returns and what load expects.
 */
package com.landetor.sdk.protocol.commands;

import org.json.JSONObject;

public class PushReactedCommand extends Command {

    public static String ID = "pushReacted";

    private String campID;

    public PushReactedCommand(String campID) {
        this.campID = campID;
        this.id = ID;
    }

    public PushReactedCommand(JSONObject data) {
        this.load(data);
    }


    @Override
    public void load(JSONObject data) {
        try {
            this.id = data.getString("event");
            this.at = data.getLong("at");
            if (data.has("order"))
                this.index = data.getLong("order");

            // A missing "camp" key throws here and is only printed, leaving campID null while id,
            // at and index are already loaded.
            this.campID = data.getString("camp");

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
            JSONObject json = new JSONObject();
            json.put("event", this.getID());
            json.put("at", this.getAt());
            json.put("order", this.index);

            json.put("camp", this.campID);

            return json;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
