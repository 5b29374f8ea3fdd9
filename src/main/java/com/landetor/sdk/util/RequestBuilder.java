/*
 * Each public method names an endpoint and its extra fields, and Post builds the body: the stored
 * user id first, then the fields in pairs. The body is sent to the stored server address followed
 * by the path. The returned HTTPAsyncTask is how LandeTor matches an answer to the batch it sent.
 */
package com.landetor.sdk.util;

import com.landetor.sdk.protocol.commands.Command;
import com.landetor.sdk.protocol.commands.InternalInfoCommand;
import com.landetor.sdk.util.net.HTTP;
import com.landetor.sdk.util.net.HTTPAsyncTask;
import com.landetor.sdk.util.net.HTTPListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Builds the server requests. Each posts {"user": id, ...} to the server kept in storage and
 * returns its task, or null when nothing was sent.
 */
public class RequestBuilder {

    public static HTTPAsyncTask SendEvents(HTTP http, DataStorage storage, List<Command> commands, HTTPListener listener) {
        JSONArray events = new JSONArray();
        for (Command command : commands)
            events.put(command.getArgs());
        return Post(http, storage, "/events", listener, "events", events);
    }

    public static HTTPAsyncTask SendInternal(HTTP http, DataStorage storage, InternalInfoCommand command, HTTPListener listener) {
        // Without storage there is no user id or server address, so nothing is posted.
        if (storage == null)
            return null;
        return Post(http, storage, "/internal", listener, "info", command.getArgs());
    }

    public static HTTPAsyncTask LoadAd(HTTP http, DataStorage storage, HTTPListener listener) {
        // The body carries only the user.
        return Post(http, storage, "/ad", listener);
    }

    public static HTTPAsyncTask AdEvent(HTTP http, DataStorage storage, String camp, String event, HTTPListener listener) {
        return Post(http, storage, "/adEvent", listener, "camp", camp, "event", event);
    }

    /**
     * fields are pairs of key and value.
     */
    private static HTTPAsyncTask Post(HTTP http, DataStorage storage, String path, HTTPListener listener, Object... fields) {
        try {
            JSONObject request = new JSONObject();
            request.put("user", storage.GetUserID());
            // The i + 1 bound drops a trailing key that has no value, so ("camp", "c1", "event")
            // posts only camp; a null value removes its key, and a field named user replaces the
            // id.
            for (int i = 0; i + 1 < fields.length; i += 2)
                request.put((String) fields[i], fields[i + 1]);
            return http.Post(storage.GetServer() + path, request.toString(), listener);
        } catch (Exception e) {
            // Any failure while building the body, such as a key that is not a String, is printed
            // and gives null instead of an exception.
            e.printStackTrace();
        }
        return null;
    }
}
