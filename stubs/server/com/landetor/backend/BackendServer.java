/*
 * Stand-in for the SDK's backend server, for the tests and the example. It answers POSTs of JSON
 * to /events, /internal, /adEvent and /ad with its clock in "time", keeps and prints what it
 * received, answers /ad with the campaign in its folder's campaign.json (404 without one), and
 * serves the folder's files to GETs. Run alone: BackendServer PORT FOLDER.
 */
package com.landetor.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class BackendServer {

    private final HttpServer server;
    private final File folder;
    private final List<JSONObject> received = new ArrayList<>();

    /** Added to this server's clock, for a server whose clock is off. */
    public volatile long clockOffset = 0;
    /** While true, every POST answers 503. */
    public volatile boolean down = false;

    public BackendServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public BackendServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The bodies received on path, oldest first. */
    public List<JSONObject> received(String path) {
        List<JSONObject> bodies = new ArrayList<>();
        synchronized (received) {
            for (JSONObject body : received)
                if (body.optString("path").equals(path))
                    bodies.add(body);
        }
        return bodies;
    }

    /** The events of all /events requests, in the order received. */
    public List<JSONObject> events() {
        List<JSONObject> events = new ArrayList<>();
        for (JSONObject body : received("/events"))
            for (int i = 0; i < body.optJSONArray("events").length(); i++)
                events.add(body.optJSONArray("events").optJSONObject(i));
        return events;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (exchange.getRequestMethod().equals("GET")) {
                File file = new File(folder, path);
                if (file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath()))
                    answer(exchange, 200, Files.readAllBytes(file.toPath()));
                else
                    answer(exchange, 404, new byte[0]);
                return;
            }
            if (down) {
                answer(exchange, 503, new byte[0]);
                return;
            }

            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            body.put("path", path);
            synchronized (received) {
                received.add(body);
            }
            System.out.println("server received " + body);

            JSONObject reply = new JSONObject();
            if (path.equals("/ad")) {
                File campaign = new File(folder, "campaign.json");
                if (!campaign.isFile()) {
                    answer(exchange, 404, new byte[0]);
                    return;
                }
                reply = new JSONObject(new String(Files.readAllBytes(campaign.toPath()), StandardCharsets.UTF_8));
            }
            reply.put("time", System.currentTimeMillis() + clockOffset);
            answer(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            answer(exchange, 400, new byte[0]);
        }
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(Integer.parseInt(args[0]), new File(args[1])).start();
        System.out.println("backend stand-in at " + server.url());
    }
}
