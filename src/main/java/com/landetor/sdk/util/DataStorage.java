package com.landetor.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The SDK's data in the app's SharedPreferences: the user id, the server address, the order
 * counter and the commands not yet sent.
 */
public class DataStorage {

    private static final String PREFERENCES = "landetor";
    private static final String USER = "user";
    private static final String SERVER = "server";
    private static final String INDEX = "index";
    private static final String COMMANDS = "commands";

    private final SharedPreferences preferences;

    public DataStorage(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Made on first use and kept.
     */
    public String GetUserID() {
        String user = preferences.getString(USER, null);
        if (user == null) {
            user = UUID.randomUUID().toString();
            preferences.edit().putString(USER, user).commit();
        }
        return user;
    }

    public String GetServer() {
        return preferences.getString(SERVER, "");
    }

    public void SetServer(String server) {
        preferences.edit().putString(SERVER, server).commit();
    }

    /**
     * The next order number; it keeps rising across restarts.
     */
    public long NextIndex() {
        long index = preferences.getLong(INDEX, 0) + 1;
        preferences.edit().putLong(INDEX, index).commit();
        return index;
    }

    public JSONArray LoadCommands() {
        try {
            return new JSONArray(preferences.getString(COMMANDS, "[]"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONArray();
    }

    /**
     * now: written at once, else in the background.
     */
    public void SaveCommands(JSONArray commands, boolean now) {
        SharedPreferences.Editor editor = preferences.edit().putString(COMMANDS, commands.toString());
        if (now)
            editor.commit();
        else
            editor.apply();
    }

    public void AddCommand(JSONObject command) {
        SaveCommands(LoadCommands().put(command), true);
    }
}
