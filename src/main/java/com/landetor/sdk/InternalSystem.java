/*
 * Collects internal error reports in a lazily created singleton and sends each report through
 * RequestBuilder. Reports are merged by class, method and exception text, so a repeated report
 * increments the stored command's count and sends it again. Until Init runs, the storage passed to
 * each send is null.
 */
package com.landetor.sdk;

import com.landetor.sdk.protocol.commands.InternalInfoCommand;
import com.landetor.sdk.util.DataStorage;
import com.landetor.sdk.util.RequestBuilder;
import com.landetor.sdk.util.net.HTTP;
import com.landetor.sdk.util.net.HTTPAsyncTask;
import com.landetor.sdk.util.net.HTTPListener;

import java.util.HashMap;

public class InternalSystem implements HTTPListener {

    public final static String PRIORITY_INFO = "info";
    public final static String PRIORITY_ERROR = "error";
    public final static String PRIORITY_CRITICAL = "critical";

    private HTTP http = new HTTP();

    private DataStorage storage;

    private static InternalSystem instance;

    HashMap<String, InternalInfoCommand>  commands = new HashMap<>();

    private static InternalSystem I () {
        if (instance == null) {
            instance = new InternalSystem();
        }
        return instance;
    }

    public static void Init (DataStorage eventStorage) {
        I().storage = eventStorage;
    }

    public static void Notify (String className, String methodName, Exception exception, String priority, String additionalInfo) {

        I();

        // The exception contributes its toString text, so the same exception type with a different
        // message makes a separate entry; nothing here removes entries.
        String key = className+"::"+methodName+"::"+exception;

        if (instance.commands.containsKey(key)) {
            instance.commands.get(key).IncCount();
        }
        else {
            InternalInfoCommand cmd = new InternalInfoCommand(className, methodName, exception, priority, additionalInfo);
            instance.commands.put(key, cmd);
        }

        // Sends on every call, for new and repeated reports alike, with this instance as the
        // response listener.
        RequestBuilder.SendInternal(instance.http, instance.storage, instance.commands.get(key), instance);

    }

    public void Save () {

    }

    public void Load () {

    }

    @Override
    public void OnResponse(HTTPAsyncTask task, boolean success, String response) {

    }


}
