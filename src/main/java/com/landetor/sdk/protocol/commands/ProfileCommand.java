/*
 * Carries profile changes for a "profile" event, kept as JSON text in params. The text comes from
 * the caller, from a map converted by JSONObject, or from a stored record; getArgs parses it back
 * into an object under "params", and save returns that same object.
 */
package com.landetor.sdk.protocol.commands;

import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public class ProfileCommand extends Command {

    public final static String ID = "profile";

    /**
     * The "{}" default survives when load fails before reading "params", so getArgs still has
     * valid JSON to parse.
     */
    String params = "{}";

    public ProfileCommand(String params) {
        this.id = ProfileCommand.ID;
        this.params = params;
    }

    public ProfileCommand(Map<String, Object> changes) {
        this.id = ProfileCommand.ID;

        JSONObject o = new JSONObject(changes);
        this.params = o.toString();
    }

    public ProfileCommand(JSONObject data) {
        this.load(data);
    }


    @Override
    public void load(JSONObject data) {
        try {
            this.id = data.getString("event");
            this.params = data.getString("params");
            this.at = data.getLong("at");

            if (data.has("order"))
                this.index = data.getLong("order");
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
            // Text that is not a JSON object, such as "[1]" or "abc", throws here; the text is
            // logged and null is returned.
            JSONObject params = new JSONObject(this.params);
            json.put("params", params);
            return json;

        } catch (Exception e) {
            Log.e("LandeTor::Profile", " json error for: " + this.params);
            e.printStackTrace();
        }
        return null;
    }
}
