// Stand-in for the app's REST backend, which can't be had here: a small in-memory HTTP server on a
// loopback port that serves the endpoints of com.belranex.api under "/v1/", reads and writes the JSON
// names of the app's models and wraps every reply as {"data": ...} the way ApiResponse reads it.
// Users, OTP codes, drive records and the SMS outbox live in memory; policies, terms, options, info,
// invitation tokens, the app version and speed zones come from a seed file (stubs/backend/seed.json).
// Point the app at it with System.setProperty("belranex.api.url", stub.baseUrl()).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendStub {
    /** Record kinds that are stored per user and forgotten by DELETE users/{id}/drive-data. */
    public static final List<String> KINDS = List.of("drives", "drive-stops", "drive-events",
            "drive-unlocks", "drive-activities", "offline-drives", "speed-limits");

    /** Fixed path segments; every other segment after the first is a path parameter. */
    private static final List<String> LITERALS = List.of("terms-date", "userpolicy", "duty-status", "drive-data", "verify", "token");

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final JsonObject seed;
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private final Map<Integer, Integer> duty = new HashMap<>();
    private final Map<String, String> lastOtp = new HashMap<>();
    private final Map<String, List<JsonObject>> records = new HashMap<>();
    private final List<JsonObject> outbox = new ArrayList<>();
    private long nextRecordId = 1;

    private BackendStub(JsonObject seed, int port) throws IOException {
        this.seed = seed;
        for (String kind : KINDS) records.put(kind, new ArrayList<>());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/", this::handle);
        server.start();
    }

    /** Starts on any free loopback port. */
    public static BackendStub start(String seedPath) throws IOException {
        return start(seedPath, 0);
    }

    public static BackendStub start(String seedPath, int port) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
        return new BackendStub(JsonParser.parseString(text).getAsJsonObject(), port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/";
    }

    /** Every SMS "sent" so far (OTP codes and POST sms), oldest first, each {to, message}. */
    public synchronized List<JsonObject> outbox() {
        return copies(outbox);
    }

    /** The stored user (UserRequest fields plus id), or null. */
    public synchronized JsonObject user(int id) {
        JsonObject user = users.get(id);
        return user == null ? null : user.deepCopy();
    }

    /** The stored records of one of KINDS, in the order they were received. */
    public synchronized List<JsonObject> records(String kind) {
        return copies(records.get(kind));
    }

    /** Sets the duty value duty-status reports for a user whose policy has duty_status 1. */
    public synchronized void setDuty(int userId, int value) {
        duty.put(userId, value);
    }

    /** Sets the latest Android version and its app_update flag ("1" = forced) that app-version reports. */
    public synchronized void setAppVersion(String latestAndroid, String appUpdate) {
        seed.getAsJsonObject("app_version").addProperty("latest_android", latestAndroid);
        seed.getAsJsonObject("app_version").addProperty("app_update", appUpdate);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        BackendStub stub = start(args.length > 1 ? args[1] : "stubs/backend/seed.json", port);
        System.out.println("Backend stub listening at " + stub.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject reply = new JsonObject();
        try {
            String[] p = ex.getRequestURI().getPath().substring("/v1/".length()).split("/");
            StringBuilder route = new StringBuilder(ex.getRequestMethod()).append(' ').append(p[0]);
            for (int i = 1; i < p.length; i++) route.append('/').append(LITERALS.contains(p[i]) ? p[i] : "_");
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonElement in = body.isBlank() ? JsonNull.INSTANCE : JsonParser.parseString(body);
            synchronized (this) {
                reply.add("data", route(route.toString(), p, in, query(ex.getRequestURI().getRawQuery())));
            }
        } catch (NotFound e) {
            status = 404;
            reply = error(e.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            reply = error(String.valueOf(e.getMessage()));
        }
        byte[] bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement route(String route, String[] p, JsonElement in, Map<String, String> query) {
        switch (route) {
            case "POST users": {
                JsonObject user = seed.has("user_defaults") ? seed.getAsJsonObject("user_defaults").deepCopy() : new JsonObject();
                int id = users.size() + 1;
                merge(user, in.getAsJsonObject());
                user.addProperty("id", id);
                users.put(id, user);
                return userReply(user, query.get("include"));
            }
            case "PUT users/_":
                return userReply(merge(userOr404(p[1]), in.getAsJsonObject()), query.get("include"));
            case "GET users/_":
                return userReply(userOr404(p[1]), query.get("include"));
            case "PUT users/_/terms-date":
                userOr404(p[1]).addProperty("user_terms_date", Instant.now().toString());
                return JsonNull.INSTANCE;
            case "GET users/_/userpolicy": {
                JsonObject entry = policyEntry(userOr404(p[1]));
                return entry == null ? JsonNull.INSTANCE : entry.getAsJsonObject("policy").deepCopy();
            }
            case "GET users/_/duty-status": {
                JsonObject user = userOr404(p[1]), entry = policyEntry(user);
                int value = 0;
                if (entry != null && intOf(entry.getAsJsonObject("policy"), "duty_status", 0) == 1) {
                    value = duty.getOrDefault(intOf(user, "id", 0), intOf(entry, "duty", 0));
                }
                JsonObject status = new JsonObject();
                status.addProperty("duty_status", value);
                return status;
            }
            case "DELETE users/_/drive-data": {
                JsonElement id = userOr404(p[1]).get("id");
                for (List<JsonObject> list : records.values()) list.removeIf(r -> id.equals(r.get("user_id")));
                return JsonNull.INSTANCE;
            }
            case "POST otp": {
                String number = in.getAsJsonObject().get("mobile_no").getAsString();
                String code = String.format("%06d", random.nextInt(1_000_000));
                lastOtp.put(digits(number), code);
                sms(number, "Your verification code is " + code);
                return JsonNull.INSTANCE;
            }
            case "PUT otp/_/verify/_":
                if (!p[1].equals(lastOtp.get(digits(p[3])))) throw new IllegalArgumentException("invalid code");
                return JsonNull.INSTANCE;
            case "GET driver-invitations/token/_":
                if (!seed.getAsJsonArray("invitation_tokens").contains(new JsonPrimitive(p[2]))) throw new NotFound("unknown invitation token");
                return JsonNull.INSTANCE;
            case "POST drives": {
                JsonObject drive = store("drives", in.getAsJsonObject());
                if (query.containsKey("offline_drive")) drive.addProperty("offline_drive", Integer.valueOf(query.get("offline_drive")));
                return drive.deepCopy();
            }
            case "PUT drives/_": {
                JsonObject drive = find("drives", p[1]);
                merge(drive, in.getAsJsonObject());
                if (query.containsKey("offline_drive")) drive.addProperty("offline_drive", Integer.valueOf(query.get("offline_drive")));
                return JsonNull.INSTANCE;
            }
            case "POST drive-stops": case "POST drive-events": case "POST drive-unlocks":
                return store(p[0], in.getAsJsonObject()).deepCopy();
            case "PUT drive-stops/_": case "PUT drive-events/_": case "PUT drive-unlocks/_":
                merge(find(p[0], p[1]), in.getAsJsonObject());
                return JsonNull.INSTANCE;
            case "POST drive-activities": case "POST offline-drives": {
                JsonArray stored = new JsonArray();
                for (JsonElement e : in.getAsJsonArray()) stored.add(store(p[0], e.getAsJsonObject()).deepCopy());
                return stored;
            }
            case "POST sms":
                sms(in.getAsJsonObject().get("to").getAsString(), in.getAsJsonObject().get("message").getAsString());
                return JsonNull.INSTANCE;
            case "POST speed-limit/_":
                store("speed-limits", in.getAsJsonObject());
                return speedLimit(Integer.parseInt(p[1]), in.getAsJsonObject(), query.get("paid_requests"));
            case "GET app-version":
                return seed.getAsJsonObject("app_version").deepCopy();
            default:
                throw new NotFound("no such endpoint: " + route);
        }
    }

    /** The user as the app's User model reads it, with the parts named in include embedded. */
    private JsonObject userReply(JsonObject user, String include) {
        JsonObject reply = user.deepCopy();
        List<String> parts = include == null ? List.of() : List.of(include.split(","));
        JsonObject entry = policyEntry(user);
        if (parts.contains("terms") && seed.has("terms") && !user.has("user_terms_date")) reply.add("terms", seed.get("terms").deepCopy());
        if (parts.contains("info") && seed.has("info")) reply.add("info", seed.get("info").deepCopy());
        if (parts.contains("userpolicy") && entry != null) reply.add("userpolicy", entry.get("policy").deepCopy());
        if (parts.contains("options") && seed.has("options")) reply.add("options", seed.get("options").deepCopy());
        return reply;
    }

    /** The seed policy entry listing the user's phone number (compared by digits), or null. */
    private JsonObject policyEntry(JsonObject user) {
        String phone = user.has("phone") && !user.get("phone").isJsonNull() ? digits(user.get("phone").getAsString()) : "";
        if (phone.isEmpty() || !seed.has("policies")) return null;
        for (JsonElement e : seed.getAsJsonArray("policies")) {
            for (JsonElement number : e.getAsJsonObject().getAsJsonArray("phones")) {
                String listed = digits(number.getAsString());
                if (listed.equals(phone) || (Math.min(listed.length(), phone.length()) >= 10 && (listed.endsWith(phone) || phone.endsWith(listed)))) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /**
     * The limit of the first seed speed zone around the request's "lat,lon" location (the default
     * limit elsewhere); iteration counts up from the path value towards max_iterations. A broken limit
     * calls for the warning audio before max_iterations and the violation audio at it; the app plays
     * each only when its policy enables it.
     */
    private JsonObject speedLimit(int iteration, JsonObject req, String paidRequests) {
        JsonObject cfg = seed.getAsJsonObject("speed_limit");
        int limit = intOf(cfg, "default_limit", 0);
        String[] latLon = req.has("location") && !req.get("location").isJsonNull() ? req.get("location").getAsString().split(",") : new String[0];
        if (latLon.length == 2) {
            try {
                double lat = Double.parseDouble(latLon[0].trim()), lon = Double.parseDouble(latLon[1].trim());
                for (JsonElement z : cfg.getAsJsonArray("zones")) {
                    JsonObject zone = z.getAsJsonObject();
                    if (meters(lat, lon, zone.get("lat").getAsDouble(), zone.get("lon").getAsDouble()) <= zone.get("radius_m").getAsDouble()) {
                        limit = intOf(zone, "limit", limit);
                        break;
                    }
                }
            } catch (NumberFormatException ignored) {
                // not a location: the default limit applies
            }
        }
        int speed = intOf(req, "speed", 0), next = iteration + 1;
        boolean broken = speed > limit, maxReached = next >= intOf(cfg, "max_iterations", 1);
        JsonObject out = new JsonObject();
        out.addProperty("driver_speed", speed);
        out.addProperty("raw_speed_limit", limit);
        out.addProperty("speed_limit", limit);
        out.addProperty("speed_limit_broken", broken);
        out.addProperty("max_iterations_reached", maxReached);
        out.addProperty("iteration", next);
        out.addProperty("is_paid", paidRequests != null && Integer.parseInt(paidRequests) > 0);
        out.addProperty("cooldown", intOf(cfg, "cooldown", 0));
        out.addProperty("play_warning_audio", broken && !maxReached);
        out.addProperty("play_violation_audio", broken && maxReached);
        return out;
    }

    private JsonObject store(String kind, JsonObject request) {
        JsonObject record = request.deepCopy();
        record.addProperty("id", nextRecordId++);
        records.get(kind).add(record);
        return record;
    }

    private JsonObject find(String kind, String id) {
        for (JsonObject r : records.get(kind)) {
            if (r.get("id").getAsString().equals(id)) return r;
        }
        throw new NotFound("unknown " + kind + " id " + id);
    }

    private JsonObject userOr404(String id) {
        JsonObject user = users.get(Integer.valueOf(id));
        if (user == null) throw new NotFound("unknown user id " + id);
        return user;
    }

    private void sms(String to, String message) {
        JsonObject sms = new JsonObject();
        sms.addProperty("to", to);
        sms.addProperty("message", message);
        outbox.add(sms);
        System.out.println("[sms to " + to + "] " + message);
    }

    /** Copies the non-null members of from into into (the id stays the server's). */
    private static JsonObject merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            if (!e.getValue().isJsonNull() && !e.getKey().equals("id")) into.add(e.getKey(), e.getValue().deepCopy());
        }
        return into;
    }

    private static int intOf(JsonObject o, String key, int fallback) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : fallback;
    }

    private static String digits(String s) {
        return s.replaceAll("\\D", "");
    }

    private static double meters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6_371_000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static List<JsonObject> copies(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) out.add(o.deepCopy());
        return out;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private static class NotFound extends RuntimeException {
        NotFound(String message) {
            super(message);
        }
    }
}
