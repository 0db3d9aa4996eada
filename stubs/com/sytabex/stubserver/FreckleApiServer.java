/*
 * Stand-in for the beacon SDK's web API server, which can't be had here: a small HTTP server on
 * this machine (127.0.0.1) that answers the calls of ConfigWebApi and FreckleWebApi from the JSON
 * data files of one folder (stubs/com/sytabex/stubserver/data). The SDK finds it through its
 * REST_URL integration data. A config without api_base_url sends the SDK back to this server.
 * Beacon actions are answered with the entry of actions.json that names the action and the beacon.
 * Requests without an API token are refused with 401. Each request body is kept for received().
 */
package com.sytabex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public final class FreckleApiServer implements HttpHandler {

  private final File data_dir;
  private final HttpServer server;
  private final List<String[]> received = new ArrayList<>();

  public FreckleApiServer(File data_dir, int port) throws IOException {
    this.data_dir = data_dir;
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this);
    server.setExecutor(Executors.newCachedThreadPool());
    server.start();
  }

  public String getUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  /** The bodies posted to the path so far, oldest first. */
  public List<String> received(String path) {
    List<String> bodies = new ArrayList<>();
    synchronized (received) {
      for (String[] request : received) {
        if (request[0].equals(path)) {
          bodies.add(request[1]);
        }
      }
    }
    return bodies;
  }

  public void stop() {
    server.stop(0);
  }

  @Override
  public void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    JsonElement body = new JsonParser().parse(
        new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
    synchronized (received) {
      received.add(new String[] {path, body.toString()});
    }
    String authorization = exchange.getRequestHeaders().getFirst("Authorization");
    JsonElement answer;
    if (authorization == null || !authorization.startsWith("Basic ")
        || authorization.equals("Basic null")) {
      answer = null;
    } else if (path.equals("/config")) {
      JsonObject config = read("config.json").getAsJsonObject();
      if (!config.has("api_base_url")) {
        config.addProperty("api_base_url", getUrl());
      }
      answer = config;
    } else if (path.equals("/beacons_list")) {
      answer = read("beacons.json");
    } else if (path.equals("/virtual_beacons_list")) {
      answer = read("virtual_beacons.json");
    } else if (path.equals("/enter") || path.equals("/near") || path.equals("/exit")) {
      answer = action(path.substring(1), body.getAsJsonObject().getAsJsonObject("beacon"));
    } else if (path.equals("/notify") || path.equals("/click")) {
      answer = new JsonObject();
    } else {
      send(exchange, 404, "{}");
      return;
    }
    if (answer == null) {
      send(exchange, 401, "{}");
    } else {
      send(exchange, 200, answer.toString());
    }
  }

  /** The beacon and campaign of the actions.json entry for this action and beacon, or nothing. */
  private JsonObject action(String action, JsonObject beacon) throws IOException {
    JsonObject response = new JsonObject();
    for (JsonElement element : (JsonArray) read("actions.json")) {
      JsonObject entry = element.getAsJsonObject();
      if (entry.get("action").getAsString().equals(action)
          && entry.get("uuid").getAsString().equalsIgnoreCase(beacon.get("uuid").getAsString())
          && entry.get("major").getAsInt() == beacon.get("major").getAsInt()
          && entry.get("minor").getAsInt() == beacon.get("minor").getAsInt()) {
        if (entry.has("beacon")) {
          response.add("beacon", entry.get("beacon"));
        }
        if (entry.has("campaign")) {
          response.add("campaign", entry.get("campaign"));
        }
        break;
      }
    }
    return response;
  }

  private JsonElement read(String name) throws IOException {
    return new JsonParser().parse(
        new String(Files.readAllBytes(new File(data_dir, name).toPath()), StandardCharsets.UTF_8));
  }

  private static void send(HttpExchange exchange, int status, String text) throws IOException {
    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  /** Arguments: the data folder and the port; prints the address to give as REST_URL. */
  public static void main(String[] args) throws IOException {
    System.out.println(new FreckleApiServer(new File(args[0]), Integer.parseInt(args[1])).getUrl());
  }
}
