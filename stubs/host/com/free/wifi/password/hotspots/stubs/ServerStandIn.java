/*
 * Stand-in for the app's servers, for the start and the tests: the backend (POST api/v2/, the
 * wifi/* and activity/* actions), the lottery host, the push server and the ping probes, as one
 * HTTP server on 127.0.0.1. It keeps its data in memory and works every answer out from the
 * requests it was sent and the few things a test hands it (a running lottery, push messages, the
 * outcome of the next draw, how the pings answer).
 */
package com.free.wifi.password.hotspots.stubs;

import com.free.wifi.password.hotspots.network.Logger;
import com.mobile.support.FeedbackHelper;
import com.mobile.support.StreamUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServerStandIn {

    /** Ping answers, named by the result that Pinger makes of them. */
    public static final int PING_ONLINE = 0;
    public static final int PING_LIMITED = 1;
    public static final int PING_SIGN_IN = 2;

    private static final String TAG = "ServerStandIn";
    private static ServerStandIn instance;

    private final HttpServer server;
    private final String base;
    private final Random random = new Random();
    // Shared passwords by lower-case bssid, newest first.
    private final Map<String, List<String>> spots = new HashMap<String, List<String>>();
    // Shares that earned a draw, by trace id.
    private final Map<String, Share> shares = new HashMap<String, Share>();
    private final Map<String, Ticket> tickets = new HashMap<String, Ticket>();
    private final TreeMap<Long, JSONObject> pushMessages = new TreeMap<Long, JSONObject>();
    // Requests received by action, since the last reset.
    private final Map<String, Integer> received = new HashMap<String, Integer>();
    private String lotteryId;
    private Boolean nextDraw;
    private int pingResult = PING_ONLINE;
    private boolean garbled;
    private int serial;

    private ServerStandIn() throws IOException, InterruptedException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/api/v2/", this::answerApi);
        server.createContext("/lottery/api/v2/", this::answerApi);
        server.createContext("/api/notification/android/", this::answerPush);
        server.createContext("/api/v2/wifi/ping", this::answerPing);
        server.createContext("/generate_204", this::answerPing);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, TAG);
            thread.setDaemon(true);
            return thread;
        }));
        // The dispatcher thread takes the daemon flag of the thread that starts the server, so
        // starting it from a daemon thread keeps it from holding the JVM open.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    /**
     * Starts the server once per JVM (later calls return the running one) and points the app's
     * address settings at it. Call it before the app first touches ConnectProcessor, Pinger and
     * LotterySettings, which read the settings once.
     */
    public static synchronized ServerStandIn start() {
        if (instance == null) {
            try {
                instance = new ServerStandIn();
            } catch (Exception e) {
                throw new IllegalStateException("the server stand-in did not start", e);
            }
            Logger.info(TAG, "listening at " + instance.base);
        }
        System.setProperty("wifi.api.url", instance.base + "/api/v2/");
        System.setProperty("wifi.lottery.url", instance.base + "/lottery/api/v2/");
        System.setProperty("wifi.ping.urls", instance.base + "/api/v2/wifi/ping," + instance.base + "/generate_204");
        return instance;
    }

    /** The address for the push library's PushProvider.getName(). */
    public String pushUrl() {
        return base + "/api/notification/android/";
    }

    /** Forgets all data and settings, as a fresh server. */
    public synchronized void reset() {
        spots.clear();
        shares.clear();
        tickets.clear();
        pushMessages.clear();
        received.clear();
        lotteryId = null;
        nextDraw = null;
        pingResult = PING_ONLINE;
        garbled = false;
    }

    /** A password shared by some other user. */
    public synchronized void addSharedPassword(String ssid, String bssid, String password) {
        store(bssid, password);
    }

    /** The passwords held for a spot, newest first. */
    public synchronized List<String> passwordsOf(String bssid) {
        List<String> passwords = spots.get(key(bssid));
        return passwords == null ? new ArrayList<String>() : new ArrayList<String>(passwords);
    }

    /** Runs the lottery with this activity id; null ends it. */
    public synchronized void setLottery(String activityId) {
        lotteryId = activityId;
    }

    /** The outcome of the next draw only; null leaves it to chance. */
    public synchronized void setNextDraw(Boolean win) {
        nextDraw = win;
    }

    public synchronized void setPingResult(int result) {
        pingResult = result;
    }

    /** While set, the backend replies with a body that the payload scheme cannot decrypt. */
    public synchronized void setGarbledReplies(boolean garbled) {
        this.garbled = garbled;
    }

    /** How many requests of this action (e.g. "activity/lotterydraw.json") came in since the last reset. */
    public synchronized int received(String action) {
        Integer count = received.get(action);
        return count == null ? 0 : count.intValue();
    }

    /** A message served to pushes that ask for ids above last_id; type is the command's name. */
    public synchronized void addPushMessage(int id, String type, JSONObject value) {
        try {
            pushMessages.put(Long.valueOf(id), new JSONObject().put("id", id).put("type", type).put("value", value));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void answerApi(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            String plain = FeedbackHelper.decryptPayload(new JSONObject(StreamUtils.readToString(exchange.getRequestBody(), "UTF-8")));
            reply = plain == null ? reply(4, "params decrypt failed", null) : route(new JSONObject(plain));
        } catch (JSONException e) {
            reply = reply(3, "bad params: " + e.getMessage(), null);
        }
        boolean garble;
        synchronized (this) {
            garble = garbled;
        }
        // "not a cipher" in Base64: no AES block
        send(exchange, 200, garble ? "{\"data\":\"bm90IGEgY2lwaGVy\"}" : FeedbackHelper.encryptPayload(reply).toString());
    }

    private synchronized JSONObject route(JSONObject request) throws JSONException {
        String action = request.optString("__action__");
        String uid = request.optString("uid");
        received.put(action, Integer.valueOf(received(action) + 1));
        Logger.debug(TAG, action + " " + request);
        if ("wifi/share.json".equals(action)) {
            return share(uid, request.getJSONArray("spots"));
        } else if ("wifi/query.json".equals(action)) {
            return query(request.getJSONArray("spots"));
        } else if ("wifi/invalidate.json".equals(action)) {
            JSONArray reported = request.getJSONArray("spots");
            for (int i = 0; i < reported.length(); i++) {
                List<String> passwords = spots.get(key(reported.getJSONObject(i).getString("bssid")));
                if (passwords != null) {
                    passwords.remove(reported.getJSONObject(i).getString("password"));
                }
            }
            return reply(0, "ok", null);
        } else if ("activity/get.json".equals(action)) {
            JSONObject data = new JSONObject();
            if (lotteryId != null) {
                data.put("activity", new JSONObject().put("activity_id", lotteryId));
            }
            return reply(0, "ok", data);
        } else if ("activity/lotterydraw.json".equals(action)) {
            return draw(uid, request.optString("actid"), request.optString("bssid"), request.optString("trid"));
        } else if ("activity/lottery_ticket.json".equals(action)) {
            Ticket ticket = tickets.get(request.optString("tkid"));
            if (ticket == null || !ticket.uid.equals(uid)) {
                return reply(3, "bad params: no ticket " + request.optString("tkid"), null);
            }
            return reply(0, "ok", new JSONObject().put("ticket", ticket.toJson()));
        } else if ("activity/ticket_report.json".equals(action)) {
            return claim(uid, request.optString("tkid"), request.optString("city"));
        }
        return reply(3, "bad params: unknown action " + action, null);
    }

    /** new_spots: spots the server had no password for; updated_spots: spots with another one. */
    private JSONObject share(String uid, JSONArray shared) throws JSONException {
        JSONArray newSpots = new JSONArray();
        JSONArray updatedSpots = new JSONArray();
        Set<String> drawable = new HashSet<String>();
        for (int i = 0; i < shared.length(); i++) {
            JSONObject spot = shared.getJSONObject(i);
            String ssid = spot.getString("ssid");
            String bssid = spot.getString("bssid");
            String password = spot.getString("password");
            if (password.isEmpty()) {
                return reply(3, "bad params: empty password for " + ssid, null);
            }
            int stored = store(bssid, password);
            if (stored == 0) {
                newSpots.put(ssid);
                drawable.add(key(bssid));
            } else if (stored == 1) {
                updatedSpots.put(ssid);
            }
        }
        JSONObject data = new JSONObject().put("new_spots", newSpots).put("updated_spots", updatedSpots);
        // Only a share of a spot new to the server earns a draw.
        if (!drawable.isEmpty()) {
            String traceId = "trace-" + (++serial);
            shares.put(traceId, new Share(uid, drawable));
            data.put("trace_id", traceId);
        }
        return reply(0, "ok", data);
    }

    private JSONObject query(JSONArray asked) throws JSONException {
        JSONArray found = new JSONArray();
        for (int i = 0; i < asked.length(); i++) {
            JSONObject item = asked.getJSONObject(i);
            List<String> passwords = spots.get(key(item.getString("bssid")));
            if (passwords != null && !passwords.isEmpty()) {
                found.put(new JSONObject().put("ssid", item.optString("ssid")).put("bssid", item.getString("bssid"))
                        .put("password", passwords.get(0))
                        .put("alt_passwords", new JSONArray(passwords.subList(1, passwords.size()))));
            }
        }
        return reply(0, "ok", new JSONObject().put("spots", found));
    }

    /** A won draw answers a ticket; a lost one answers data without a ticket. */
    private JSONObject draw(String uid, String actid, String bssid, String traceId) throws JSONException {
        if (lotteryId == null || !lotteryId.equals(actid)) {
            return reply(3, "bad params: no running lottery " + actid, null);
        }
        Share share = shares.get(traceId);
        if (share == null || share.drawn || !share.uid.equals(uid) || !share.bssids.contains(key(bssid))) {
            return reply(3, "bad params: no draw for trace id " + traceId, null);
        }
        share.drawn = true;
        boolean win = nextDraw != null ? nextDraw.booleanValue() : random.nextInt(3) == 0;
        nextDraw = null;
        JSONObject data = new JSONObject();
        if (win) {
            Ticket ticket = new Ticket("ticket-" + (++serial), uid, actid);
            tickets.put(ticket.id, ticket);
            data.put("ticket", ticket.toJson());
        }
        return reply(0, win ? "won" : "lost", data);
    }

    /** Claiming a won ticket for a city issues its voucher. */
    private JSONObject claim(String uid, String ticketId, String city) throws JSONException {
        Ticket ticket = tickets.get(ticketId);
        if (ticket == null || !ticket.uid.equals(uid) || city.isEmpty()) {
            return reply(3, "bad params: ticket " + ticketId + ", city " + city, null);
        }
        if (ticket.city != null) {
            return reply(0, "already claimed", new JSONObject().put("reported", false));
        }
        ticket.city = city;
        ticket.voucher = String.format(Locale.ENGLISH, "%08X", random.nextInt());
        return reply(0, "ok", new JSONObject().put("reported", true));
    }

    // 0: the spot had no password here, 1: it had others, -1: it had this one
    private int store(String bssid, String password) {
        List<String> passwords = spots.get(key(bssid));
        if (passwords == null) {
            passwords = new ArrayList<String>();
            spots.put(key(bssid), passwords);
        }
        if (passwords.contains(password)) {
            return -1;
        }
        passwords.add(0, password);
        return passwords.size() == 1 ? 0 : 1;
    }

    private void answerPush(HttpExchange exchange) throws IOException {
        long lastId = 0;
        String query = exchange.getRequestURI().getRawQuery();
        for (String param : query == null ? new String[0] : query.split("&")) {
            if (param.startsWith("last_id=")) {
                lastId = Long.parseLong(param.substring("last_id=".length()));
            }
        }
        JSONArray messages = new JSONArray();
        synchronized (this) {
            for (JSONObject message : pushMessages.tailMap(Long.valueOf(lastId), false).values()) {
                messages.put(message);
            }
        }
        try {
            send(exchange, 200, new JSONObject().put("messages", messages).toString());
        } catch (JSONException e) {
            send(exchange, 500, null);
        }
    }

    /**
     * Online answers 204; a captive portal answers its sign-in page instead; a limited network
     * gets no answer through (503), so the app's wait runs out.
     */
    private void answerPing(HttpExchange exchange) throws IOException {
        int result;
        synchronized (this) {
            result = pingResult;
        }
        if (result == PING_ONLINE) {
            send(exchange, 204, null);
        } else if (result == PING_SIGN_IN) {
            send(exchange, 200, "<html><body><form method=\"post\"><input type=\"submit\" value=\"Sign in\"/></form></body></html>");
        } else {
            send(exchange, 503, null);
        }
    }

    private static JSONObject reply(int status, String msg, JSONObject data) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("status", status).put("msg", msg).put("data", data == null ? new JSONObject() : data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return reply;
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        try {
            if (body == null) {
                exchange.sendResponseHeaders(code, -1);
            } else {
                byte[] bytes = body.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", body.startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
                exchange.sendResponseHeaders(code, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    private static String key(String bssid) {
        return bssid.toLowerCase(Locale.ENGLISH);
    }

    private static final class Share {
        final String uid;
        final Set<String> bssids;
        boolean drawn;

        Share(String uid, Set<String> bssids) {
            this.uid = uid;
            this.bssids = bssids;
        }
    }

    /** A won ticket; the voucher is issued when it is claimed for a city. */
    private static final class Ticket {
        final String id;
        final String uid;
        final String actid;
        String city;
        String voucher;

        Ticket(String id, String uid, String actid) {
            this.id = id;
            this.uid = uid;
            this.actid = actid;
        }

        // ticket_code is the detail under the voucher, prize the voucher, opened once it is issued
        JSONObject toJson() throws JSONException {
            return new JSONObject().put("ticket_id", id)
                    .put("ticket_code", "Lottery " + actid + "\n" + (city == null ? "City not chosen" : "City: " + city))
                    .put("prize", voucher == null ? "" : voucher).put("opened", voucher != null);
        }
    }
}
