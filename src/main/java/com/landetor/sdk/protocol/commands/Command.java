package com.landetor.sdk.protocol.commands;

import com.landetor.sdk.LandeTor;

import org.json.JSONObject;

/**
 * An event for the server. at is the server time of its creation; index is the order number
 * that LandeTor.SendCommand gives it.
 */
public abstract class Command {

    protected String id;
    protected long at;
    public long index;

    public Command() {
        this.at = LandeTor.GetServerTime();
    }

    public String getID() {
        return id;
    }

    public long getAt() {
        return at;
    }

    /**
     * A command without id is never sent.
     */
    public boolean canSend() {
        return id != null;
    }

    public abstract void load(JSONObject data);

    public abstract JSONObject save();

    public abstract JSONObject getArgs();
}
