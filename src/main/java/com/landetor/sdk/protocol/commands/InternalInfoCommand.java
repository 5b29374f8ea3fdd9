/*
 * Carries an error report as a Command whose JSON is the same for storing and for sending: save
 * returns getArgs, and load reads the same keys back. count starts at 1, and IncCount is the only
 * method that raises it.
 */
package com.landetor.sdk.protocol.commands;

import org.json.JSONObject;

/**
 * Internal error report; repeats of the same report raise its count.
 */
public class InternalInfoCommand extends Command {

    public static String ID = "internal";

    String className;
    String methodName;
    String exception;
    String priority;
    String additionalInfo;
    int count = 1;

    public InternalInfoCommand(String className, String methodName, Exception exception, String priority, String additionalInfo) {
        this.id = ID;

        this.className = className;
        this.methodName = methodName;
        // String.valueOf turns a null exception into the text "null" instead of throwing.
        this.exception = String.valueOf(exception);
        this.priority = priority;
        this.additionalInfo = additionalInfo;
    }

    public void IncCount() {
        count++;
    }

    @Override
    public void load(JSONObject data) {
        try {
            // Keys are read in order, and the first missing required key stops the load, leaving
            // the later fields as they were; additionalInfo alone is optional and becomes an empty
            // string when absent.
            this.id = data.getString("event");
            this.at = data.getLong("at");
            this.className = data.getString("className");
            this.methodName = data.getString("methodName");
            this.exception = data.getString("exception");
            this.priority = data.getString("priority");
            this.additionalInfo = data.optString("additionalInfo");
            this.count = data.getInt("count");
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
            // put with a null value removes the key, so a null string field is left out of the
            // JSON, and load later stops at that key.
            json.put("event", this.getID());
            json.put("at", this.getAt());
            json.put("className", this.className);
            json.put("methodName", this.methodName);
            json.put("exception", this.exception);
            json.put("priority", this.priority);
            json.put("additionalInfo", this.additionalInfo);
            json.put("count", this.count);
            return json;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
