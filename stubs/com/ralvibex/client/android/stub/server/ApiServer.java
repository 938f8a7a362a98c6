/*
 * Stand-in for the app's web API server (the host NetUtils.getApiBaseUrl() names): a small HTTP
 * server on 127.0.0.1 with an in-memory store, serving the endpoints the app calls.
 *
 * - Point the app at it with the system property ralvibex.api.base = getBaseUrl().
 * - Entry points: ApiServer.start(port, seedFile) (port 0 picks a free port, see getPort(); seedFile
 *   may be null), stop(), and main([port [seedFile]]) (defaults 0 and stubs/seed.json).
 * - Google id token: "google:" + email. The server reads the e-mail from it.
 * - Dates it makes are ISO-8601 UTC with milliseconds (2024-01-31T12:00:00.000Z). Dates the client
 *   sends (clientModified, captured, ...) are stored and echoed exactly as sent.
 * - Auth: sign-in, Google sign-in and link login create a session {id, token, user}; every other
 *   call but sign-up, link request and configuration needs a valid x-auth-token header (else 401).
 * - PATCH is also accepted as POST with x-http-method-override: PATCH (polls only: it merges the
 *   sent responses by card). Every poll carries its "responses".
 * - A link-login request "mails" the link by printing it (ralvibex://link-login?user=..&token=..);
 *   a link is valid for one hour and for one use (419 expired, 422 used); an unknown e-mail gets 422.
 * - Seed file (JSON object): "configuration" (the GET /configuration object), "users" (each may
 *   carry "password" and "google", the linked Google e-mail), "sections", "students", "folders",
 *   "questions", "polls" (entity objects with fixed "id"s), "sessions" [{"id","token","user"}] and
 *   "links" [{"user","token"}].
 */
