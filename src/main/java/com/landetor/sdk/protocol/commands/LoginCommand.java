/*
 * Holds a device description (model, manufacture, product, brand, device) for a "login" event,
 * built either from those values or from a stored JSON record. getArgs writes event, at and order
 * plus the five values nested under "device", and save returns that same object, so load reads
 * back what save wrote.
 */
package com.landetor.sdk.protocol.commands;

import org.json.JSONObject;

public class LoginCommand extends Command {

    public static String ID = "login";

    String model;
    String manufacture;
    String product;
    String brand;
    String device;

    public LoginCommand(String model, String manufacture, String product, String brand, String device) {
        this.id = ID;

        this.model = model;
        this.manufacture = manufacture;
        this.product = product;
        this.brand = brand;
        this.device = device;

    }

    public LoginCommand(JSONObject data) {
        load(data);
    }


    @Override
    public void load(JSONObject data) {
        try {
            this.id = data.getString("event");
            this.at = data.getLong("at");
            // The "order" key is optional; when it is absent, index keeps the value it already
            // had.
            if (data.has("order"))
                this.index = data.getLong("order");
            // Without a "device" object the five fields stay null, and getArgs then writes an
            // empty device object, since org.json's put with a null value stores nothing.
            if (data.has("device")) {
                JSONObject device_data = data.getJSONObject("device");
                // Each getString throws on a missing key; the catch only prints it, so the later
                // fields stay null.
                this.model = device_data.getString("model");
                this.manufacture = device_data.getString("manufacture");
                this.product = device_data.getString("product");
                this.brand = device_data.getString("brand");
                this.device = device_data.getString("device");
            }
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

            JSONObject _device = new JSONObject();
            _device.put("model", this.model);
            _device.put("manufacture", this.manufacture);
            _device.put("product", this.product);
            _device.put("brand", this.brand);
            _device.put("device", this.device);

            json.put("device", _device);
            return json;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
