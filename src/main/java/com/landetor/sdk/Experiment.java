/*
 * Holds one experiment assignment that is read from and written back to JSON under the same five
 * keys. Payload is optional on input and defaults to an empty string.
 */
package com.landetor.sdk;

import org.json.JSONObject;

public class Experiment {

    public String id;
    public String key;
    public String groupKey;
    public String payload;
    public String signature;

    public Experiment(JSONObject json) {

        this.load(json);

    }

    public void load(JSONObject json) {

        try {

            // A missing required key throws and skips the remaining reads, so fields read earlier
            // keep their new values and later ones keep their old values.
            this.id = json.getString("id");
            this.key = json.getString("key");
            this.groupKey = json.getString("groupKey");
            this.payload = "";
            if (json.has("payload")) {
                this.payload = json.getString("payload");
            }
            this.signature = json.getString("signature");

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    public JSONObject save() {

        try {

            JSONObject json = new JSONObject();

            json.put("id", this.id);
            json.put("key", this.key);
            json.put("groupKey", this.groupKey);
            json.put("payload", this.payload.toString());
            json.put("signature", this.signature);

            return json;

        } catch (Exception e) {

            e.printStackTrace();

        }

        // Null when building fails, for instance when payload is still null because load stopped
        // before setting it.
        return null;

    }

}