package com.ralvibex.client.android.stub.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer implements HttpHandler {

  private static final String TAG = ApiServer.class.getSimpleName();
  private static final List<String> COLLECTIONS = Arrays.asList("users", "sections", "students", "folders", "questions", "polls");
  // Same rules as the app's sign-up form (Utils.isValidEmail, Utils.isPasswordValid).
  private static final Pattern EMAIL = Pattern.compile("[^@]+@[^.@ ]+(\\.[^.@ ]+)+");
  private static final int MIN_PASSWORD_LENGTH = 6;
  private static final long LINK_LIFETIME = 1000 * 60 * 60;
  private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

  private final HttpServer server;
  private final Map<String, Map<String, JSONObject>> store = new HashMap<>();
  private final Set<String> gone = new HashSet<>();
  private final Map<String, JSONObject> sessions = new LinkedHashMap<>(); // by token
  private final Map<String, String> passwords = new HashMap<>(); // user id -> password
  private final Map<String, String> googleEmails = new HashMap<>(); // user id -> linked Google e-mail
  private final Map<String, JSONObject> links = new HashMap<>(); // link token -> {user, expires, used}
  private final Map<String, JSONObject> controls = new HashMap<>(); // user id -> control
  private final Map<String, JSONObject> migrations = new LinkedHashMap<>();
  private JSONObject configuration = new JSONObject();
  private long idCounter;

  private static class Reply {
    final int code;
    final String body;

    Reply(int code, Object body) {
      this.code = code;
      this.body = body == null ? null : body.toString();
    }
  }

  public static void main(String[] args) throws Exception {
    ApiServer apiServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : "stubs/seed.json");
    System.out.println(TAG + ": listening, ralvibex.api.base=" + apiServer.getBaseUrl());
  }

  public static ApiServer start(int port, String seedFile) throws IOException, JSONException {
    return new ApiServer(port, seedFile == null ? new JSONObject() : new JSONObject(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)));
  }

  private ApiServer(int port, JSONObject seed) throws IOException, JSONException {
    for (String collection : COLLECTIONS) store.put(collection, new LinkedHashMap<String, JSONObject>());
    load(seed);
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this);
    server.setExecutor(Executors.newCachedThreadPool(runnable -> {
      Thread thread = new Thread(runnable, TAG);
      thread.setDaemon(true);
      return thread;
    }));
    server.start();
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public String getBaseUrl() {
    return "http://127.0.0.1:" + getPort() + "/";
  }

  public void stop() {
    server.stop(0);
  }

  private void load(JSONObject seed) throws JSONException {
    if (seed.optJSONObject("configuration") != null) configuration = seed.getJSONObject("configuration");
    for (String collection : COLLECTIONS) {
      JSONArray items = seed.optJSONArray(collection);
      for (int i = 0; items != null && i < items.length(); i++) {
        JSONObject item = stamp(items.getJSONObject(i), false);
        Object password = item.remove("password");
        Object google = item.remove("google");
        if (password != null) passwords.put(item.getString("id"), password.toString());
        if (google != null) googleEmails.put(item.getString("id"), google.toString().toLowerCase());
        if (collection.equals("polls") && !item.has("responses")) item.put("responses", new JSONArray());
        store.get(collection).put(item.getString("id"), item);
      }
    }
    JSONArray seedSessions = seed.optJSONArray("sessions");
    for (int i = 0; seedSessions != null && i < seedSessions.length(); i++) {
      JSONObject session = seedSessions.getJSONObject(i);
      if (!session.has("id")) session.put("id", newId());
      sessions.put(session.getString("token"), session);
    }
    JSONArray seedLinks = seed.optJSONArray("links");
    for (int i = 0; seedLinks != null && i < seedLinks.length(); i++) {
      JSONObject link = seedLinks.getJSONObject(i);
      links.put(link.getString("token"), link.put("expires", System.currentTimeMillis() + LINK_LIFETIME));
    }
  }

  @Override
  public void handle(HttpExchange exchange) throws IOException {
    String method = exchange.getRequestMethod();
    String override = exchange.getRequestHeaders().getFirst("x-http-method-override");
    if (method.equals("POST") && override != null) method = override.toUpperCase();
    String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
    String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    Reply reply;
    try {
      JSONObject body = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
      synchronized (this) {
        reply = route(method, path.split("/"), parseQuery(exchange.getRequestURI().getRawQuery()), body,
            exchange.getRequestHeaders().getFirst("x-auth-token"), exchange.getResponseHeaders());
      }
    } catch (JSONException e) {
      reply = new Reply(400, "{\"error\":\"invalid JSON\"}");
    }
    System.out.println(TAG + ": " + method + " /" + path + " -> " + reply.code);
    byte[] bytes = reply.body == null ? new byte[0] : reply.body.getBytes(StandardCharsets.UTF_8);
    if (bytes.length > 0) exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(reply.code, bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private Reply route(String method, String[] path, Map<String, String> query, JSONObject body, String token, Headers responseHeaders) throws JSONException {
    String first = path[0];
    String second = path.length > 1 ? path[1] : null;
    String route = method + " " + first + (path.length > 1 ? "/" + (path.length > 2 ? "{id}/" + path[2] : second) : "");
    switch (route) {
      case "POST sessions": return signIn(body);
      case "GET sessions": return lookUpSession(query.get("token"));
      case "POST sessions/google-signin": return googleSignIn(body, responseHeaders);
      case "POST sessions/link-login": return linkLogin(body);
      case "POST users": return signUp(body);
      case "PUT users/request-link-login": return requestLinkLogin(query.get("email"));
      case "GET configuration": return new Reply(200, configuration);
    }
    String user = userForToken(token);
    if (user == null) return error(401, "invalid token");
    if (route.equals("DELETE sessions/" + second)) return deleteSession(second, user);
    if (route.equals("PUT users/{id}/add-google-id")) return addGoogleId(second, body, user);
    if (route.equals("PUT control")) return updateControl(user, body);
    if (route.equals("POST migration")) return migrate(user, body);
    if (COLLECTIONS.contains(first) && path.length == 1 && method.equals("GET")) return list(first, query);
    if (COLLECTIONS.contains(first) && path.length == 1 && method.equals("POST")) return create(first, body);
    if (COLLECTIONS.contains(first) && path.length == 2) return entity(method, first, second, body);
    return error(404, "no route for " + method + " /" + String.join("/", path));
  }

  // sessions and accounts

  private Reply signIn(JSONObject body) throws JSONException {
    String user = userIdForEmail(body.optString("email"));
    if (user == null || !body.optString("password").equals(passwords.get(user))) return error(401, "wrong email or password");
    return newSession(user);
  }

  private Reply lookUpSession(String token) {
    JSONObject session = token == null ? null : sessions.get(token);
    return session == null ? error(401, "invalid token") : new Reply(200, session);
  }

  private Reply googleSignIn(JSONObject body, Headers responseHeaders) throws JSONException {
    String email = emailFromIdToken(body.optString("idToken"));
    if (email == null) return error(401, "invalid id token");
    String user = null;
    for (Map.Entry<String, String> entry : googleEmails.entrySet()) {
      if (entry.getValue().equals(email)) user = entry.getKey();
    }
    boolean created = false;
    if (user == null) {
      String existing = userIdForEmail(email);
      // The e-mail belongs to an account not linked to this Google account.
      if (existing != null) return new Reply(409, new JSONObject().put("password", passwords.containsKey(existing)).put("google", googleEmails.containsKey(existing)));
      user = createUser(new JSONObject().put("firstName", "").put("lastName", "").put("email", email));
      googleEmails.put(user, email);
      created = true;
    }
    responseHeaders.set("x-created-user", String.valueOf(created));
    return newSession(user);
  }

  private Reply linkLogin(JSONObject body) throws JSONException {
    JSONObject link = links.get(body.optString("token"));
    if (link == null || !link.getString("user").equals(body.optString("user"))) return error(404, "unknown link");
    if (link.optBoolean("used")) return error(422, "link already used");
    if (link.getLong("expires") < System.currentTimeMillis()) return error(419, "link expired");
    link.put("used", true);
    return newSession(link.getString("user"));
  }

  private Reply deleteSession(String id, String user) {
    for (Iterator<JSONObject> iterator = sessions.values().iterator(); iterator.hasNext(); ) {
      JSONObject session = iterator.next();
      if (session.optString("id").equals(id) && session.optString("user").equals(user)) {
        iterator.remove();
        return new Reply(204, null);
      }
    }
    return error(404, "no such session");
  }

  private Reply signUp(JSONObject body) throws JSONException {
    JSONObject errors = new JSONObject();
    String email = body.optString("email").trim().toLowerCase();
    if (!EMAIL.matcher(email).matches()) errors.put("email", "is invalid");
    if (body.optString("password").length() < MIN_PASSWORD_LENGTH) errors.put("password", "is too short");
    if (errors.length() > 0) return new Reply(422, new JSONObject().put("errors", errors));
    if (userIdForEmail(email) != null) return error(409, "email already registered");
    String user = createUser(new JSONObject().put("firstName", body.optString("firstName")).put("lastName", body.optString("lastName")).put("email", email));
    passwords.put(user, body.optString("password"));
    return new Reply(201, store.get("users").get(user));
  }

  private Reply requestLinkLogin(String email) throws JSONException {
    String user = userIdForEmail(email);
    if (user == null) return error(422, "no such user");
    String token = UUID.randomUUID().toString();
    links.put(token, new JSONObject().put("user", user).put("token", token).put("expires", System.currentTimeMillis() + LINK_LIFETIME));
    System.out.println(TAG + ": mail to " + email + ": ralvibex://link-login?user=" + user + "&token=" + token);
    return new Reply(204, null);
  }

  private Reply addGoogleId(String userId, JSONObject body, String user) throws JSONException {
    if (!user.equals(userId) || !body.optString("password").equals(passwords.get(user))) return error(401, "wrong password");
    String email = emailFromIdToken(body.optString("idToken"));
    if (email == null) return error(422, "invalid id token");
    if (googleEmails.containsValue(email) && !email.equals(googleEmails.get(user))) return error(409, "Google account linked to another user");
    googleEmails.put(user, email);
    return new Reply(200, store.get("users").get(user));
  }

  private Reply updateControl(String user, JSONObject body) throws JSONException {
    String poll = body.optString("currentPoll");
    if (gone.contains(poll)) return error(410, "gone");
    if (!store.get("polls").containsKey(poll)) return error(404, "no such poll");
    JSONObject control = new JSONObject().put("user", user).put("currentPoll", poll).put("modified", now());
    controls.put(user, control);
    return new Reply(200, control);
  }

  private Reply migrate(String user, JSONObject body) throws JSONException {
    String id = newId();
    migrations.put(id, body.put("id", id).put("user", user).put("created", now()));
    return new Reply(201, new JSONObject().put("id", id).put("sections", body.optJSONArray("sections") == null ? 0 : body.getJSONArray("sections").length()));
  }

  // entities

  private Reply list(String collection, Map<String, String> query) throws JSONException {
    int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
    int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 100;
    JSONArray items = new JSONArray();
    int skipped = 0;
    for (JSONObject item : store.get(collection).values()) {
      if (!matches(collection, item, query) || skipped++ < offset) continue;
      if (items.length() >= limit) break;
      if (collection.equals("sections") && "true".equals(query.get("populated"))) {
        // A populated section embeds its students.
        JSONArray students = new JSONArray();
        for (JSONObject student : store.get("students").values()) {
          if (field(student, "section").equals(item.getString("id"))) students.put(student);
        }
        item = new JSONObject(item.toString()).put("students", students);
      }
      items.put(item);
    }
    return new Reply(200, items);
  }

  /**
   * Each query parameter but the paging ones filters on the field of that name; an empty value
   * matches a missing, null or empty field. A poll's user is its section's user. asNeededByPolls
   * selects nothing out, since archived questions that polls still need are always listed.
   */
  private boolean matches(String collection, JSONObject item, Map<String, String> query) {
    for (Map.Entry<String, String> entry : query.entrySet()) {
      String key = entry.getKey();
      if (Arrays.asList("limit", "offset", "populated", "asNeededByPolls").contains(key)) continue;
      String value = (collection.equals("polls") && key.equals("user")) ? field(store.get("sections").get(field(item, "section")), "user") : field(item, key);
      if (!value.equals(entry.getValue())) return false;
    }
    return true;
  }

  private Reply create(String collection, JSONObject body) throws JSONException {
    // A repeated post of the same client uuid gets the entity the first post created.
    String uuid = field(body, "uuid");
    for (JSONObject item : store.get(collection).values()) {
      if (!uuid.isEmpty() && uuid.equals(field(item, "uuid"))) return new Reply(201, item);
    }
    body.remove("id");
    JSONObject item = stamp(body, true);
    if (collection.equals("polls")) item.put("responses", new JSONArray());
    store.get(collection).put(item.getString("id"), item);
    return new Reply(201, item);
  }

  private Reply entity(String method, String collection, String id, JSONObject body) throws JSONException {
    if (gone.contains(id)) return error(410, "gone");
    JSONObject item = store.get(collection).get(id);
    if (item == null) return error(404, "not found");
    if (method.equals("GET")) {
      return new Reply(200, item);
    } else if (method.equals("DELETE")) {
      store.get(collection).remove(id);
      gone.add(id);
      return new Reply(204, null);
    } else if (method.equals("PUT")) {
      for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
        String key = keys.next();
        if (!Arrays.asList("id", "uuid", "created", "modified", "responses").contains(key)) item.put(key, body.get(key));
      }
    } else if (method.equals("PATCH") && collection.equals("polls")) {
      JSONArray sent = body.optJSONArray("responses");
      if (sent == null) return error(422, "responses missing");
      JSONArray responses = item.getJSONArray("responses");
      for (int i = 0; i < sent.length(); i++) {
        JSONObject response = sent.getJSONObject(i);
        int index = 0;
        while (index < responses.length() && responses.getJSONObject(index).optInt("card", -1) != response.optInt("card", -1)) index++;
        responses.put(index, response);
      }
    } else {
      return error(404, "no route for " + method + " /" + collection + "/" + id);
    }
    item.put("modified", now());
    if (collection.equals("polls")) dropResponsesBeforeCleared(item);
    return new Reply(200, item);
  }

  private void dropResponsesBeforeCleared(JSONObject poll) throws JSONException {
    Long cleared = parseDate(poll.opt("cleared"));
    if (cleared == null) return;
    JSONArray kept = new JSONArray();
    JSONArray responses = poll.getJSONArray("responses");
    for (int i = 0; i < responses.length(); i++) {
      Long captured = parseDate(responses.getJSONObject(i).opt("captured"));
      if (captured != null && captured >= cleared) kept.put(responses.getJSONObject(i));
    }
    poll.put("responses", kept);
  }

  // helpers

  /**
   * Gives the entity an id, server dates and the defaults the client falls back to; with fresh,
   * created and modified are set to now, otherwise only when missing.
   */
  private JSONObject stamp(JSONObject item, boolean fresh) throws JSONException {
    String now = now();
    if (!item.has("id")) item.put("id", newId());
    if (fresh || !item.has("created")) item.put("created", now);
    if (fresh || !item.has("modified")) item.put("modified", now);
    if (!item.has("userCreated")) item.put("userCreated", item.get("created"));
    if (!item.has("clientModified")) item.put("clientModified", item.get("created"));
    if (!item.has("archived")) item.put("archived", false);
    return item;
  }

  private String createUser(JSONObject user) throws JSONException {
    stamp(user, true);
    store.get("users").put(user.getString("id"), user);
    return user.getString("id");
  }

  private Reply newSession(String user) throws JSONException {
    JSONObject session = new JSONObject().put("id", newId()).put("token", UUID.randomUUID().toString()).put("user", user);
    sessions.put(session.getString("token"), session);
    return new Reply(201, session);
  }

  private String userForToken(String token) {
    JSONObject session = token == null ? null : sessions.get(token);
    return session == null ? null : session.optString("user");
  }

  private String userIdForEmail(String email) {
    for (JSONObject user : store.get("users").values()) {
      if (email != null && field(user, "email").equalsIgnoreCase(email.trim())) return user.optString("id");
    }
    return null;
  }

  /**
   * Takes the e-mail straight from the token text; a real Google id token is a signed JWT, which
   * never starts with "google:", so such a token gives null here and the caller answers 401 or
   * 422.
   */
  private static String emailFromIdToken(String idToken) {
    String email = idToken.startsWith("google:") ? idToken.substring("google:".length()).toLowerCase() : "";
    return EMAIL.matcher(email).matches() ? email : null;
  }

  private static String field(JSONObject item, String key) {
    Object value = item == null ? null : item.opt(key);
    return (value == null || value == JSONObject.NULL) ? "" : value.toString();
  }

  private static Long parseDate(Object value) {
    try {
      return Instant.parse(value.toString()).toEpochMilli();
    } catch (Exception e) {
      return null;
    }
  }

  private static Map<String, String> parseQuery(String rawQuery) {
    Map<String, String> query = new LinkedHashMap<>();
    for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
      if (pair.isEmpty()) continue;
      int equals = pair.indexOf('=');
      query.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8),
          equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
    }
    return query;
  }

  private String newId() {
    return String.format("%08x%016x", System.currentTimeMillis() / 1000, ++idCounter);
  }

  private static String now() {
    return DATE_FORMAT.format(Instant.now());
  }

  private static Reply error(int code, String message) {
    return new Reply(code, "{\"error\":" + JSONObject.quote(message) + "}");
  }
}
