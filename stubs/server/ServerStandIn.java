package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Stands in for the app's server, which can't be had: one program on 127.0.0.1 that answers the
 * addresses the app builds through ServerUrlEnv / ServerUrl once the setting server_address (or
 * -Dserver.address) points at it, with answers from its data file (stubs/server/data.json):
 * <ul>
 * <li>the API form {@code /<any>/entrance?parameter=<json>} (also {@code ?params=}) by its FuncTag;
 * requests without a FuncTag (SnsUrlBuilder2), and plain queries (name=value&amp;...), by the names of their arguments;</li>
 * <li>the CDN form {@code /CDN/output/M/<m>/I/<FuncTag>/P/<key-value_...>/json.js};</li>
 * <li>the room socket's address request {@code /?roomId=<id>}, which names
 * its own room socket (Java-WebSocket): what a connection sends (enter, chat, gift) goes back to the
 * room's connections;</li>
 * <li>the one-to-one socket's address request {@code /?userId=<id>}, which names the same socket: a connection
 * that opens with pomelo's handshake is a one-to-one call's (see {@link #call});</li>
 * <li>the doll machines' socket ({@link DollMachines}), where the games it grants (51060211) are played;</li>
 * <li>the files its data file's "files" hold by path (the app's configuration file);</li>
 * <li>{@code /img/...} and {@code /file/...}: the pictures and files its answers name (a small
 * placeholder PNG; a resource archive of the data file's "archives" is a zip of the entries it gives: a larger picture, or JSON);</li>
 * <li>{@code /im/messages?identifier=<userId>}: for the IM SDK stand-in (com.tencent.TIMManager), signed in, the IM
 * messages waiting for the user: those the data file holds for them, then those sent since (a private chat's gift,
 * booked against the sender's balance; a message another user's IM posts here for them).</li>
 * </ul>
 * In the data file's answers, {@code ${server}} stands for this server's address, {@code ${ws}}
 * for its room socket, {@code ${next}} for a number new in the run and {@code ${suffix}} for the request's suffix. What a user writes is kept in memory for the run (see {@link #keep}). It confirms no payment: orders
 * answer unpaid.
 * Run alone: {@code java -cp <classes, gson, Java-WebSocket> server.ServerStandIn [port] [data file]}.
 */
public class ServerStandIn {

    /** A 1x1 grey PNG: the picture of every picture address. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGO4BwAA4ADfBosi9gAAAABJRU5ErkJggg==");
    /** A 64x64 orange PNG: the picture a resource archive (the stickers, the room box's frames) holds. */
    static final byte[] PICTURE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAIAAAAlC+aJAAAAT0lEQVR42u3PQQkAAAgEsMthZFMaxQi+hcEKLNP1WgQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQELgvaakFpGOkf+gAAAABJRU5ErkJggg==");
    /** The start of an FLV stream (its header, audio and video, and the first tag size, 0): what a live room's stream gives. */
    static final byte[] FLV = {'F', 'L', 'V', 1, 5, 0, 0, 0, 9, 0, 0, 0, 0};
    /** The fields every API request carries, which say nothing about which request it is. */
    static final List<String> BASE = java.util.Arrays.asList("platform", "a", "c", "v", "userId", "token", "FuncTag");

    public final JsonObject data;
    /** Each request (its FuncTag or path and its parameters) and each socket message, as they came in. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final Map<WebSocket, Long> rooms = new ConcurrentHashMap<>();
    private final Map<WebSocket, JsonObject> users = new ConcurrentHashMap<>();
    /** When each connection's live started (its start-live request, 10010210). */
    private final Map<WebSocket, Long> liveStarts = new ConcurrentHashMap<>();
    /** The connections that speak pomelo (the one-to-one socket's), and each one's call: its price a minute, start and cost so far. */
    private final Set<WebSocket> pomelo = ConcurrentHashMap.newKeySet();
    private final Map<WebSocket, long[]> calls = new ConcurrentHashMap<>();
    /** Each call's minutes to come, booked as each begins (see {@link #bookMinute}). */
    private final Map<WebSocket, java.util.concurrent.Future<?>> minutes = new ConcurrentHashMap<>();
    private final java.util.concurrent.ScheduledExecutorService clock = java.util.concurrent.Executors.newSingleThreadScheduledExecutor();
    private final Map<String, JsonArray> imQueues = new java.util.HashMap<>();
    /** The guards, by the actor's userId (the data file's "guards", then those bought in the run): each the buyer's userId, her level (20031001's) and its end. */
    private final Map<String, JsonArray> guards = new java.util.HashMap<>();
    /** When the run's first quiz notice was answered (ms), from which the data file's quiz starts. */
    private long quizAnnounced;
    /** The quiz invite code each user entered in the run (51050418), by her userId. */
    private final Map<String, String> invitesEntered = new java.util.HashMap<>();
    /** The wishes of each actor who changed hers in the run (51050502), by her userId: her wish list's answer (51050503). */
    private final Map<String, JsonObject> wishes = new java.util.HashMap<>();
    /** The wish orders exchanged in the run (51050508), by wishOrderId: the address each goes to (addrInfo). */
    private final Map<String, JsonObject> exchanged = new java.util.HashMap<>();
    /** The skills deleted in the run (20010022, see {@link #skills}), by serverId. */
    private final Set<String> skillsDeleted = new java.util.HashSet<>();
    /** Each user's chats pinned (55010005) or unpinned (55010004) in the run, by her userId: each peer (topUserId), pinned or not, in the order first set. */
    private final Map<String, Map<String, Boolean>> pins = new java.util.HashMap<>();
    /** The likes of the run (20006026 given, 20006027 taken back), by feed (newsId): each user's change from the data's own isPraise (1, 0, -1). */
    private final Map<String, Map<String, Integer>> likes = new java.util.HashMap<>();
    /** The feeds deleted in the run (20006003), by newsId. */
    private final Set<String> feedsDeleted = new java.util.HashSet<>();
    /** The comments deleted in the run (20006006): each one's feed (newsId), by commentId. */
    private final Map<String, String> commentsDeleted = new java.util.HashMap<>();
    /** The comments' likes of the run (20006019 given, 20006028 taken back), by commentId: each user's change from the data's own isPraise. */
    private final Map<String, Map<String, Integer>> commentLikes = new java.util.HashMap<>();
    /** The dynamics published in the run (20006002), each a feed as the data's are, in the order published. */
    private final List<JsonObject> published = new java.util.ArrayList<>();
    /** The comments written in the run (20006005), in the order written, each as the data's comments are. */
    private final JsonArray commentsWritten = new JsonArray();
    /** The rooms each user gave up managing in the run (untagged targetId), by her userId. */
    private final Map<String, Set<String>> unmanaged = new java.util.HashMap<>();
    /** The gold tasks each user took in the run (51010303), by her userId. */
    private final Map<String, Set<String>> tasksTaken = new java.util.HashMap<>();
    /** The room boxes opened in the run: by ticket, the users who opened each. */
    private final Map<String, Set<String>> boxesOpened = new java.util.HashMap<>();
    /** The caught dolls exchanged (51060209) or asked to be delivered (51060208) in the run, by play record: how (see {@link #myDolls}). */
    private final Map<String, JsonObject> redeemed = new java.util.HashMap<>();
    /** The bank card each user bound in the run (51010605: its last four digits) or unbound (51010604: ""), by her userId. */
    private final Map<String, String> cards = new java.util.HashMap<>();
    /** The withdrawals each user asked for in the run (51010607), by her userId: her records' rows (51010608). */
    private final Map<String, JsonArray> withdrawals = new java.util.HashMap<>();
    /** Each user's family as the run changed it (51060107, 10008007, 51040102), by her userId: her "my family" answer (10008006). */
    private final Map<String, JsonObject> families = new java.util.HashMap<>();
    /** The user the last login signed in (the phone's): the gold tasks' requests that name no user (51050211, 51050101) are hers. */
    private String signedIn = "";
    /** Each room's live-buy sale in the run, by its room: its info (10010444's), its price and its last bidder. */
    private final Map<Long, JsonObject> sales = new ConcurrentHashMap<>();
    /** What each user gave in each room in the run (its gifts, 10010208, as booked), by the room, then by her userId. */
    private final Map<Long, Map<String, Long>> given = new ConcurrentHashMap<>();
    /** The run's gift combos (10010208), by sender, gift and receiver: the last one's hitId and hitTimes. */
    private final Map<String, long[]> combos = new ConcurrentHashMap<>();
    /** Each room's sold live-buy sales (the data file's "sales", then those sold in the run), by its room. */
    private final Map<Long, JsonArray> sold = new ConcurrentHashMap<>();
    /** The horns each user sent in the run (20000002), by her userId: a svip's horn status (10005072) counts them as used. */
    private final Map<String, Integer> horns = new java.util.HashMap<>();
    /** When the run began: a prop's end is that many "days" on from it. */
    private final long began = System.currentTimeMillis();
    static final long DAY = 86400000L;
    /** The seconds a sale's countdown runs once its owner drops the hammer. */
    static final int AUCTION_COUNTDOWN = 3;
    /** The last number a "${next}" of an answer was given: the run's new order numbers, ids and users count on from it. */
    private final java.util.concurrent.atomic.AtomicLong next = new java.util.concurrent.atomic.AtomicLong(400);
    private HttpServer http;
    private java.util.concurrent.ExecutorService executor;
    private WebSocketServer ws;
    /** The doll machines' socket, where the games that 51060211 grants are played. */
    private DollMachines machines;
    private String base;

    public ServerStandIn(File dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        for (Map.Entry<String, JsonElement> actor : data.getAsJsonObject("guards").entrySet()) { // the guards at the start
            for (JsonElement g : actor.getValue().getAsJsonArray()) {
                JsonObject kept = new JsonObject();
                kept.add("userId", g.getAsJsonObject().get("userId"));
                for (JsonElement level : data.getAsJsonObject("answers").getAsJsonObject("20031001").getAsJsonArray("guardInfos")) {
                    if (level.getAsJsonObject().get("guardId").getAsString().equals(g.getAsJsonObject().get("guardId").getAsString())) {
                        kept.add("level", level);
                    }
                }
                kept.addProperty("end", System.currentTimeMillis() + g.getAsJsonObject().get("days").getAsLong() * 86400000L);
                guards.computeIfAbsent(actor.getKey(), a -> new JsonArray()).add(kept);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        ServerStandIn server = new ServerStandIn(new File(args.length > 1 ? args[1] : "stubs/server/data.json"));
        System.out.println(server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    /** Starts on 127.0.0.1:port (0: a free port) and answers its address, e.g. http://127.0.0.1:8080. */
    public String start(int port) throws Exception {
        ws = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { }
            @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                rooms.remove(conn);
                users.remove(conn);
                liveStarts.remove(conn);
                pomelo.remove(conn);
                calls.remove(conn);
                if (minutes.containsKey(conn)) {
                    minutes.remove(conn).cancel(false);
                }
            }
            @Override public void onMessage(WebSocket conn, String message) { onSocket(conn, message); }
            @Override public void onError(WebSocket conn, Exception ex) { }
            @Override public void onStart() { }
        };
        ws.start();
        machines = new DollMachines(received, this::toRoom);
        machines.start();
        for (int i = 0; i < 250 && (ws.getPort() == 0 || machines.getPort() == 0); i++) {
            Thread.sleep(20);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        executor = java.util.concurrent.Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        return base;
    }

    public void stop() {
        http.stop(0);
        executor.shutdown();
        clock.shutdownNow();
        try {
            ws.stop();
            machines.stop();
        } catch (Exception ignored) {
        }
    }

    /** The doll machines' certificate, which the host trusts as a device is set up to (see {@link DollMachines}). */
    public java.security.cert.Certificate machineCertificate() {
        return machines.certificate();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        if (data.has("archives") && data.getAsJsonObject("archives").has(path)) { // a resource archive: the pictures it names
            send(ex, 200, "application/zip", archive(data.getAsJsonObject("archives").getAsJsonObject(path)));
            return;
        }
        if (path.startsWith("/live/")) { // a live room's stream
            JsonObject room = liveRoom(path.matches("/live/[0-9]+\\.flv") ? Long.parseLong(path.replaceAll("\\D", "")) : -1);
            send(ex, room == null ? 404 : 200, "video/x-flv", room == null ? new byte[0] : FLV);
            return;
        }
        if (path.startsWith("/img/") || path.startsWith("/file/")) {
            send(ex, 200, "image/png", PNG);
            return;
        }
        if (path.equals("/im/messages") && query != null && query.startsWith("identifier=")) {
            String identifier = decode(query.substring("identifier=".length()));
            if (ex.getRequestMethod().equals("POST")) { // a message she sends: kept for its peer
                imSent(identifier, JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject());
                reply(ex, "{}");
                return;
            }
            reply(ex, imMessages(identifier).toString());
            return;
        }
        JsonObject params = new JsonObject();
        String tag = null;
        if (path.startsWith("/CDN/output/")) { // .../I/<tag>/P/<key-value>_<key-value>.../json.js
            String[] parts = path.split("/");
            for (int i = 0; i + 1 < parts.length; i++) {
                if (parts[i].equals("I")) {
                    tag = parts[i + 1];
                } else if (parts[i].equals("P")) {
                    for (String pair : decode(parts[i + 1]).split("_")) {
                        int dash = pair.indexOf('-');
                        if (dash > 0) {
                            params.addProperty(pair.substring(0, dash), pair.substring(dash + 1));
                        }
                    }
                }
            }
        } else if (query != null && (query.startsWith("parameter=") || query.startsWith("params="))) {
            JsonElement json = JsonParser.parseString(decode(query.substring(query.indexOf('=') + 1)));
            params = json.isJsonObject() ? json.getAsJsonObject() : params;
            tag = params.has("FuncTag") ? params.get("FuncTag").getAsString() : null;
        } else if (query != null && query.startsWith("roomId=")) {
            reply(ex, socketAddress(Long.parseLong(decode(query.replaceAll("^\\w+=([0-9]+).*", "$1")))));
            return;
        } else if (query != null && query.startsWith("userId=")) { // the one-to-one socket's address
            reply(ex, "{\"ws\":\"${ws}\"}");
            return;
        } else if (data.has("files") && data.getAsJsonObject("files").has(path)) { // a file the data file holds
            reply(ex, data.getAsJsonObject("files").get(path).toString());
            return;
        } else if (path.endsWith(".js") || path.endsWith(".json") || path.contains("/entrance")) {
            reply(ex, "{\"TagCode\":\"00000000\"}");
            return;
        } else if (path.endsWith("/LS")) { // the statistics' check whether they may upload: they may
            send(ex, 200, "text/plain", "1".getBytes(StandardCharsets.UTF_8));
            return;
        } else if (path.endsWith("/ANDROID/")) { // the statistics' upload: taken
            received.add(path + " " + decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            send(ex, 200, "text/plain", "1".getBytes(StandardCharsets.UTF_8));
            return;
        } else if (query != null && rule(form(query)) != null) { // a plain query that an "untagged" rule names
            params = form(query);
        } else { // a web page the app opens
            send(ex, 200, "text/html", "<html><body></body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        received.add((tag == null ? "" : tag) + " " + params);
        reply(ex, tag == null ? untagged(params) : answer(tag, params));
    }

    /**
     * The IM messages waiting for the user (IM identifier = userId), each handed on once: first those the data file holds
     * for them, as from their senders, then those the server sent since (a gift's message).
     */
    synchronized JsonArray imMessages(String identifier) {
        readImMessages();
        JsonArray out = imQueue(identifier);
        if (out.size() > 0) {
            received.add("im " + identifier + " " + out);
        }
        imQueues.put(identifier, new JsonArray());
        return out;
    }

    /** A message the user sent over the IM to its peer (its text or custom data): it waits for the peer, as from her. */
    synchronized void imSent(String from, JsonObject msg) {
        received.add("im " + from + " sent " + msg);
        readImMessages(); // the data file's messages come first
        String to = msg.remove("peer").getAsString();
        msg.addProperty("peer", from);
        msg.addProperty("sender", from);
        msg.addProperty("time", System.currentTimeMillis() / 1000);
        imQueue(to).add(msg);
    }

    /** Once: the IM messages of the data file into their receivers' queues. */
    private void readImMessages() {
        if (imQueues.isEmpty()) {
            for (JsonElement m : data.getAsJsonArray("imMessages")) {
                JsonObject msg = m.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.addProperty("sender", msg.get("from").getAsString());
                item.addProperty("text", msg.get("text").getAsString());
                item.addProperty("time", msg.get("time").getAsLong());
                imQueue(msg.get("to").getAsString()).add(item);
            }
            imQueue(""); // read once
        }
    }

    private JsonArray imQueue(String identifier) {
        JsonArray queue = imQueues.get(identifier);
        if (queue == null) {
            queue = new JsonArray();
            imQueues.put(identifier, queue);
        }
        return queue;
    }

    /**
     * A gift sent in a private chat (80010808): booked against the sender's balance (5120101 when it falls short), then
     * its message goes to both sides over the IM, and the answer shows the balance left.
     */
    synchronized String imGift(JsonObject params) {
        JsonObject sender = user(params.get("userId").getAsString());
        JsonObject gift = gift(params.get("giftId").getAsString());
        if (sender == null || gift == null) {
            return "{\"TagCode\":\"5100104\"}";
        }
        long cost = gift.get("price").getAsLong() * params.get("giftCount").getAsLong();
        String from = sender.get("userId").getAsString();
        String to = params.get("toUserId").getAsString();
        if (!book(sender, cost)) {
            return "{\"TagCode\":\"5120101\"}";
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("pushMsgType", "gift");
        payload.addProperty("sendUserId", Long.parseLong(from));
        payload.addProperty("receiverUserId", Long.parseLong(to));
        payload.addProperty("giftId", gift.get("giftId").getAsInt());
        payload.addProperty("giftCount", params.get("giftCount").getAsInt());
        payload.addProperty("consumeMoney", cost);
        payload.addProperty("time", System.currentTimeMillis());
        payload.addProperty("giftName", gift.get("giftName").getAsString());
        payload.addProperty("giftImg", fill("${server}/img/gift_" + gift.get("giftId").getAsString() + ".png"));
        readImMessages(); // the data file's messages come first
        for (String side : new String[]{from, to}) {
            JsonObject item = new JsonObject();
            item.addProperty("peer", side.equals(from) ? to : from);
            item.addProperty("sender", from);
            item.addProperty("time", System.currentTimeMillis() / 1000);
            try {
                item.addProperty("custom", java.net.URLEncoder.encode(payload.toString(), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            imQueue(side).add(item);
        }
        return "{\"TagCode\":\"00000000\",\"showMoney\":" + balance(sender) + "}";
    }

    /**
     * A guard bought (20031002: the actor as startId, its guardId as code, the period's days as status): the period's
     * nowPrice in the guard list (20031001) booked against the buyer's balance (5120101 when it falls short), the answer
     * showing what is left; the buyer guards the actor at that level for the period, on from where her guard of the
     * actor ends if she has one.
     */
    synchronized String guard(JsonObject params) {
        JsonObject buyer = user(params.get("userId").getAsString());
        for (JsonElement g : data.getAsJsonObject("answers").getAsJsonObject("20031001").getAsJsonArray("guardInfos")) {
            for (JsonElement p : g.getAsJsonObject().getAsJsonArray("priceList")) {
                if (buyer != null && g.getAsJsonObject().get("guardId").getAsString().equals(params.get("code").getAsString())
                        && p.getAsJsonObject().get("period").getAsString().equals(params.get("status").getAsString())) {
                    if (!book(buyer, p.getAsJsonObject().get("nowPrice").getAsLong())) {
                        return "{\"TagCode\":\"5120101\"}";
                    }
                    JsonArray kept = guards.computeIfAbsent(params.get("startId").getAsString(), actor -> new JsonArray());
                    JsonObject mine = new JsonObject();
                    for (JsonElement k : kept) {
                        mine = k.getAsJsonObject().get("userId").equals(buyer.get("userId")) ? k.getAsJsonObject() : mine;
                    }
                    if (mine.size() == 0) {
                        mine.add("userId", buyer.get("userId"));
                        kept.add(mine);
                    }
                    long from = Math.max(System.currentTimeMillis(), mine.has("end") ? mine.get("end").getAsLong() : 0);
                    mine.add("level", g);
                    mine.addProperty("end", from + p.getAsJsonObject().get("period").getAsLong() * 86400000L);
                    return "{\"TagCode\":\"00000000\",\"showMoney\":" + balance(buyer) + "}";
                }
            }
        }
        return "{\"TagCode\":\"5100104\"}";
    }

    /**
     * An actor's guards (20031003: the actor as startId, else as userId) in the data file's answer: each buyer's profile
     * and her level from the guard list, with its time left and end; or how many she has (51010501, the actor as userId).
     */
    synchronized String guards(String tag, JsonObject params) {
        JsonObject answer = data.getAsJsonObject("answers").getAsJsonObject("20031003").deepCopy();
        for (JsonElement k : guards.getOrDefault(params.get(params.has("startId") ? "startId" : "userId").getAsString(), new JsonArray())) {
            long end = k.getAsJsonObject().get("end").getAsLong();
            JsonObject profile = profile(user(k.getAsJsonObject().get("userId").getAsString()));
            JsonObject row = new JsonObject(), info = k.getAsJsonObject().getAsJsonObject("level").deepCopy();
            row.add("userId", profile.get("userId"));
            row.add("nickName", profile.get("nickname"));
            row.addProperty("portrait_path_128", portrait(profile));
            row.add("gender", profile.get("gender"));
            info.remove("priceList");
            info.addProperty("guardCarUrl", "{\"phone\":\"" + info.get("guardCarUrl").getAsString() + "\"}");
            info.addProperty("guardLeftTime", end - System.currentTimeMillis());
            info.addProperty("guardExpireTime", end);
            row.add("guardInfo", info);
            if (end > System.currentTimeMillis()) {
                answer.getAsJsonArray("userGuardList").add(row);
            }
        }
        return tag.equals("51010501") ? "{\"TagCode\":\"00000000\",\"count\":" + answer.getAsJsonArray("userGuardList").size() + "}"
                : answer.toString();
    }

    /**
     * A doll machine's detail (51060203, its room as userId): the data file's "dollMachines" entry of that room (its
     * price, dollMachineStatus, 0 idle, and doll), with the player at it, where it names one, as userId, nickName and
     * portrait; while a game goes on there ({@link DollMachines#player}) busy (1) with the game's player so; none there:
     * the machine resting (5106021111).
     */
    String dollMachine(JsonObject params) {
        long room = params.get("userId").getAsLong();
        JsonObject machine = dollMachineOf(room);
        if (machine == null) {
            return "{\"TagCode\":\"5106021111\"}";
        }
        machine = machine.deepCopy();
        machine.remove("roomId");
        JsonElement held = machine.remove("player");
        JsonObject player = machines.player(room);
        if (player != null) {
            machine.addProperty("dollMachineStatus", 1);
        } else if (held != null) {
            player = playerOf(user(held.getAsString()));
        }
        if (player != null) {
            machine.add("userId", player.get("userId"));
            machine.add("nickName", player.get("nickname"));
            machine.add("portrait", player.get("portrait"));
        }
        machine.addProperty("TagCode", "00000000");
        return machine.toString();
    }

    /** A doll machine's player as the room is told of her: her userId, nickname and portrait. */
    private JsonObject playerOf(JsonObject user) {
        JsonObject profile = profile(user), player = new JsonObject();
        player.add("userId", profile.get("userId"));
        player.add("nickname", profile.get("nickname"));
        player.addProperty("portrait", portrait(profile));
        return player;
    }

    /** The data's doll machine ("dollMachines") of the room, or null. */
    private JsonObject dollMachineOf(long roomId) {
        for (JsonElement m : data.getAsJsonArray("dollMachines")) {
            if (m.getAsJsonObject().get("roomId").getAsLong() == roomId) {
                return m.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * A user's bank card (51010603): the data file's answer for her, with the card she bound or unbound in the run. A card
     * bound (51010605, its number as userToken) is hers: bindBankCard 1, its last four digits the tailNumber; an unbind
     * (51010604, the SMS code as userToken) counts only with the code that "smsCodes" holds for her phone (else 1440003,
     * as the code check by phone refuses), and leaves her none: bindBankCard 0, no tailNumber.
     */
    String bankCard(String tag, JsonObject params) {
        String id = params.has("userId") ? params.get("userId").getAsString() : "";
        if (tag.equals("51010605")) {
            String number = params.get("userToken").getAsString();
            cards.put(id, number.substring(Math.max(0, number.length() - 4)));
            return "{\"TagCode\":\"00000000\"}";
        }
        if (tag.equals("51010604")) {
            JsonObject user = user(id);
            if (user == null || !user.has("phone") || !smsCode(user.get("phone"), params.get("userToken"))) {
                return "{\"TagCode\":\"1440003\"}";
            }
            cards.put(id, "");
            return "{\"TagCode\":\"00000000\"}";
        }
        JsonObject card = JsonParser.parseString(respond(data.getAsJsonObject("answers").get("51010603"), params)).getAsJsonObject();
        String tail = cards.get(id);
        if (tail != null) {
            card.addProperty("bindBankCard", tail.isEmpty() ? 0 : 1);
            card.remove("tailNumber");
            if (!tail.isEmpty()) {
                card.addProperty("tailNumber", tail);
            }
        }
        return card.toString();
    }

    /**
     * An actor's withdrawals: her withdraw info (51010606) is the data file's, its kBeans (thousandths) less what she
     * withdrew in the run; a withdrawal (51010607, the amount in whole units) over what is left is refused with 10000000
     * (not enough money), else it joins her records (51010608: after the data file's, counted): a new withdrawId, in
     * progress (withdrawStatus 1), the amount, now, to the card the withdrawal screen shows (her agent's, payRoll 1, else her own).
     */
    String withdrawal(String tag, JsonObject params) {
        JsonArray mine = withdrawals.computeIfAbsent(params.has("userId") ? params.get("userId").getAsString() : "", u -> new JsonArray());
        long taken = 0;
        for (JsonElement w : mine) {
            taken += w.getAsJsonObject().get("withdrawAmount").getAsLong();
        }
        if (tag.equals("51010608")) {
            JsonObject records = data.getAsJsonObject("answers").getAsJsonObject("51010608").deepCopy();
            records.getAsJsonArray("withdrawList").addAll(mine);
            records.addProperty("count", records.getAsJsonArray("withdrawList").size());
            return respond(records, params);
        }
        JsonObject info = JsonParser.parseString(respond(data.getAsJsonObject("answers").get("51010606"), params)).getAsJsonObject();
        long left = info.get("kBeans").getAsLong() - taken * 1000;
        if (tag.equals("51010606")) {
            info.addProperty("kBeans", left);
            return info.toString();
        }
        long amount = params.get("amount").getAsLong();
        if (amount * 1000 > left) {
            return "{\"TagCode\":\"10000000\"}";
        }
        JsonObject card = JsonParser.parseString(bankCard("51010603", params)).getAsJsonObject();
        String tail = card.has("payRoll") && card.get("payRoll").getAsInt() != 0 ? "clientTailNumber" : "tailNumber";
        JsonObject record = new JsonObject();
        record.addProperty("withdrawId", next.incrementAndGet());
        record.addProperty("withdrawStatus", 1);
        record.addProperty("withdrawAmount", amount);
        record.addProperty("withdrawAccount", "**** " + (card.has(tail) ? card.get(tail).getAsString() : ""));
        record.addProperty("applyTime", System.currentTimeMillis() / 1000);
        record.addProperty("withdrawType", "Bank card");
        mine.add(record);
        return "{\"TagCode\":\"00000000\"}";
    }

    /**
     * A room box opened (86000054: its ticket as token, its sender as userId, its room as roomId; the opener is the user
     * her sessionToken names): the data's "boxes" give each box's award with its ticket (else 40000007, no such box); a
     * user opens a box once (again: 40000004, nothing left for her). Her open is answered as on its way (no isHasAward),
     * and half a second later the room hears the award (10010825), which the box being opened shows. Asked again
     * (86000053, the ticket as keyword, her token as userToken), a box she opened answers its award (isHasAward 1).
     */
    String openBox(String tag, JsonObject params) {
        boolean open = tag.equals("86000054");
        String ticketKey = open ? "token" : "keyword", openerKey = open ? "sessionToken" : "userToken";
        String ticket = params.has(ticketKey) ? params.get(ticketKey).getAsString() : "";
        String opener = params.has(openerKey) ? params.get(openerKey).getAsString() : "";
        JsonObject award = null;
        for (JsonElement box : data.getAsJsonArray("boxes")) {
            if (box.getAsJsonObject().get("ticket").getAsString().equals(ticket)) {
                award = box.getAsJsonObject().getAsJsonObject("award");
            }
        }
        Set<String> opened = boxesOpened.computeIfAbsent(ticket, t -> new java.util.HashSet<>());
        if (award == null || !open && !opened.contains(opener)) {
            return "{\"TagCode\":\"40000007\"}";
        }
        JsonObject heard = award.deepCopy();
        heard.addProperty("isHasAward", 1);
        if (!open) {
            heard.addProperty("TagCode", "00000000");
            return heard.toString();
        }
        if (!opened.add(opener)) {
            return "{\"TagCode\":\"40000004\"}";
        }
        heard.addProperty("MsgTag", 10010825);
        long room = params.get("roomId").getAsLong();
        clock.schedule(() -> toRoom(room, heard.toString()), 500, java.util.concurrent.TimeUnit.MILLISECONDS);
        return "{\"TagCode\":\"00000000\"}";
    }

    /**
     * A game at a doll machine (51060211, its room as userId, for the user her token names): a room without a machine
     * gets it resting (5106021111), one held by another player (its "player", or a game going on) busy (5106021107);
     * else the machine's price is booked against the user's balance (5120101 when short), what is left goes to her on the
     * room's socket (10010238, leftMoney), the room hears who plays (10010831, {@link DollMachines#newGame}), and the answer
     * is a new play record (catchDollRecordId) and the machine's socket (wsUrl, {@link DollMachines}). Whether a record caught (51060214, the record as roomId): its machine's "catches",
     * once its game has ended.
     */
    String dollGame(String tag, JsonObject params) {
        if (tag.equals("51060214")) {
            return "{\"TagCode\":\"00000000\",\"catchResult\":" + machines.caught(params.get("roomId").getAsLong()) + "}";
        }
        long room = params.get("userId").getAsLong();
        String token = params.has("token") ? params.get("token").getAsString() : "";
        JsonObject user = token.startsWith("token-") ? user(token.substring("token-".length())) : null;
        JsonObject machine = dollMachineOf(room);
        if (machine == null) {
            return "{\"TagCode\":\"5106021111\"}";
        }
        if (machine.has("player") || machines.playing(room)) {
            return "{\"TagCode\":\"5106021107\"}";
        }
        if (user == null || !book(user, machine.get("price").getAsLong())) {
            return "{\"TagCode\":\"5120101\"}";
        }
        long record = next.incrementAndGet();
        machines.newGame(room, machine, record, playerOf(user));
        for (Map.Entry<WebSocket, JsonObject> conn : users.entrySet()) { // her room socket: the balance left
            if (conn.getValue() == user && Long.valueOf(room).equals(rooms.get(conn.getKey()))) {
                toOpen(conn.getKey(), "{\"MsgTag\":10010238,\"leftMoney\":" + balance(user) + "}");
            }
        }
        return "{\"TagCode\":\"00000000\",\"catchDollRecordId\":" + record + ",\"wsUrl\":\"" + machines.address(String.valueOf(room)) + "\"}";
    }

    /**
     * The user's dolls, for the user her token names, from the games she played in the run ({@link DollMachines#gamesOf}):
     * her counts (51060205: games played, gameTotalCount; the tickets her exchanges gave, dollTicketCount; her dolls not
     * exchanged, unExchangeCount, and exchanged, exchangedCount); the dolls she caught and has not exchanged (51060206,
     * unExchanges) and those exchanged (51060207, exchangeds), each list from its start (first) as many as asked (second)
     * with its count, each doll its play record (catchDollRecordId), picture and catch's end (catchEndTime), an exchanged
     * one how: type 1 for tickets (dollTicketCount, its machine's "tickets"), 2 to be delivered (consignee, mobile,
     * address). A doll of hers not exchanged (the record as userId) is exchanged for tickets (51060209) or asked to be
     * delivered to the consignee, phone and address given (51060208, as city, district and street): result true; any
     * other record, result false.
     */
    String myDolls(String tag, JsonObject params) {
        String user = tokenUser(params);
        String record = params.has("userId") ? params.get("userId").getAsString() : "";
        JsonArray unExchanged = new JsonArray(), exchanged = new JsonArray();
        List<JsonObject> games = machines.gamesOf(user);
        long tickets = 0;
        JsonObject asked = null;
        for (JsonObject game : games) {
            if (game.get("caught").getAsBoolean()) {
                JsonObject doll = new JsonObject();
                for (String name : new String[]{"catchDollRecordId", "dollPictureUrl", "catchEndTime"}) {
                    doll.add(name, game.get(name));
                }
                String id = doll.get("catchDollRecordId").getAsString();
                if (id.equals(record) && !redeemed.containsKey(id)) {
                    asked = game;
                }
                if (redeemed.containsKey(id)) {
                    redeemed.get(id).entrySet().forEach(e -> doll.add(e.getKey(), e.getValue()));
                    tickets += doll.has("dollTicketCount") ? doll.get("dollTicketCount").getAsLong() : 0;
                    exchanged.add(doll);
                } else {
                    unExchanged.add(doll);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("TagCode", "00000000");
        if (tag.equals("51060205")) {
            answer.addProperty("gameTotalCount", games.size());
            answer.addProperty("dollTicketCount", tickets);
            answer.addProperty("unExchangeCount", unExchanged.size());
            answer.addProperty("exchangedCount", exchanged.size());
        } else if (tag.equals("51060206") || tag.equals("51060207")) {
            JsonArray list = tag.equals("51060206") ? unExchanged : exchanged, slice = new JsonArray();
            for (int i = params.get("first").getAsInt(); i < list.size() && slice.size() < params.get("second").getAsInt(); i++) {
                slice.add(list.get(i));
            }
            answer.addProperty("count", list.size());
            answer.add(tag.equals("51060206") ? "unExchanges" : "exchangeds", slice);
        } else { // 51060208, 51060209
            if (asked != null) {
                JsonObject how = new JsonObject();
                how.addProperty("type", tag.equals("51060209") ? 1 : 2);
                if (tag.equals("51060209")) {
                    how.add("dollTicketCount", asked.get("tickets"));
                } else {
                    how.add("consignee", params.get("city"));
                    how.add("mobile", params.get("district"));
                    how.add("address", params.get("street"));
                }
                redeemed.put(record, how);
            }
            answer.addProperty("result", asked != null);
        }
        return answer.toString();
    }

    /**
     * A user's props (her data's "props": her cars, the ucId of the one she drives as "car", her lucky ids, the one in use
     * as "luckId", her lucky tickets as "tickets"; her medals: her profile's userMedal) and what she does with them, the
     * writes for the user her token names. Her cars (10005019, the user as userId: "cars" as MyPropsParser reads them, each
     * one's leftTime from its "days"), her ticket counts (10005037) and her lucky ids (10005052: idList, the one in use,
     * isEnable 2, also as validId, the others isEnable 1). The car she drives (10005033, its carId as userId; -1: none), the
     * lucky id she uses (10005046, the id as roomId) or no more (10005064, the id as userId), one renewed (10005041, the id as
     * roomId, the months as kind, page 1: its reletPrice a month booked against her balance, else 5120101; page 0: its
     * reletTicket a month from her lucky tickets, else 5120101): 30 days a month more, answered with its endTime and her
     * balance (showMoney). A medal worn or taken off (10005065, its medalId as roomId): its "bright" turned, answered with
     * her medals worn and not (MedalListParser's). Stealth (10005057): her profile's isMys turned. An unknown prop: 5100104.
     */
    synchronized String props(String tag, JsonObject params) {
        boolean write = !tag.matches("100050(19|37|52)");
        JsonObject user = user(write ? tokenUser(params) : params.has("userId") ? params.get("userId").getAsString() : "");
        if (user == null) {
            return "{\"TagCode\":\"30002001\"}";
        }
        JsonObject props = user.has("props") ? user.getAsJsonObject("props") : new JsonObject(), profile = user.getAsJsonObject("profile");
        JsonArray cars = props.has("cars") ? props.getAsJsonArray("cars") : new JsonArray();
        JsonArray luckIds = props.has("luckIds") ? props.getAsJsonArray("luckIds") : new JsonArray();
        JsonObject answer = JsonParser.parseString("{\"TagCode\":\"00000000\"}").getAsJsonObject();
        String by = tag.matches("100050(41|46|65)") ? "roomId" : "userId", id = params.has(by) ? params.get(by).getAsString() : "";
        JsonArray of = tag.equals("10005033") ? cars : !tag.equals("10005065") ? luckIds
                : profile.has("userMedal") ? profile.getAsJsonArray("userMedal") : new JsonArray();
        JsonObject prop = null; // the car, medal or lucky id the write names
        for (JsonElement p : of) {
            String key = tag.equals("10005033") ? "carId" : tag.equals("10005065") ? "medalId" : "id";
            prop = p.getAsJsonObject().get(key).getAsString().equals(id) ? p.getAsJsonObject() : prop;
        }
        JsonObject tickets = props.has("tickets") ? props.getAsJsonObject("tickets") : new JsonObject();
        if (tag.equals("10005019")) {
            JsonArray list = new JsonArray();
            for (JsonElement c : cars) {
                JsonObject car = c.getAsJsonObject().deepCopy();
                car.addProperty("leftTime", began + car.remove("days").getAsLong() * DAY - System.currentTimeMillis());
                list.add(car);
            }
            JsonObject held = new JsonObject();
            held.addProperty("TagCode", "00000000");
            held.addProperty("ucId", props.has("car") ? props.get("car").getAsLong() : 0);
            held.add("CarList", list);
            answer.add("cars", held);
        } else if (tag.equals("10005037")) {
            tickets.entrySet().forEach(t -> answer.add(t.getKey(), t.getValue()));
        } else if (tag.equals("10005052")) {
            JsonArray list = new JsonArray();
            for (JsonElement l : luckIds) {
                JsonObject luck = l.getAsJsonObject().deepCopy();
                long end = began + luck.remove("days").getAsLong() * DAY;
                luck.addProperty("leftTime", end - System.currentTimeMillis());
                luck.addProperty("endTime", end);
                luck.addProperty("isEnable", luck.get("id").equals(props.get("luckId")) ? 2 : 1);
                if (luck.get("isEnable").getAsInt() == 2) {
                    answer.add("validId", luck);
                }
                list.add(luck);
            }
            answer.add("idList", list);
        } else if (tag.equals("10005057")) {
            profile.addProperty("isMys", profile.has("isMys") && profile.get("isMys").getAsInt() == 1 ? 0 : 1);
        } else if (tag.equals("10005033") && (prop != null || id.equals("-1"))) {
            props.addProperty("car", prop == null ? 0 : prop.get("ucId").getAsLong());
        } else if (tag.equals("10005046") && prop != null) {
            props.add("luckId", prop.get("id"));
        } else if (tag.equals("10005064") && prop != null) {
            props.remove("luckId");
        } else if (tag.equals("10005041") && prop != null) {
            int months = params.get("kind").getAsInt();
            boolean money = params.get("page").getAsInt() == 1;
            long cost = (money ? prop.get("reletPrice") : prop.get("reletTicket")).getAsLong() * months;
            if (money ? !book(user, cost) : !tickets.has("luckyTicketCount") || tickets.get("luckyTicketCount").getAsLong() < cost) {
                return "{\"TagCode\":\"5120101\"}";
            }
            if (!money) {
                tickets.addProperty("luckyTicketCount", tickets.get("luckyTicketCount").getAsLong() - cost);
            }
            prop.addProperty("days", prop.get("days").getAsLong() + 30L * months);
            answer.addProperty("endTime", began + prop.get("days").getAsLong() * DAY);
            answer.addProperty("showMoney", balance(user));
        } else if (tag.equals("10005065") && prop != null) {
            prop.addProperty("bright", prop.has("bright") && prop.get("bright").getAsInt() == 1 ? 0 : 1);
            JsonArray worn = new JsonArray(), notWorn = new JsonArray();
            for (JsonElement m : profile.getAsJsonArray("userMedal")) {
                JsonObject medal = m.getAsJsonObject(), out = new JsonObject();
                for (String name : new String[]{"medalId", "medalTitle", "medalType"}) {
                    out.add(name, medal.get(name));
                }
                out.addProperty("endTime", medal.has("leftTime") ? System.currentTimeMillis() + medal.get("leftTime").getAsLong()
                        : medal.get("medalExpireTime").getAsLong()); // a family medal bought in the run has its end
                out.addProperty("medalIcon", medal.has("medalMedalUrl") ? medal.get("medalMedalUrl").toString() : "");
                out.addProperty("lightState", medal.has("bright") ? medal.get("bright").getAsInt() : 0);
                (out.get("lightState").getAsInt() == 1 ? worn : notWorn).add(out);
            }
            answer.add("userId", user.get("userId"));
            answer.add("wearMedalList", worn);
            answer.add("noWearMedalList", notWorn);
        } else {
            return "{\"TagCode\":\"5100104\"}";
        }
        return answer.toString();
    }

    /**
     * A horn (20000002, the room as roomId, the line as name) from the user her token names: its price (a svip's, vipType
     * 100004, the status's nowPrice while her horns used are fewer than its totalCount, else its originalPrice; anyone
     * else's its originalPrice) booked against her balance (20020002 when short), her balance left the answer's money, and
     * the line sent to the room's connections as a horn (50010101: its MsgList, one line with her name, rich level and
     * portrait, the line and the room). Her horn status (10005072): the data file's, with the horns she sent in the run as
     * used.
     */
    synchronized String horn(String tag, JsonObject params) {
        JsonObject user = user(tokenUser(params));
        if (user == null) {
            return "{\"TagCode\":\"30002001\"}";
        }
        JsonObject status = data.getAsJsonObject("answers").getAsJsonObject("10005072").deepCopy(), profile = profile(user);
        String userId = user.get("userId").getAsString();
        status.addProperty("usedCount", status.get("usedCount").getAsInt() + horns.getOrDefault(userId, 0));
        if (tag.equals("10005072")) {
            return status.toString();
        }
        boolean svip = profile.has("vipType") && profile.get("vipType").getAsInt() == 100004;
        long price = status.get(svip && status.get("usedCount").getAsInt() < status.get("totalCount").getAsInt() ? "nowPrice" : "originalPrice").getAsLong();
        if (!book(user, price)) {
            return "{\"TagCode\":\"20020002\"}";
        }
        horns.merge(userId, 1, Integer::sum);
        long room = params.get("roomId").getAsLong();
        JsonObject line = new JsonObject(), horn = new JsonObject();
        for (String name : new String[]{"userId", "nickname", "richLevel"}) {
            line.add(name, profile.get(name));
        }
        line.addProperty("portrait", profile.get("portrait_path_128").getAsString());
        line.add("content", params.get("name"));
        line.addProperty("roomId", room);
        JsonObject live = liveRoom(room);
        line.addProperty("roomSource", live == null ? 1 : live.get("roomSource").getAsInt());
        line.addProperty("screenType", live == null ? 1 : live.get("screenType").getAsInt());
        line.addProperty("time", System.currentTimeMillis());
        horn.addProperty("MsgTag", 50010101);
        horn.add("MsgList", new JsonArray());
        horn.getAsJsonArray("MsgList").add(line);
        toRoom(room, horn.toString());
        return "{\"TagCode\":\"00000000\",\"state\":0,\"money\":" + balance(user) + "}";
    }

    /**
     * The quiz's invite codes, the data file's "inviteCodes" (userId -> her code). The user's own (51050417): her code, and
     * whether she has entered one (isAddCode); a code entered (51050418, as text) is taken once for a user (else
     * 5105041804) when it is another user's (else 5105041805).
     */
    synchronized String inviteCode(String tag, JsonObject params) {
        String userId = params.has("userId") ? params.get("userId").getAsString() : "";
        JsonObject codes = data.getAsJsonObject("inviteCodes");
        JsonObject answer = new JsonObject();
        answer.addProperty("TagCode", "00000000");
        if (tag.equals("51050417")) {
            if (codes.has(userId)) {
                answer.add("inviteCode", codes.get(userId));
            }
            answer.addProperty("isAddCode", invitesEntered.containsKey(userId) ? 1 : 0);
        } else if (invitesEntered.containsKey(userId)) {
            answer.addProperty("TagCode", "5105041804");
        } else if (codes.entrySet().stream().anyMatch(c -> !c.getKey().equals(userId) && c.getValue().equals(params.get("text")))) {
            invitesEntered.put(userId, params.get("text").getAsString());
        } else {
            answer.addProperty("TagCode", "5105041805");
        }
        return answer.toString();
    }

    /**
     * The quiz's notice (51050413) when the data file holds a quiz ("quiz": its start, startsIn ms after the run's first
     * notice, and its live and node addresses): the data file's answer, its time the stand-in's and its next session the
     * quiz's start; once that has come, live (activityState 1) with the quiz's addresses.
     */
    synchronized String quizNotice() {
        JsonObject answer = data.getAsJsonObject("answers").getAsJsonObject("51050413").deepCopy();
        JsonObject quiz = data.getAsJsonObject("quiz");
        long now = System.currentTimeMillis();
        quizAnnounced = quizAnnounced > 0 ? quizAnnounced : now;
        long start = quizAnnounced + quiz.get("startsIn").getAsLong();
        answer.addProperty("systemTime", now);
        answer.addProperty("nextTime", start);
        if (now >= start) {
            answer.addProperty("activityState", 1);
            answer.add("liveAddress", quiz.get("liveAddress"));
            answer.add("nodeAddress", quiz.get("nodeAddress"));
        }
        return answer.toString();
    }

    /**
     * An actor's wishes (51050503, the actor as actorId): the data file's answer until she changes them in the run. A wish
     * added (51050502 from the signed-in actor, type 1: a good of the selectable goods, 51050501, by its wishGoodsId) joins
     * them with a new userWishGoodsId, which the answer gives (5105050206 when she has it, 5105050204 when she has her
     * maxWishGoodsCount, 5105050202 for an unknown good); one removed (type 2) leaves them. One of them (51050504, the actor as
     * actorId) is the wish of the asked good (wishGoodsId), 5105050202 where she has none.
     */
    synchronized String wishes(String tag, JsonObject params) {
        String by = tag.equals("51050502") ? "userId" : "actorId", actor = params.has(by) ? params.get(by).getAsString() : "";
        JsonObject asked = params.deepCopy(); // her first list: as asked with her as actorId
        asked.addProperty("actorId", actor);
        JsonObject mine = wishes.containsKey(actor) ? wishes.get(actor)
                : JsonParser.parseString(respond(data.getAsJsonObject("answers").get("51050503"), asked)).getAsJsonObject();
        if (tag.equals("51050503")) {
            return mine.toString();
        }
        JsonArray list = mine.getAsJsonArray("cwishGoodsList");
        JsonElement had = null, good = null;
        for (JsonElement w : list) {
            had = w.getAsJsonObject().get("wishGoodsId").getAsLong() == params.get("wishGoodsId").getAsLong() ? w : had;
        }
        for (JsonElement w : data.getAsJsonObject("answers").getAsJsonObject("51050501").getAsJsonArray("cwishGoodsList")) {
            good = w.getAsJsonObject().get("wishGoodsId").getAsLong() == params.get("wishGoodsId").getAsLong() ? w : good;
        }
        JsonObject answer = JsonParser.parseString("{\"TagCode\":\"00000000\"}").getAsJsonObject();
        if (tag.equals("51050504") && had == null) {
            return "{\"TagCode\":\"5105050202\"}";
        } else if (tag.equals("51050504")) {
            had.getAsJsonObject().entrySet().forEach(e -> answer.add(e.getKey(), e.getValue()));
            return answer.toString();
        }
        if (params.get("type").getAsInt() == 2) {
            list.remove(had);
        } else if (had != null || list.size() >= mine.get("maxWishGoodsCount").getAsInt() || good == null) {
            return "{\"TagCode\":\"" + (had != null ? 5105050206L : good == null ? 5105050202L : 5105050204L) + "\"}";
        } else {
            JsonObject wish = good.getAsJsonObject().deepCopy();
            wish.addProperty("userWishGoodsId", next.incrementAndGet());
            list.add(wish);
            answer.add("userWishGoodsId", wish.get("userWishGoodsId"));
        }
        wishes.put(actor, mine);
        return answer.toString();
    }

    /**
     * An actor's realized wishes (51050507, by userId; its tab as state: 0 all, else the orders of that state): the data
     * file's orders, each one exchanged in the run waiting to be sent (state 2) with the address it goes to (addrInfo). A
     * wish exchanged (51050508: one of her orders to exchange, state 1, as wishOrderId, and her saved address, 51010102,
     * as addressId) is kept with that address; any other order or address gets 5100104.
     */
    synchronized String wishOrders(String tag, JsonObject params) {
        JsonObject answer = JsonParser.parseString(respond(data.getAsJsonObject("answers").get("51050507"), params)).getAsJsonObject();
        JsonObject user = params.has("userId") ? user(params.get("userId").getAsString()) : null;
        JsonObject profile = user == null ? new JsonObject() : user.getAsJsonObject("profile");
        int state = params.has("state") ? params.get("state").getAsInt() : 0;
        JsonArray shown = new JsonArray();
        for (JsonElement o : answer.has("wishOrders") ? answer.getAsJsonArray("wishOrders") : new JsonArray()) {
            JsonObject order = o.getAsJsonObject();
            String id = order.get("wishOrderId").getAsString();
            if (tag.equals("51050508") && id.equals(params.get("wishOrderId").getAsString()) && !exchanged.containsKey(id)
                    && order.get("state").getAsInt() == 1 && params.get("addressId").equals(profile.get("addressId"))) {
                exchanged.put(id, addressOf(profile));
                return "{\"TagCode\":\"00000000\"}";
            }
            if (exchanged.containsKey(id)) {
                order.addProperty("state", 2);
                order.add("addrInfo", exchanged.get(id));
            }
            if (state == 0 || order.get("state").getAsInt() == state) {
                shown.add(order);
            }
        }
        if (tag.equals("51050508")) {
            return "{\"TagCode\":\"5100104\"}";
        }
        answer.add("wishOrders", shown);
        answer.addProperty("count", shown.size());
        return answer.toString();
    }

    /**
     * The actors' skills. A skill deleted (20010022 with its serverId as roomId) is gone from the one-to-one list (51060104)
     * and from its page (51060102, the actor's as actorId: 5106010203, which the app reads as no such skill). 20010022 also
     * asks for a room's info and a user's medals with the room's or user's id as roomId: a roomId that is a skill's
     * serverId in the one-to-one list and no user's is a skill's delete; any other gets its answer (null here).
     */
    synchronized String skills(String tag, JsonObject params) {
        JsonObject answer = JsonParser.parseString(respond(data.getAsJsonObject("answers").get(tag.equals("20010022") ? "51060104" : tag), params)).getAsJsonObject();
        if (tag.equals("51060102")) {
            return answer.has("serverId") && skillsDeleted.contains(answer.get("serverId").getAsString()) ? "{\"TagCode\":\"5106010203\"}" : answer.toString();
        }
        String asked = params.has("roomId") ? params.get("roomId").getAsString() : "";
        JsonArray servers = new JsonArray();
        boolean named = false;
        for (JsonElement server : answer.getAsJsonArray("servers")) {
            String id = server.getAsJsonObject().get("serverId").getAsString();
            named = named || id.equals(asked);
            if (!skillsDeleted.contains(id)) {
                servers.add(server);
            }
        }
        if (tag.equals("20010022")) {
            return named && user(asked) == null && skillsDeleted.add(asked) ? "{\"TagCode\":\"00000000\"}" : null;
        }
        answer.add("servers", servers);
        answer.addProperty("count", servers.size());
        return answer.toString();
    }

    /**
     * The shop's orders, the data file's "orders" (each as its detail gives it), as the run changes them. A new order
     * (51060513, roomId the distributor, productId, sortType the count, timestamp the address) is the user's, to pay, with a
     * new number: the product (51060512's) and its kind (orderType), the count, her address when it is that one. An order (51060503,
     * its number as orderId) is its buyer's and its seller's to see (else 5106050303, no such order); their lists (51060504:
     * status 1 the user's purchases, 2 her shop's orders; type 0 all, 1 to pay, 2 to ship, 3 to receive, 4 refunds, states
     * 5 and 6) the newest first, pageSize of them from pageIndex, with their count. The buyer's: an order to pay (state 1)
     * takes her address (51060506, key the order, id her address's: 5106050604 not hers, 5106050605 not to pay); one to
     * ship is cancelled for a refund (51060507, name the order, id the amount, refundReason: state 5 with its refundInfo;
     * 5106050704 not hers, 5106050705 not to ship); a shipped one is received (51060509, key the order: state 4; 5106050903
     * not hers, 5106050904 not shipped). The seller's: one to ship is shipped (51060505, name the order, phone the tracking
     * number, code the courier: state 3 with its expressInfo; 5106050505 not hers, 5106050506 not to ship, 5106050503 a
     * number another order has).
     */
    synchronized String orders(String tag, JsonObject params) {
        String user = params.has("userId") ? params.get("userId").getAsString() : "";
        if (tag.equals("51060504")) {
            String side = params.get("status").getAsInt() == 2 ? "sellerId" : "buyerId";
            int type = params.get("type").getAsInt();
            List<JsonObject> mine = new java.util.ArrayList<>();
            for (JsonElement o : data.getAsJsonArray("orders")) {
                int state = o.getAsJsonObject().get("orderState").getAsInt();
                if (o.getAsJsonObject().get(side).getAsString().equals(user) && (type == 0 || type == state && type < 4 || type == 4 && state >= 5 && state <= 6)) {
                    mine.add(o.getAsJsonObject());
                }
            }
            mine.sort((a, b) -> Long.compare(b.get("addTime").getAsLong(), a.get("addTime").getAsLong()));
            JsonArray listed = new JsonArray();
            mine.stream().skip(Math.max(params.get("pageIndex").getAsInt(), 0)).limit(params.get("pageSize").getAsInt()).forEach(listed::add);
            return "{\"TagCode\":\"00000000\",\"count\":" + mine.size() + ",\"orders\":" + listed + "}";
        }
        if (tag.equals("51060513")) {
            JsonObject product = JsonParser.parseString(respond(data.getAsJsonObject("answers").get("51060512"), params)).getAsJsonObject();
            JsonObject order = new JsonObject(), bought = new JsonObject(), buyer = user(user).getAsJsonObject("profile");
            order.addProperty("orderNo", "D" + next.incrementAndGet());
            order.addProperty("orderState", 1);
            order.add("orderType", product.get("orderType"));
            order.addProperty("nickname", profile(user(product.get("actorId").getAsString())).get("nickname").getAsString() + "'s shop");
            order.add("sellerId", product.get("actorId"));
            order.add("distributorId", params.get("roomId"));
            order.addProperty("buyerId", Long.parseLong(user));
            order.addProperty("orderMoney", product.get("productPrice").getAsLong() * params.get("sortType").getAsLong());
            order.add("expressMoney", product.get("expressPrice"));
            order.addProperty("addTime", System.currentTimeMillis());
            if (params.get("timestamp").equals(buyer.get("addressId"))) {
                order.add("addrInfo", addressOf(buyer));
            }
            for (String field : new String[]{"productId", "productName", "productPrice", "productSpec"}) {
                bought.add(field, product.get(field));
            }
            bought.add("productCount", params.get("sortType"));
            bought.add("productUrl", product.getAsJsonArray("productBannerUrls").get(0).getAsJsonObject().get("productUrl"));
            order.add("products", new JsonArray());
            order.getAsJsonArray("products").add(bought);
            data.getAsJsonArray("orders").add(order);
            return "{\"TagCode\":\"00000000\",\"orderNo\":\"" + order.get("orderNo").getAsString() + "\"}";
        }
        String number = params.has("orderId") ? params.get("orderId").getAsString() : params.has("key") ? params.get("key").getAsString()
                : params.has("name") ? params.get("name").getAsString() : "";
        JsonObject order = null;
        for (JsonElement o : data.getAsJsonArray("orders")) {
            order = o.getAsJsonObject().get("orderNo").getAsString().equals(number) ? o.getAsJsonObject() : order;
        }
        boolean buyer = order != null && order.get("buyerId").getAsString().equals(user);
        boolean seller = order != null && order.get("sellerId").getAsString().equals(user);
        int state = order == null ? 0 : order.get("orderState").getAsInt();
        JsonObject profile = buyer ? user(user).getAsJsonObject("profile") : null;
        String refused = null;
        if (tag.equals("51060503")) {
            refused = buyer || seller ? null : "5106050303";
        } else if (tag.equals("51060506")) {
            refused = profile == null || !params.get("id").equals(profile.get("addressId")) ? "5106050604" : state != 1 ? "5106050605" : null;
        } else if (tag.equals("51060507")) {
            refused = !buyer ? "5106050704" : state != 2 ? "5106050705" : null;
        } else if (tag.equals("51060509")) {
            refused = !buyer ? "5106050903" : state != 3 ? "5106050904" : null;
        } else {
            for (JsonElement o : data.getAsJsonArray("orders")) {
                JsonObject express = o.getAsJsonObject().getAsJsonObject("expressInfo");
                refused = express != null && express.get("waybillNumber").equals(params.get("phone")) ? "5106050503" : refused;
            }
            refused = !seller ? "5106050505" : state != 2 ? "5106050506" : refused;
        }
        if (refused != null) {
            return "{\"TagCode\":\"" + refused + "\"}";
        }
        if (tag.equals("51060506")) {
            order.add("addrInfo", addressOf(profile));
        } else if (tag.equals("51060507")) {
            JsonObject refund = new JsonObject();
            refund.add("refundPrice", params.get("id"));
            refund.add("refundDesc", params.get("refundReason"));
            order.add("refundInfo", refund);
            order.addProperty("orderState", 5);
        } else if (tag.equals("51060505")) {
            JsonObject express = new JsonObject();
            express.add("courierCompany", params.get("code"));
            express.add("waybillNumber", params.get("phone"));
            order.add("expressInfo", express);
            order.addProperty("orderState", 3);
        } else if (tag.equals("51060509")) {
            order.addProperty("orderState", 4);
        }
        JsonObject answer = tag.equals("51060503") ? order.deepCopy() : new JsonObject();
        answer.addProperty("TagCode", "00000000");
        return answer.toString();
    }

    /** The address a profile holds, as an order holds it (addrInfo). */
    private static JsonObject addressOf(JsonObject profile) {
        JsonObject address = new JsonObject();
        for (String field : new String[]{"addressId", "consigneeName", "consigneeMobile", "detailAddress"}) {
            address.add(field, profile.get(field));
        }
        return address;
    }

    /**
     * A user's pinned chats: a chat pinned (55010005) or unpinned (55010004), its peer as topUserId, is kept for her
     * (userId); her sessions (55010003) give the chats she pinned as sessionList and those she unpinned as
     * generalSessionList.
     */
    synchronized String pins(String tag, JsonObject params) {
        Map<String, Boolean> hers = pins.computeIfAbsent(params.has("userId") ? params.get("userId").getAsString() : "", u -> new java.util.LinkedHashMap<>());
        if (!tag.equals("55010003")) {
            hers.put(params.get("topUserId").getAsString(), tag.equals("55010005"));
            return "{\"TagCode\":\"00000000\"}";
        }
        JsonArray pinned = new JsonArray(), general = new JsonArray();
        hers.forEach((peer, top) -> (top ? pinned : general).add(Long.parseLong(peer)));
        return "{\"TagCode\":\"00000000\",\"sessionList\":" + pinned + ",\"generalSessionList\":" + general + "}";
    }

    /** The rooms a user manages (10003012): the data file's, but those she gave up managing in the run (untagged targetId). */
    synchronized String managed(JsonObject params) {
        JsonObject answer = JsonParser.parseString(respond(data.getAsJsonObject("answers").get("10003012"), params)).getAsJsonObject();
        Set<String> given = unmanaged.getOrDefault(params.has("userId") ? params.get("userId").getAsString() : "", new java.util.HashSet<>());
        JsonArray rooms = new JsonArray();
        for (JsonElement r : answer.getAsJsonArray("roomList")) {
            if (!given.contains(r.getAsJsonObject().get("roomId").getAsString())) {
                rooms.add(r);
            }
        }
        answer.add("roomList", rooms);
        answer.addProperty("roomTotal", rooms.size());
        return answer.toString();
    }

    /**
     * A user's family, "my family" (10008006): the data file's answer for her until the run changes it. A join (51060107,
     * the family as leaderAppId) is her application to it (memberRole 1, with its time), which reaches the family's
     * leader (its detail's familyLeader) over the IM as the family message, from her: the custom message familyAudit,
     * the family's id and a line naming her (content), her portrait and gender; a quit (10008007, the family as leaderAppId)
     * takes her out (familyId 0, memberRole 0). A family medal bought (10008021, the family as leaderAppId, the period in
     * months as payType): the period's price in the family's detail (10008002's medalPrice; 5100104 for another period)
     * booked against her balance (5120101 when it falls short), and her family medal (medalType 1 of her profile's
     * userMedal, which the user info, 10005001, gives) extended by the period, a month of 30 days, on from its end while
     * it lasts (10008021 past five years from now), the answer showing what is left. An unknown user or family: 30002001.
     */
    synchronized String family(String tag, JsonObject params) {
        String userId = params.has("userId") ? params.get("userId").getAsString() : "";
        if (tag.equals("10008006")) {
            return families.containsKey(userId) ? families.get(userId).toString()
                    : respond(data.getAsJsonObject("answers").get("10008006"), params);
        }
        JsonObject asked = new JsonObject();
        asked.add("code", params.get("leaderAppId"));
        JsonObject user = user(userId), detail = JsonParser.parseString(params.has("leaderAppId")
                ? respond(data.getAsJsonObject("answers").get("10008002"), asked) : "{}").getAsJsonObject();
        if (user == null || !detail.has("familyId")) {
            return "{\"TagCode\":\"30002001\"}";
        }
        JsonObject mine = JsonParser.parseString("{\"TagCode\":\"00000000\",\"familyId\":0,\"memberRole\":0}").getAsJsonObject();
        if (tag.equals("51060107")) {
            mine.add("familyId", detail.get("familyId"));
            mine.add("familyName", detail.get("familyName"));
            mine.addProperty("memberRole", 1);
            mine.addProperty("applyTime", System.currentTimeMillis());
            JsonObject profile = profile(user), audit = new JsonObject(), item = new JsonObject();
            audit.addProperty("pushMsgType", "familyAudit");
            audit.add("familyId", detail.get("familyId"));
            audit.addProperty("content", profile.get("nickname").getAsString() + " applies to join " + detail.get("familyName").getAsString());
            audit.addProperty("portrait", fill(portrait(profile)));
            audit.add("gender", profile.get("gender"));
            item.add("peer", detail.getAsJsonObject("familyLeader").get("userId"));
            try {
                item.addProperty("custom", java.net.URLEncoder.encode(audit.toString(), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            imSent(userId, item);
        }
        if (!tag.equals("10008021")) {
            families.put(userId, mine);
            return "{\"TagCode\":\"00000000\"}";
        }
        JsonObject medalInfo = detail.getAsJsonObject("medalInfo"), price = null;
        for (JsonElement p : medalInfo.getAsJsonArray("medalPrice")) {
            price = p.getAsJsonObject().get("period").equals(params.get("payType")) ? p.getAsJsonObject() : price;
        }
        if (price == null) {
            return "{\"TagCode\":\"5100104\"}";
        }
        JsonObject profile = user.getAsJsonObject("profile"), medal = new JsonObject();
        JsonArray medals = profile.has("userMedal") ? profile.getAsJsonArray("userMedal") : new JsonArray();
        for (JsonElement m : medals) {
            medal = m.getAsJsonObject().get("medalType").getAsInt() == 1 ? m.getAsJsonObject() : medal;
        }
        long now = System.currentTimeMillis();
        long end = Math.max(now, medal.has("medalExpireTime") ? medal.get("medalExpireTime").getAsLong() : 0)
                + price.get("period").getAsLong() * 30 * DAY;
        if (end > now + 5 * 12 * 30 * DAY) {
            return "{\"TagCode\":\"10008021\"}";
        }
        if (!book(user, price.get("price").getAsLong())) {
            return "{\"TagCode\":\"5120101\"}";
        }
        if (medal.size() == 0) {
            medals.add(medal);
        }
        medal.add("medalId", medalInfo.get("medalId"));
        medal.add("medalTitle", medalInfo.get("medalTitle"));
        medal.addProperty("medalType", 1);
        medal.addProperty("medalExpireTime", end);
        profile.add("userMedal", medals);
        return "{\"TagCode\":\"00000000\",\"showMoney\":" + balance(user) + "}";
    }

    /**
     * A family's applicants (51040101: familyId, pageIndex from 1, countPerPage): the users whose application to it
     * (51060107) waits, in the order they applied, as ActorListParser reads them (the manager page shows nickName, her
     * portrait is portrait_path_original, the application's time applyTime), and count, all of them. A confirm or refusal
     * (51040102: familyId, the applicant as actorId, type 1 or 2) makes her a member (memberRole 3, familyMedal 0) or
     * refused (memberRole 2), which "my family" (10008006) then answers; one not applying to it: 5104010207 when she is
     * its member, else 5104010204 (the codes ErrorMessages reads as confirmed and refused).
     */
    synchronized String applicants(String tag, JsonObject params) {
        String family = params.has("familyId") ? params.get("familyId").getAsString() : "";
        if (tag.equals("51040102")) {
            JsonObject hers = families.get(params.has("actorId") ? params.get("actorId").getAsString() : "");
            int role = hers != null && hers.get("familyId").getAsString().equals(family) ? hers.get("memberRole").getAsInt() : 0;
            if (role != 1) {
                return "{\"TagCode\":\"" + (role == 3 ? 5104010207L : 5104010204L) + "\"}";
            }
            hers.addProperty("memberRole", params.get("type").getAsInt() == 1 ? 3 : 2);
            hers.addProperty("familyMedal", "0");
            return "{\"TagCode\":\"00000000\"}";
        }
        JsonArray list = new JsonArray();
        families.entrySet().stream().filter(f -> f.getValue().get("familyId").getAsString().equals(family)
                && f.getValue().get("memberRole").getAsInt() == 1)
                .sorted(java.util.Comparator.comparingLong(f -> f.getValue().get("applyTime").getAsLong())).forEach(f -> {
                    JsonObject profile = profile(user(f.getKey())), row = new JsonObject();
                    for (String name : new String[]{"userId", "gender", "actorLevel", "richLevel", "fansCount"}) {
                        if (profile.has(name)) {
                            row.add(name, profile.get(name));
                        }
                    }
                    row.add("nickName", profile.get("nickname"));
                    row.add("realName", profile.get("nickname"));
                    row.addProperty("portrait_path_original", portrait(profile));
                    row.add("applyTime", f.getValue().get("applyTime"));
                    list.add(row);
                });
        JsonObject answer = JsonParser.parseString("{\"TagCode\":\"00000000\",\"$page\":{\"list\":\"actorList\","
                + "\"start\":\"pageIndex\",\"count\":\"countPerPage\",\"pages\":true}}").getAsJsonObject();
        answer.add("actorList", list);
        answer.addProperty("count", list.size());
        return page(answer, params).toString();
    }

    /**
     * A user's gold tasks: the task list (51050211, the data file's, those she took in the run status 2) and her gold
     * (51050101's goldCoin: the data file's, and the getGoldCoin of each task she took), which name no user: the signed-in
     * user's. A task's reward (51010303, its taskId, by userId): a task of her list to take (status 1) is taken, answered
     * with her list and gold then; one she took gets 5101030304, any other 5101030303 (not finished).
     */
    synchronized String goldTasks(String tag, JsonObject params) {
        String userId = !tag.equals("51010303") ? signedIn : params.has("userId") ? params.get("userId").getAsString() : "";
        Set<String> took = tasksTaken.computeIfAbsent(userId, u -> new java.util.HashSet<>());
        JsonObject list = data.getAsJsonObject("answers").getAsJsonObject("51050211").deepCopy();
        JsonObject gold = data.getAsJsonObject("answers").getAsJsonObject("51050101").deepCopy();
        String taskId = params.has("taskId") ? params.get("taskId").getAsString() : "";
        long coins = gold.get("goldCoin").getAsLong();
        JsonObject asked = null;
        for (JsonElement t : list.getAsJsonArray("userTaskList")) {
            JsonObject task = t.getAsJsonObject();
            if (took.contains(task.get("taskId").getAsString())) {
                task.addProperty("status", 2);
                coins += task.get("getGoldCoin").getAsLong();
            }
            asked = task.get("taskId").getAsString().equals(taskId) ? task : asked;
        }
        if (tag.equals("51010303")) {
            int status = asked == null ? 0 : asked.get("status").getAsInt();
            if (status != 1) {
                return "{\"TagCode\":\"" + (status == 2 ? 5101030304L : 5101030303L) + "\"}";
            }
            took.add(taskId);
            asked.addProperty("status", 2);
            coins += asked.get("getGoldCoin").getAsLong();
            list.addProperty("goldCoin", coins);
        }
        gold.addProperty("goldCoin", coins);
        return (tag.equals("51050101") ? gold : list).toString();
    }

    /**
     * A room's rank (10003013, the room as userId, type the period, all of it the run's): those who gave in the room in the
     * run (10010208, booked), each with what she gave (contribution), the most first.
     */
    synchronized String roomRank(JsonObject params) {
        JsonObject answer = JsonParser.parseString("{\"TagCode\":\"00000000\",\"pathPrefix\":\"${server}/img/\"}").getAsJsonObject();
        JsonArray list = new JsonArray();
        given.getOrDefault(params.get("userId").getAsLong(), new java.util.HashMap<>()).entrySet().stream()
                .sorted(Map.Entry.<String, Long>comparingByValue().reversed()).forEach(g -> {
                    JsonObject profile = profile(user(g.getKey())), row = new JsonObject();
                    for (String name : new String[]{"userId", "nickname", "gender", "richLevel", "portrait_path_128"}) {
                        row.add(name, profile.get(name));
                    }
                    row.addProperty("contribution", g.getValue());
                    list.add(row);
                });
        answer.add("roomList", list);
        return answer.toString();
    }

    /**
     * The one-to-one tab's actors (50001105): the users with a call's price a minute (videoPrice), those in idList (shown
     * already) left out, as many as type asks, each with her name, levels, portrait, price and stream.
     */
    String callActors(JsonObject params) {
        JsonObject answer = JsonParser.parseString("{\"TagCode\":\"00000000\",\"pathPrefix\":\"${server}/img/\"}").getAsJsonObject();
        JsonArray rooms = new JsonArray();
        for (JsonElement u : data.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject(), profile = profile(user), room = new JsonObject();
            if (user.has("videoPrice") && rooms.size() < params.get("type").getAsInt()
                    && !params.getAsJsonArray("idList").contains(new com.google.gson.JsonPrimitive(user.get("userId").getAsString()))) {
                for (String name : new String[]{"userId", "nickname", "gender", "actorLevel", "richLevel"}) {
                    room.add(name, profile.get(name));
                }
                room.add("portrait_path_original", profile.get("portrait_path_128"));
                room.add("price", user.get("videoPrice"));
                room.addProperty("liveStream", "${server}/file/call" + user.get("userId").getAsString() + ".flv");
                rooms.add(room);
            }
        }
        answer.add("rooms", rooms);
        return answer.toString();
    }

    /** The data file's gift of that id, or null. */
    private JsonObject gift(String giftId) {
        for (JsonElement g : data.getAsJsonArray("gifts")) {
            if (g.getAsJsonObject().get("giftId").getAsString().equals(giftId)) {
                return g.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Books the cost against the user's balance, her profile's money, which her later answers give (the login's, the
     * money sync's, 10005030); false, booking nothing, when the balance falls short of it.
     */
    private boolean book(JsonObject user, long cost) {
        long left = balance(user) - cost;
        if (left >= 0) {
            user.getAsJsonObject("profile").addProperty("money", left);
        }
        return left >= 0;
    }

    /** The user's balance: her profile's money. */
    private long balance(JsonObject user) {
        return user.getAsJsonObject("profile").get("money").getAsLong();
    }

    /**
     * The answer to a request with a FuncTag: what a user writes is kept (see {@link #keep}); else the data file's answer,
     * paged, where "${suffix}" is the request's suffix (an upload's key ends as its file does).
     */
    synchronized String answer(String tag, JsonObject params) {
        if (tag.equals("80010808")) {
            return imGift(params);
        }
        if (tag.equals("40000002")) {
            return uidLogin(params);
        }
        if (tag.equals("20031002")) {
            return guard(params);
        }
        if (tag.equals("20031003") || tag.equals("51010501")) {
            return guards(tag, params);
        }
        if (tag.equals("51060203")) {
            return dollMachine(params);
        }
        if (tag.matches("100050(19|33|37|41|46|52|57|64|65)")) {
            return props(tag, params);
        }
        if (tag.equals("20000002") || tag.equals("10005072")) {
            return horn(tag, params);
        }
        if (tag.equals("51060211") || tag.equals("51060214")) {
            return dollGame(tag, params);
        }
        if (tag.compareTo("51060205") >= 0 && tag.compareTo("51060209") <= 0) {
            return myDolls(tag, params);
        }
        if (tag.equals("86000054") || tag.equals("86000053")) {
            return openBox(tag, params);
        }
        if (tag.equals("51050413") && data.has("quiz")) {
            return quizNotice();
        }
        if (tag.equals("51050417") || tag.equals("51050418")) {
            return inviteCode(tag, params);
        }
        if (tag.equals("51050502") || tag.equals("51050503") || tag.equals("51050504")) {
            return wishes(tag, params);
        }
        if (tag.equals("51050507") || tag.equals("51050508")) {
            return wishOrders(tag, params);
        }
        String skill = tag.equals("20010022") || tag.equals("51060102") || tag.equals("51060104") ? skills(tag, params) : null;
        if (skill != null) {
            return skill;
        }
        if (tag.equals("55010003") || tag.equals("55010004") || tag.equals("55010005")) {
            return pins(tag, params);
        }
        if (tag.equals("10003012")) {
            return managed(params);
        }
        if (tag.equals("51010603") || tag.equals("51010604") || tag.equals("51010605")) {
            return bankCard(tag, params);
        }
        if (tag.equals("51010606") || tag.equals("51010607") || tag.equals("51010608")) {
            return withdrawal(tag, params);
        }
        if (tag.matches("5106050[3-7]|51060509|51060513")) {
            return orders(tag, params);
        }
        if (tag.equals("10008006") || tag.equals("51060107") || tag.equals("10008007") || tag.equals("10008021")) {
            return family(tag, params);
        }
        if (tag.equals("51040101") || tag.equals("51040102")) {
            return applicants(tag, params);
        }
        if (tag.equals("51010303") || tag.equals("51050211") || tag.equals("51050101")) {
            return goldTasks(tag, params);
        }
        if (tag.equals("60001002")) { // a room's stream: a live room's, at the stand-in's address that names the room
            long room = params.has("roomId") ? params.get("roomId").getAsLong() : -1;
            return liveRoom(room) == null ? "{\"TagCode\":\"00000000\"}"
                    : "{\"TagCode\":\"00000000\",\"liveStream\":\"${server}/live/" + room + ".flv\"}";
        }
        if (tag.equals("10003013")) {
            return roomRank(params);
        }
        if (tag.equals("50001105")) {
            return callActors(params);
        }
        if (tag.equals("10002033")) {
            return viewed(params);
        }
        if (tag.equals("51100109")) {
            return topicWorks(params);
        }
        if (tag.equals("51100107")) { // a topic of her own (topicString): only a user of the data file's "topicUsers" may add it
            String user = params.has("userId") ? params.get("userId").getAsString() : "";
            boolean may = false;
            for (JsonElement u : data.getAsJsonArray("topicUsers")) {
                may = may || u.getAsString().equals(user);
            }
            return "{\"TagCode\":\"00000000\",\"isWhiteUser\":" + may + "}";
        }
        if (tag.equals("51090302")) { // the user's account at a third app (thirdAppId; 1, the lottery): her userId and the app's token for her, for her own login token
            JsonObject user = user(params.has("userId") ? params.get("userId").getAsString() : "");
            String id = user == null ? "" : user.get("userId").getAsString();
            if (user == null || !params.has("token") || !params.get("token").getAsString().equals("token-" + id)) {
                return "{\"TagCode\":\"30001005\"}";
            }
            return "{\"TagCode\":\"00000000\",\"userId\":\"" + id + "\",\"token\":\"app" + params.get("thirdAppId").getAsString() + "-" + id + "\"}";
        }
        if (tag.equals("20006005")) {
            return writeComment(params);
        }
        if (tag.equals("20006007")) {
            return comments(params);
        }
        if ((tag.equals("20006026") || tag.equals("20006027")) && params.has("anchorId") && params.has("userId")) { // a feed (newsId) liked or not
            JsonObject was = feedIn(data.getAsJsonObject("answers"), params.get("anchorId").getAsString()); // the data's own isPraise
            was = was == null ? new JsonObject() : was;
            likes.computeIfAbsent(params.get("anchorId").getAsString(), f -> new java.util.HashMap<>()).put(params.get("userId").getAsString(),
                    (tag.equals("20006026") ? 1 : 0) - (was.has("isPraise") ? was.get("isPraise").getAsInt() : 0));
        }
        if (tag.equals("20006002") && params.has("profile")) {
            return publish(params);
        }
        if (tag.equals("20006003") && params.has("userId")) { // her dynamic deleted: its newsId as the request's own userId
            feedsDeleted.add(params.get("userId").getAsString());
        }
        JsonObject comment = tag.equals("20006006") || tag.equals("20006019") ? commentIn(params.get("targetId"))
                : tag.equals("20006028") ? commentIn(params.get("userId")) : null; // 20006028 is also FollowRequest's, a userId: a comment's id alone is an unlike
        if (comment != null && tag.equals("20006006")) { // a comment deleted, its commentId as targetId
            commentsDeleted.put(comment.get("commentId").getAsString(), comment.get("newsId").getAsString());
        } else if (comment != null) { // a comment liked (its commentId as targetId) or no more (as userId), by the user her token names
            commentLikes.computeIfAbsent(comment.get("commentId").getAsString(), c -> new java.util.HashMap<>()).put(tokenUser(params),
                    (tag.equals("20006019") ? 1 : 0) - (comment.has("isPraise") ? comment.get("isPraise").getAsInt() : 0));
        }
        if (tag.equals("20006012") && params.has("timestamp") && feedsDeleted.contains(params.get("timestamp").getAsString())) {
            return "{\"TagCode\":\"6030103\"}"; // the news is no more
        }
        String feed = tag.equals("20006012") && params.has("timestamp") ? feed(params.get("timestamp"), params) : null;
        if (feed != null) {
            return feed;
        }
        String kept = keep(tag, params);
        if (kept != null) {
            return kept;
        }
        JsonElement found = data.getAsJsonObject("answers").get(tag);
        JsonObject asker = tag.equals("20010013") && params.has("userId") ? user(params.get("userId").getAsString()) : null;
        if (asker != null && asker.has("firstRecharge")) { // her first recharge: its package and status
            JsonObject hers = found.getAsJsonObject().deepCopy();
            asker.getAsJsonObject("firstRecharge").entrySet().forEach(f -> hers.add(f.getKey(), f.getValue()));
            found = hers;
        }
        String suffix = params.has("suffix") ? params.get("suffix").getAsString() : "";
        return found == null ? "{\"TagCode\":\"00000000\"}"
                : respond(found, params).replace("${suffix}", suffix);
    }

    /**
     * A feed's detail (20006012, its newsId as timestamp): the first feed of that newsId (an object with newsId and
     * publishedTime) in the data file's answers or published in the run, with the plain fields of the answer that lists
     * it (its path prefixes, the poster's name where the list leaves it out; a published one's: the answers' prefixes)
     * and the run's likes; null where none has it.
     */
    String feed(JsonElement newsId, JsonObject params) {
        JsonObject run = JsonParser.parseString("{\"pathPrefix\":\"${server}/img/\",\"mediaPathPrefix\":\"${server}/file/\","
                + "\"videoPathPrefix\":\"${server}/file/\",\"newsList\":[]}").getAsJsonObject();
        published.forEach(run.getAsJsonArray("newsList")::add);
        JsonArray variants = single(run);
        data.getAsJsonObject("answers").entrySet().forEach(found -> variants.addAll(found.getValue().isJsonArray() ? found.getValue().getAsJsonArray() : single(found.getValue())));
        for (JsonElement variant : variants) {
            JsonObject feed = variant.isJsonObject() ? feedIn(variant, newsId.getAsString()) : null;
            if (feed != null) {
                JsonObject answer = new JsonObject();
                for (Map.Entry<String, JsonElement> e : variant.getAsJsonObject().entrySet()) {
                    if (e.getValue().isJsonPrimitive()) {
                        answer.add(e.getKey(), e.getValue());
                    }
                }
                feed.deepCopy().entrySet().forEach(e -> answer.add(e.getKey(), e.getValue()));
                answer.addProperty("TagCode", "00000000");
                changed(answer, params);
                return answer.toString();
            }
        }
        return null;
    }

    /**
     * A topic's works (51100109, the topic's name as topicId, as a channel's room list names it, titleName): the feeds
     * of that topic (objects with newsId, publishedTime and topic) in the data file's answers, each once, the newest
     * first, with the run's likes, as TitleTopicBean reads them: the topic's id, and each work's poster, text, likes and
     * cover and media (under videoPathPrefix).
     */
    String topicWorks(JsonObject params) {
        String topic = params.has("topicId") ? params.get("topicId").getAsString() : "";
        Map<String, JsonObject> feeds = new java.util.HashMap<>();
        feedsIn(data.getAsJsonObject("answers"), feeds);
        published.forEach(f -> feeds.put(f.get("newsId").getAsString(), f));
        feeds.values().removeIf(f -> !f.has("topic") || !f.get("topic").getAsString().equals(topic) || feedsDeleted.contains(f.get("newsId").getAsString()));
        JsonObject answer = JsonParser.parseString("{\"TagCode\":\"00000000\",\"videoPathPrefix\":\"${server}/file/\"}").getAsJsonObject();
        answer.addProperty("content", topic);
        JsonArray works = new JsonArray();
        feeds.values().stream().sorted((a, b) -> Long.compare(b.get("publishedTime").getAsLong(), a.get("publishedTime").getAsLong())).forEach(f -> {
            JsonObject feed = f.deepCopy(), work = new JsonObject();
            changed(feed, params);
            JsonObject media = feed.has("mediaSource") ? feed.getAsJsonObject("mediaSource") : new JsonObject();
            JsonObject picture = feed.has("picArray") ? feed.getAsJsonArray("picArray").get(0).getAsJsonObject() : new JsonObject();
            answer.add("topicId", feed.get("topicId"));
            for (String name : new String[]{"userId", "nickname", "newsId", "content"}) {
                work.add(name, feed.get(name));
            }
            work.add("praiseNum", feed.get("newsPraiseCount"));
            work.addProperty("imageUrl", media.has("imageUrl") ? media.get("imageUrl").getAsString()
                    : picture.has("imageUrl_400") ? picture.get("imageUrl_400").getAsString() : "");
            work.addProperty("mediaUrl", media.has("mediaUrl") ? media.get("mediaUrl").getAsString() : "");
            works.add(work);
        });
        answer.add("newsList", works);
        return answer.toString();
    }

    /**
     * A dynamic published (20006002: the FeedInfo as profile, its text as description, its topic as summary, the upload's
     * key as its detail's name and the cover's as its remark) by the user her token names, kept as the data's feeds are: a
     * newsId above every one of the data and the run, her name and picture, the topic's topicId (a new one for a topic that
     * no feed has) and the video as mediaSource, under the answers' media prefix; the answer gives its newsId.
     */
    String publish(JsonObject params) {
        JsonObject profile = params.getAsJsonObject("profile"), user = user(tokenUser(params));
        JsonObject detail = profile.has("detail") ? profile.getAsJsonObject("detail") : new JsonObject();
        if (user == null) {
            return "{\"TagCode\":\"30002001\"}";
        }
        JsonObject feed = new JsonObject(), author = profile(user);
        JsonArray known = new JsonArray();
        known.add(data.getAsJsonObject("answers"));
        published.forEach(known::add);
        feed.addProperty("newsId", most(known, "newsId") + 1);
        for (String name : new String[]{"userId", "nickname", "gender", "actorTag", "actorLevel", "richLevel", "portrait_path_128"}) {
            if (author.has(name)) {
                feed.add(name, author.get(name));
            }
        }
        feed.addProperty("content", profile.has("description") ? profile.get("description").getAsString() : "");
        feed.addProperty("publishedTime", System.currentTimeMillis());
        String topic = profile.has("summary") ? profile.get("summary").getAsString() : "";
        if (!topic.isEmpty()) {
            Map<String, JsonObject> topics = new java.util.HashMap<>();
            objectsIn(known, "topic", "topicId", topics);
            feed.addProperty("topic", topic);
            feed.addProperty("topicId", topics.containsKey(topic) ? topics.get(topic).get("topicId").getAsLong() : most(known, "topicId") + 1);
        }
        feed.addProperty("newsType", profile.has("type") ? profile.get("type").getAsInt() : 1);
        feed.addProperty("newsPraiseCount", 0);
        feed.addProperty("commentCount", 0);
        if (detail.has("name")) { // the video uploaded, and its cover
            JsonObject media = new JsonObject();
            media.addProperty("mediaType", 3);
            media.addProperty("mediaFrom", 1);
            media.add("mediaWidth", detail.get("width"));
            media.add("mediaHeight", detail.get("height"));
            media.add("mediaDur", detail.get("mediaDuration"));
            media.add("imageUrl", detail.get("remark"));
            media.add("mediaUrl", detail.get("name"));
            feed.add("mediaSource", media);
        }
        published.add(feed);
        return "{\"TagCode\":\"00000000\",\"newsId\":" + feed.get("newsId") + "}";
    }

    /**
     * The dynamics published in the run in a feed list of the answer, newest first, each before its author's first
     * feed in the hot lists (20000402, 20006022, a video only) and the attention list (20000403), and at the head of her own feeds
     * (20006004, her userId) and of its topic's page (20006023, the topicId as startTime); one more in the countTotal
     * beside the list.
     */
    void published(JsonObject answer, JsonObject params) {
        String tag = params.has("FuncTag") ? params.get("FuncTag").getAsString() : "";
        String list = tag.matches("20000402|20006022") ? "hotNewsList" : tag.matches("20000403|20006004|20006023") ? "newsList" : null;
        String by = tag.equals("20006004") ? "userId" : tag.equals("20006023") ? "startTime" : null;
        if (list == null || !answer.has(list) || published.isEmpty() || by != null && !params.has(by)) {
            return;
        }
        String field = tag.equals("20006023") ? "topicId" : "userId";
        for (JsonObject feed : published) {
            if (tag.equals("20006022") && !feed.has("mediaSource")) {
                continue; // the video page's list holds videos only
            }
            JsonArray was = answer.getAsJsonArray(list), now = new JsonArray();
            int at = by != null && feed.has(field) && feed.get(field).getAsString().equals(params.get(by).getAsString()) ? 0 : -1;
            for (int i = was.size() - 1; i >= 0 && by == null; i--) { // her first feed in the list
                JsonObject other = was.get(i).getAsJsonObject();
                at = other.has("userId") && other.get("userId").getAsString().equals(feed.get("userId").getAsString()) ? i : at;
            }
            for (int i = 0; i <= was.size() && at >= 0; i++) {
                if (i == at) {
                    now.add(feed.deepCopy());
                }
                if (i < was.size()) {
                    now.add(was.get(i));
                }
            }
            if (at >= 0) {
                answer.add(list, now);
                if (answer.has("countTotal")) {
                    answer.addProperty("countTotal", answer.get("countTotal").getAsInt() + 1);
                }
            }
        }
    }

    /** The greatest number that the field holds within the element, 0 where none. */
    static long most(JsonElement in, String field) {
        long most = 0;
        if (in.isJsonArray()) {
            for (JsonElement part : in.getAsJsonArray()) {
                most = Math.max(most, most(part, field));
            }
        } else if (in.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : in.getAsJsonObject().entrySet()) {
                boolean number = e.getKey().equals(field) && e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isNumber();
                most = Math.max(most, number ? e.getValue().getAsLong() : most(e.getValue(), field));
            }
        }
        return most;
    }

    /** The feeds (objects with newsId and publishedTime) within the element, each newsId's first, by newsId, into the map. */
    static void feedsIn(JsonElement in, Map<String, JsonObject> into) {
        objectsIn(in, "newsId", "publishedTime", into);
    }

    /** The objects with both fields within the element, each first of its value of the first field, by that value, into the map. */
    static void objectsIn(JsonElement in, String id, String with, Map<String, JsonObject> into) {
        if (in.isJsonObject() && in.getAsJsonObject().has(id) && in.getAsJsonObject().has(with)) {
            into.putIfAbsent(in.getAsJsonObject().get(id).getAsString(), in.getAsJsonObject());
        }
        if (in.isJsonArray()) {
            in.getAsJsonArray().forEach(part -> objectsIn(part, id, with, into));
        } else if (in.isJsonObject()) {
            in.getAsJsonObject().entrySet().forEach(e -> objectsIn(e.getValue(), id, with, into));
        }
    }

    /** The comment (an object with commentId and newsId, in the answers or written in the run) of that commentId, else null. */
    JsonObject commentIn(JsonElement commentId) {
        return commentId == null ? null : comments().get(commentId.getAsString());
    }

    /** The data's comments (objects with commentId and newsId, in the answers) and those written in the run, by commentId. */
    Map<String, JsonObject> comments() {
        Map<String, JsonObject> comments = new java.util.HashMap<>();
        objectsIn(data.getAsJsonObject("answers"), "commentId", "newsId", comments);
        objectsIn(commentsWritten, "commentId", "newsId", comments);
        return comments;
    }

    /**
     * A comment written (20006005, its feed's newsId as roomId, its text) by the user her token names: kept with a new
     * commentId, above every comment's, with her name and picture as the data's comments carry them and no likes; the
     * comment lists and the feeds give it (see {@link #comments(JsonObject)}, {@link #written}).
     */
    String writeComment(JsonObject params) {
        JsonObject writer = user(tokenUser(params));
        if (writer == null || !params.has("roomId") || !params.has("text")) {
            return "{\"TagCode\":\"30001005\"}";
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("commentId", 1 + Math.max(most(data.getAsJsonObject("answers"), "commentId"), most(commentsWritten, "commentId")));
        comment.add("userId", writer.get("userId"));
        comment.add("newsId", params.get("roomId"));
        comment.add("nickName", writer.getAsJsonObject("profile").get("nickname"));
        comment.add("portrait_path", writer.getAsJsonObject("profile").get("portrait_path_128"));
        comment.add("content", params.get("text"));
        comment.addProperty("commentTime", System.currentTimeMillis());
        comment.addProperty("praiseNum", 0);
        comment.addProperty("isPraise", 0);
        commentsWritten.add(comment);
        return "{\"TagCode\":\"00000000\",\"commentId\":" + comment.get("commentId") + "}";
    }

    /** A feed's comment list (20006007, its newsId as roomId): the data's comments of that feed, then those written under it in the run, as written. */
    String comments(JsonObject params) {
        JsonObject answer = data.getAsJsonObject("answers").getAsJsonObject("20006007").deepCopy();
        String feed = params.has("roomId") ? params.get("roomId").getAsString() : "";
        JsonArray all = answer.getAsJsonArray("commentList"), list = new JsonArray();
        all.addAll(commentsWritten);
        all.forEach(c -> {
            if (c.getAsJsonObject().get("newsId").getAsString().equals(feed)) {
                list.add(c.deepCopy());
            }
        });
        answer.add("commentList", list);
        return respond(answer, params);
    }

    /** The feed (an object with newsId and publishedTime) with the comments written under it in the run after its own, its commentCount that many more. */
    void written(JsonObject item) {
        JsonArray own = item.has("commentList") ? item.getAsJsonArray("commentList") : new JsonArray();
        int before = own.size();
        for (JsonElement c : feed(item) ? commentsWritten : new JsonArray()) {
            if (c.getAsJsonObject().get("newsId").getAsString().equals(item.get("newsId").getAsString())) {
                own.add(c.deepCopy());
            }
        }
        if (own.size() > before) {
            item.addProperty("commentCount", (item.has("commentCount") ? item.get("commentCount").getAsInt() : 0) + own.size() - before);
            item.add("commentList", own);
        }
    }

    /** The userId of the user the request's token names (its own userId may name something else: a newsId, a commentId). */
    static String tokenUser(JsonObject params) {
        String token = params.has("token") ? params.get("token").getAsString() : "";
        return token.startsWith("token-") ? token.substring("token-".length()) : "";
    }

    /** The feed of that newsId within the element, else null. */
    static JsonObject feedIn(JsonElement in, String newsId) {
        Map<String, JsonObject> feeds = new java.util.HashMap<>();
        feedsIn(in, feeds);
        return feeds.get(newsId);
    }

    /** The first of the answers whose "$when" the request meets, about the user its "$user" names, paged. */
    String respond(JsonElement found, JsonObject params) {
        JsonObject answer = null;
        for (JsonElement variant : found.isJsonArray() ? found.getAsJsonArray() : single(found)) {
            if (answer == null && matches(variant.getAsJsonObject(), params)) { // the first whose "$when" the request meets
                answer = variant.getAsJsonObject().deepCopy();
                answer.remove("$when");
            }
        }
        if (answer == null) {
            return "{\"TagCode\":\"00000000\"}";
        }
        if (answer.has("$user")) { // about the user the request names: "$<field>" values are that user's
            String by = answer.get("$user").getAsString();
            JsonObject user = params.has(by) ? user(params.get(by).getAsString()) : null;
            if (user == null) {
                return "{\"TagCode\":\"30002001\"}";
            }
            answer = ofUser(answer, profile(user)).getAsJsonObject();
            answer.remove("$user");
        }
        published(answer, params);
        changed(answer, params);
        return page(answer, params).toString();
    }

    /**
     * What the run changed in the feeds (objects with newsId and publishedTime) and comments (with commentId and newsId)
     * within the element: the deleted ones left out of their lists (and out of the countTotal beside a list), each feed's
     * comments written in the run added to its own (see {@link #written}), its commentCount less its deleted ones; a feed's newsPraiseCount and a comment's praiseNum moved by the run's likes,
     * and isPraise the asking user's where she changed it (a feed's: the request's userId; a comment's: her token's).
     */
    void changed(JsonElement in, JsonObject params) {
        if (likes.isEmpty() && commentLikes.isEmpty() && feedsDeleted.isEmpty() && commentsDeleted.isEmpty() && commentsWritten.isEmpty()) {
            return; // the run changed none
        }
        if (in.isJsonArray()) {
            in.getAsJsonArray().forEach(part -> changed(part, params));
        }
        if (!in.isJsonObject()) {
            return;
        }
        JsonObject item = in.getAsJsonObject();
        written(item);
        for (Map.Entry<String, JsonElement> e : item.entrySet()) {
            int before = e.getValue().isJsonArray() ? e.getValue().getAsJsonArray().size() : 0;
            for (java.util.Iterator<JsonElement> part = before > 0 ? e.getValue().getAsJsonArray().iterator() : null; part != null && part.hasNext(); ) {
                if (deleted(part.next())) {
                    part.remove();
                }
            }
            if (item.has("countTotal") && before > 0 && before > e.getValue().getAsJsonArray().size()) {
                item.addProperty("countTotal", item.get("countTotal").getAsInt() - before + e.getValue().getAsJsonArray().size());
            }
        }
        String id = feed(item) ? item.get("newsId").getAsString() : null;
        Map<String, Integer> of = id != null ? likes.get(id) : item.has("commentId") ? commentLikes.get(item.get("commentId").getAsString()) : null;
        String count = id != null ? "newsPraiseCount" : "praiseNum";
        String user = id != null ? (params.has("userId") ? params.get("userId").getAsString() : "") : tokenUser(params);
        if (of != null) {
            item.addProperty(count, (item.has(count) ? item.get(count).getAsInt() : 0) + of.values().stream().mapToInt(Integer::intValue).sum());
            if (of.getOrDefault(user, 0) != 0) {
                item.addProperty("isPraise", of.get(user) > 0 ? 1 : 0);
            }
        }
        if (id != null && item.has("commentCount") && commentsDeleted.containsValue(id)) {
            item.addProperty("commentCount", item.get("commentCount").getAsInt() - (int) commentsDeleted.values().stream().filter(id::equals).count());
        }
        item.entrySet().forEach(e -> changed(e.getValue(), params));
    }

    /** Whether the element is a feed or comment deleted in the run. */
    boolean deleted(JsonElement in) {
        return feed(in) && feedsDeleted.contains(in.getAsJsonObject().get("newsId").getAsString())
                || in.isJsonObject() && in.getAsJsonObject().has("commentId") && commentsDeleted.containsKey(in.getAsJsonObject().get("commentId").getAsString());
    }

    /** Whether the element is a feed: an object with newsId and publishedTime. */
    static boolean feed(JsonElement in) {
        return in.isJsonObject() && in.getAsJsonObject().has("newsId") && in.getAsJsonObject().has("publishedTime");
    }

    private static JsonArray single(JsonElement answer) {
        JsonArray one = new JsonArray();
        one.add(answer);
        return one;
    }

    /** Whether the request has each parameter value that the answer's "$when" names (null: any value; none: it has). */
    static boolean matches(JsonObject answer, JsonObject params) {
        if (!answer.has("$when")) {
            return true;
        }
        for (Map.Entry<String, JsonElement> e : answer.getAsJsonObject("$when").entrySet()) {
            if (!params.has(e.getKey()) || !e.getValue().isJsonNull()
                    && !params.get(e.getKey()).getAsString().equals(e.getValue().getAsString())) {
                return false;
            }
        }
        return true;
    }

    /** The answer with each string "$<field>" replaced by the profile's field (absent: left out). */
    static JsonElement ofUser(JsonElement answer, JsonObject profile) {
        if (answer.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> e : answer.getAsJsonObject().entrySet()) {
                JsonElement value = ofUser(e.getValue(), profile);
                if (value != null) {
                    out.add(e.getKey(), value);
                }
            }
            return out;
        }
        if (answer.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement e : answer.getAsJsonArray()) {
                out.add(ofUser(e, profile));
            }
            return out;
        }
        if (answer.isJsonPrimitive() && answer.getAsJsonPrimitive().isString() && answer.getAsString().startsWith("$")
                && !answer.getAsString().startsWith("${")) {
            return profile.get(answer.getAsString().substring(1));
        }
        return answer;
    }

    /** A request without FuncTag: the logins, what a user writes, else the first of the data file's "untagged" whose names it has. */
    synchronized String untagged(JsonObject params) {
        if (params.has("loginType")) {
            return sessionLogin(params);
        }
        if (names(params).equals(names("account", "password"))) {
            return accountLogin(params);
        }
        String kept = keep(null, params);
        if (kept != null) {
            return kept;
        }
        if (names(params).equals(names("operation", "startId", "status"))) {
            return follows(params);
        }
        if (names(params).equals(names("code", "status")) && params.has("userId")) { // the rooms she guards
            return guarded(params);
        }
        if (names(params).equals(names("code", "tag", "status"))) { // the update check: the app's versionCode as code
            JsonObject latest = data.getAsJsonObject("latestVersion");
            return params.get("code").getAsInt() < latest.get("latestVersionCode").getAsInt() ? respond(latest, params)
                    : "{\"TagCode\":\"00000000\",\"checkResult\":1}";
        }
        if (names(params).equals(names("targetId")) && params.has("userId")) { // she gives up managing the room
            unmanaged.computeIfAbsent(params.get("userId").getAsString(), u -> new java.util.HashSet<>()).add(params.get("targetId").getAsString());
            return "{\"TagCode\":\"00000000\"}";
        }
        JsonObject rule = rule(params);
        return rule != null ? respond(rule.get("answer"), params) : "{\"TagCode\":\"00000000\"}";
    }

    /**
     * A user's follows (operation 10003003: the users her "follows" names) or fans (10003004: those whose "follows" name
     * her), by page (status), as a room list: each one's profile, live where the room server answers her room.
     */
    String follows(JsonObject params) {
        JsonObject of = user(params.get("startId").getAsString());
        boolean fans = params.get("operation").getAsString().equals("10003004");
        JsonArray list = new JsonArray();
        for (JsonElement u : of == null ? new JsonArray() : data.getAsJsonArray("users")) {
            JsonObject by = fans ? u.getAsJsonObject() : of, to = fans ? of : u.getAsJsonObject();
            if (by.has("follows") && by.getAsJsonArray("follows").contains(to.get("userId"))) {
                list.add(liveProfile(u.getAsJsonObject()));
            }
        }
        return roomList(list, "\"start\":\"status\",\"pages\":true", params);
    }

    /**
     * The rooms a user guards (untagged code, the start, and status, the count): the actors whose guards, kept, have her
     * (those bought in the run too) while they last, each one's profile as her follows give it.
     */
    String guarded(JsonObject params) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonArray> actor : guards.entrySet()) {
            for (JsonElement k : actor.getValue()) {
                if (k.getAsJsonObject().get("userId").getAsString().equals(params.get("userId").getAsString())
                        && k.getAsJsonObject().get("end").getAsLong() > System.currentTimeMillis()) {
                    list.add(liveProfile(user(actor.getKey())));
                }
            }
        }
        return roomList(list, "\"start\":\"code\",\"count\":\"status\"", params);
    }

    /**
     * The rooms viewed (10002033: their ids as keyword, the most recent first), as a room list in that order: each room's
     * owner's profile as her follows give it.
     */
    String viewed(JsonObject params) {
        JsonArray list = new JsonArray();
        for (String room : params.get("keyword").getAsString().split(",")) {
            for (JsonElement u : data.getAsJsonArray("users")) {
                JsonObject profile = u.getAsJsonObject().getAsJsonObject("profile");
                if (profile.has("roomId") && profile.get("roomId").getAsString().equals(room)) {
                    list.add(liveProfile(u.getAsJsonObject()));
                }
            }
        }
        return roomList(list, null, params);
    }

    /** A user's profile as a room row: live (liveType 1) where the room server answers her room. */
    private JsonObject liveProfile(JsonObject user) {
        JsonObject row = profile(user);
        row.addProperty("liveType", row.has("roomId") && !socketAddress(row.get("roomId").getAsLong()).contains("30001005") ? 1 : 0);
        return row;
    }

    /** Rows as a room list's answer (roomList, roomTotal), paged by the request's parameters that paging names (null: all). */
    private String roomList(JsonArray list, String paging, JsonObject params) {
        JsonObject answer = JsonParser.parseString("{\"TagCode\":\"00000000\",\"pathPrefix\":\"${server}/img/\""
                + (paging == null ? "" : ",\"$page\":{\"list\":\"roomList\"," + paging + "}") + "}").getAsJsonObject();
        answer.addProperty("roomTotal", list.size());
        answer.add("roomList", list);
        return page(answer, params).toString();
    }

    /**
     * A follow (followedIds) or unfollow (canceledId) of a user the data has: her userId joins or leaves the user's
     * "follows", and both profiles' counts move.
     */
    void follow(JsonObject user, boolean follow, JsonObject params) {
        JsonObject other = user(params.get(follow ? "followedIds" : "canceledId").getAsString());
        if (!user.has("follows")) {
            user.add("follows", new JsonArray());
        }
        JsonArray follows = user.getAsJsonArray("follows");
        if (other != null && follows.contains(other.get("userId")) != follow) {
            if (follow) {
                follows.add(other.get("userId"));
            } else {
                follows.remove(other.get("userId"));
            }
            user.getAsJsonObject("profile").addProperty("followsCount", follows.size());
            JsonObject theirs = other.getAsJsonObject("profile");
            theirs.addProperty("fansCount", theirs.get("fansCount").getAsInt() + (follow ? 1 : -1));
        }
    }

    /** The first of the data file's "untagged" whose names (and values where given) the request has, else null. */
    JsonObject rule(JsonObject params) {
        Set<String> names = names(params);
        for (JsonElement rule : data.getAsJsonArray("untagged")) {
            JsonObject match = rule.getAsJsonObject().getAsJsonObject("match");
            boolean same = match.keySet().equals(names);
            for (String name : match.keySet()) {
                same = same && (match.get(name).isJsonNull() || match.get(name).getAsString().equals(params.get(name).getAsString()));
            }
            if (same) {
                return rule.getAsJsonObject();
            }
        }
        return null;
    }

    /** The request's own names: its parameters but those every request carries. */
    static Set<String> names(JsonObject params) {
        Set<String> names = new java.util.TreeSet<>(params.keySet());
        names.removeAll(BASE);
        return names;
    }

    private static Set<String> names(String... names) {
        return new java.util.TreeSet<>(java.util.Arrays.asList(names));
    }

    /** A plain query's names and values (name=value&amp;...). */
    static JsonObject form(String query) {
        JsonObject form = new JsonObject();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.addProperty(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return form;
    }

    /** The account login (account and password): the account's uid, or the wrong-password code. */
    String accountLogin(JsonObject params) {
        JsonObject user = user(params.get("account").getAsString());
        if (user == null || !passwordOf(user, params.get("password").getAsString())) {
            return "{\"code\":1030102}";
        }
        return found(user);
    }

    /** The account and phone logins' answer: the user's uid, account and phone (times 991). */
    static String found(JsonObject user) {
        JsonObject found = new JsonObject();
        found.addProperty("uid", user.get("userId").getAsLong());
        found.addProperty("username", user.get("account").getAsString());
        found.addProperty("m", user.has("phone") ? String.valueOf(user.get("phone").getAsLong() * 991) : "0");
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.add("data", found);
        return answer.toString();
    }

    /** The session login (loginType): the account (or uid) it names signs in with its profile and a token. */
    String sessionLogin(JsonObject params) {
        JsonObject user = params.has("account") ? user(params.get("account").getAsString()) : null;
        if (user == null) {
            return "{\"TagCode\":\"1070103\"}";
        }
        if (params.has("password") && !passwordOf(user, params.get("password").getAsString())) {
            return "{\"TagCode\":\"1030102\"}";
        }
        JsonObject answer = profile(user);
        answer.addProperty("TagCode", "00000000");
        answer.addProperty("token", "token-" + user.get("userId").getAsLong());
        signedIn = user.get("userId").getAsString();
        return answer.toString();
    }

    /** The uid-keyed login (40000002, after 30 minutes away): the user its uuid ("uuid=<uid>", base64) names, as sessionLogin. */
    String uidLogin(JsonObject params) {
        JsonObject named = new JsonObject();
        if (params.has("uuid")) {
            String uuid = new String(Base64.getUrlDecoder().decode(params.get("uuid").getAsString()), StandardCharsets.UTF_8);
            named.addProperty("account", decode(uuid.substring("uuid=".length())));
        }
        return sessionLogin(named);
    }

    /**
     * What a user writes, kept for the run in the data (in memory), and the codes that guard it: an SMS code counts only
     * when it is the one the data file's "smsCodes" holds for the phone. The phone login (untagged fallbackPhoneNum and
     * code) signs in the phone's user (else code 1030102); the code check by phone (untagged phone and code) binds the
     * phone to the signed-in user (else 1440003), or signs in the phone's user, a new user for a new phone, whose
     * profile is the data file's "newUser" (else 1310012); the reset's check (40000010) goes on to its answer (else
     * 1440003), and the bound phone's check before its change (10001044) passes (else 1440003). The password set
     * (20000008) or changed (10005027, the current one given, else 1050102), the profile's nickname, gender, city and
     * signature (10005002 and the register's untagged nickname), the address saved (51010102: a new one gets a new id;
     * the profile holds it, which 51010103 answers) and who may write to her (55010001, which her 55010002 answers from
     * then on) are the signed-in user's; a follow or unfollow (10003001 / 10003002) changes her "follows" (see
     * {@link #follow}) and is answered as the data file says. Null for any other request.
     */
    String keep(String tag, JsonObject params) {
        Set<String> names = names(params);
        JsonObject user = params.has("userId") ? user(params.get("userId").getAsString()) : null;
        if (tag == null && names.equals(names("fallbackPhoneNum", "code"))) {
            JsonObject owner = user(params.get("fallbackPhoneNum").getAsString());
            return owner != null && smsCode(params.get("fallbackPhoneNum"), params.get("code")) ? found(owner) : "{\"code\":1030102}";
        }
        if ("40000010".equals(tag) && !smsCode(params.get("phone"), params.get("code"))) {
            return "{\"TagCode\":\"1440003\"}";
        }
        if ("10001044".equals(tag)) { // the bound phone's check before its change: the phone as lang, the code as keyword
            return smsCode(params.get("lang"), params.get("keyword")) ? "{\"TagCode\":\"00000000\"}" : "{\"TagCode\":\"1440003\"}";
        }
        if (tag == null && names.equals(names("phone", "code"))) {
            String phone = params.get("phone").getAsString();
            if (!smsCode(params.get("phone"), params.get("code"))) {
                return user == null ? "{\"TagCode\":\"1310012\"}" : "{\"TagCode\":\"1440003\"}";
            }
            if (user != null) {
                user.addProperty("phone", phone);
                return "{\"TagCode\":\"00000000\"}";
            }
            JsonObject owner = user(phone) != null ? user(phone) : newUser(phone);
            signedIn = owner.get("userId").getAsString();
            return codeLogin(owner);
        }
        if (user == null) {
            return null;
        }
        JsonObject profile = user.getAsJsonObject("profile");
        if ("20000008".equals(tag) || "10005027".equals(tag) && params.has("cur")) {
            if (params.has("cur") && !passwordOf(user, params.get("cur").getAsString())) {
                return "{\"TagCode\":\"1050102\"}";
            }
            user.add("password", params.get("newPsw"));
        } else if ("10005002".equals(tag) || tag == null && names.equals(names("rid", "gender", "nickname"))) {
            for (String field : new String[]{"nickname", "gender", "cityId", "signature"}) {
                if (params.has(field)) {
                    profile.add(field, params.get(field));
                }
            }
        } else if ("51010102".equals(tag)) {
            boolean hers = params.has("addressId") && params.get("addressId").equals(profile.get("addressId"));
            profile.addProperty("addressId", hers ? params.get("addressId").getAsLong() : next.incrementAndGet());
            for (String field : new String[]{"consigneeName", "consigneeMobile", "detailAddress"}) {
                profile.add(field, params.get(field));
            }
            return "{\"TagCode\":\"00000000\",\"addressId\":" + profile.get("addressId") + "}";
        } else if ("10003001".equals(tag) || "10003002".equals(tag)) {
            follow(user, "10003001".equals(tag), params);
            return null;
        } else if ("55010001".equals(tag)) { // who may write to her: type, and start and count the least actor and rich levels
            JsonObject receive = new JsonObject();
            receive.addProperty("TagCode", "00000000");
            receive.add("receiveType", params.get("type"));
            receive.add("actorLevel", params.get("start"));
            receive.add("richLevel", params.get("count"));
            user.add("receive", receive);
        } else if ("55010002".equals(tag) && user.has("receive")) {
            return user.get("receive").toString();
        } else {
            return null;
        }
        return "{\"TagCode\":\"00000000\"}";
    }

    /** Whether the code is the SMS code that the data file's "smsCodes" holds for the phone. */
    boolean smsCode(JsonElement phone, JsonElement code) {
        JsonElement held = data.getAsJsonObject("smsCodes").get(phone.getAsString());
        return held != null && code != null && held.getAsString().equals(code.getAsString());
    }

    /** A new user for a new phone, with the next userId and the data file's "newUser" profile. */
    JsonObject newUser(String phone) {
        long userId = 0;
        for (JsonElement u : data.getAsJsonArray("users")) {
            userId = Math.max(userId, u.getAsJsonObject().get("userId").getAsLong());
        }
        JsonObject user = new JsonObject();
        user.addProperty("account", phone);
        user.addProperty("password", "");
        user.addProperty("userId", userId + 1);
        user.addProperty("phone", phone);
        user.add("profile", data.getAsJsonObject("newUser").deepCopy());
        data.getAsJsonArray("users").add(user);
        return user;
    }

    /** A sign-in by phone and SMS code: the user's profile with a token (loginResult), and udpd (userId and password). */
    static String codeLogin(JsonObject user) {
        JsonObject result = profile(user);
        result.addProperty("TagCode", "00000000");
        result.addProperty("token", "token-" + user.get("userId").getAsLong());
        JsonObject udpd = new JsonObject();
        udpd.add("userId", user.get("userId"));
        udpd.add("password", user.get("password"));
        JsonObject answer = new JsonObject();
        answer.addProperty("TagCode", "00000000");
        answer.addProperty("udpd", Base64.getEncoder().encodeToString(udpd.toString().getBytes(StandardCharsets.UTF_8)));
        answer.add("loginResult", result);
        return answer.toString();
    }

    /** The login screens send the password as it is typed or as its md5 (hex). */
    static boolean passwordOf(JsonObject user, String sent) {
        String password = user.get("password").getAsString();
        try {
            StringBuilder md5 = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8))) {
                md5.append(String.format("%02x", b & 0xff));
            }
            return password.equals(sent) || md5.toString().equalsIgnoreCase(sent);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user whose account, userId or phone is the given one, else null. */
    synchronized JsonObject user(String account) {
        for (JsonElement u : data.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            if (account.equals(user.get("account").getAsString()) || account.equals(user.get("userId").getAsString())
                    || (user.has("phone") && account.equals(user.get("phone").getAsString()))) {
                return user;
            }
        }
        return null;
    }

    /**
     * An answer whose "$page" names its list ({"list": name, "start": request's start name, "count": its
     * size name}) answers that list's slice from the request's start; "$page" itself is left out.
     */
    static JsonObject page(JsonObject answer, JsonObject params) {
        if (!answer.has("$page")) {
            return answer;
        }
        JsonObject out = answer.deepCopy();
        JsonObject rule = out.remove("$page").getAsJsonObject();
        JsonArray list = out.getAsJsonArray(rule.get("list").getAsString());
        int start = intParam(params, rule, "start", 0);
        int count = intParam(params, rule, "count", list.size());
        if (rule.has("pages")) { // the start is a page number from 1
            start = (Math.max(start, 1) - 1) * count;
        }
        JsonArray slice = new JsonArray();
        for (int i = Math.max(start, 0); i < list.size() && slice.size() < count; i++) {
            slice.add(list.get(i));
        }
        out.add(rule.get("list").getAsString(), slice);
        return out;
    }

    private static int intParam(JsonObject params, JsonObject rule, String name, int otherwise) {
        String key = rule.has(name) ? rule.get(name).getAsString() : null;
        try {
            return key != null && params.has(key) ? (int) Double.parseDouble(params.get(key).getAsString()) : otherwise;
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** The room socket's address for a room of the data file, else the error a room that isn't live gets. */
    String socketAddress(long roomId) {
        JsonObject room = liveRoom(roomId);
        if (room != null) {
            JsonObject answer = room.deepCopy();
            answer.addProperty("ErrTag", 0);
            answer.addProperty("ws", "${ws}");
            return answer.toString();
        }
        return "{\"ErrTag\":30001005}";
    }

    /** The data file's live room of that id (its kind: roomSource, screenType), else null. */
    JsonObject liveRoom(long roomId) {
        for (JsonElement r : data.getAsJsonArray("liveRooms")) {
            if (r.getAsJsonObject().get("roomId").getAsLong() == roomId) {
                return r.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * A room connection's message. Entering (10010201) joins the room and gets the entering user's balance (10010201)
     * and the room owner's info (10010204, the owner's profile), and the room's sale if one is on ({@link #saleOn}); the quiz socket's connect (10030101) joins the quiz's
     * channel, -1; a message whose MsgTag the data file's "roomEcho" names
     * (chat, gift, once {@link #roomGift} has booked it) goes back to all the room's connections under the tag it gives, with its sender's and receiver's
     * names and the sender's rich level (a gift with its combo, hitId and hitTimes: 1, one more for each hitAgain of the same gift to the same receiver); the data file's "socket" adds, by MsgTag, messages sent back to the connection
     * as they stand (one with "$user" about the user the message names, one with "$when" only to a message with those
     * values, as in "answers", a message without a roomId taking its connection's room's); the room's mode (10010250) gets the room's kind (its liveRooms entry's roomSource and
     * screenType); the live's end (10010410) gets its length in seconds from the start-live request (10010210) and the
     * room's audience; the gift panel's stock tab (10010266) gets the user's stock ({@link #stockList}).
     */
    synchronized void onSocket(WebSocket conn, String message) {
        received.add("socket " + message);
        JsonObject msg;
        try {
            msg = JsonParser.parseString(message).getAsJsonObject();
        } catch (RuntimeException notJson) {
            return;
        }
        String tag = msg.has("MsgTag") ? msg.get("MsgTag").getAsString() : "";
        if (tag.equals("10020100")) { // pomelo's handshake: its reply, then the heartbeat's settings (seconds)
            pomelo.add(conn);
            conn.send(pack(1, "{\"code\":200}"));
            conn.send(pack(3, "{\"heartbeat\":30}"));
            return;
        }
        if (pomelo.contains(conn)) {
            call(conn, tag, msg);
        }
        if (tag.equals("10010201") && msg.has("roomId")) {
            long roomId = msg.get("roomId").getAsLong();
            rooms.put(conn, roomId);
            JsonObject user = msg.has("userId") ? user(msg.get("userId").getAsString()) : null;
            if (user != null) {
                users.put(conn, user);
            }
            JsonObject balance = new JsonObject();
            balance.addProperty("MsgTag", 10010201);
            balance.addProperty("leftMoney", user != null ? balance(user) : 0);
            conn.send(balance.toString());
            JsonObject owner = user(String.valueOf(roomId));
            if (owner != null) {
                JsonObject info = profile(owner);
                info.addProperty("roomSource", msg.has("roomSource") ? msg.get("roomSource").getAsInt() : 1);
                JsonObject roomOwner = new JsonObject();
                roomOwner.addProperty("isFamilyRoom", 0);
                roomOwner.add("userInfo", info);
                JsonObject ownerMsg = new JsonObject();
                ownerMsg.addProperty("MsgTag", 10010204);
                ownerMsg.add("roomOwner", roomOwner);
                conn.send(fill(ownerMsg.toString()));
            }
            saleOn(conn, roomId, user);
        }
        if (tag.equals("10010210")) {
            liveStarts.put(conn, System.currentTimeMillis());
        }
        if (tag.equals("10010365") && msg.has("userIds")) {
            conn.send(userStates(conn, msg.getAsJsonArray("userIds")));
        }
        if (tag.equals("10010266") && users.containsKey(conn)) { // the gift panel's stock tab: the user's stock gifts
            conn.send(stockList(users.get(conn)));
        }
        if (tag.equals("10010233") && rooms.containsKey(conn)) {
            conn.send(fill(roomFans(rooms.get(conn))));
        }
        if (tag.equals("10030101")) { // the quiz socket's connect: it takes the quiz's channel, -1, as the app names it
            rooms.put(conn, -1L);
        }
        JsonObject socket = data.getAsJsonObject("socket");
        String as = tag.equals("10010396") ? "10010395" : tag; // the rank asks the room's artists by the tag the gift panel reads
        if (socket.has(as)) {
            JsonObject asked = msg.deepCopy(); // a message is about its connection's room (the date room's seats, 61100000)
            if (!asked.has("roomId") && rooms.containsKey(conn)) {
                asked.addProperty("roomId", rooms.get(conn));
            }
            for (JsonElement out : socket.getAsJsonArray(as)) {
                JsonObject reply = out.getAsJsonObject().deepCopy();
                if (!matches(reply, asked)) {
                    continue;
                }
                reply.remove("$when");
                if (!as.equals(tag)) { // and reads them under the panel's own ask
                    reply.addProperty("MsgTag", 10010395);
                }
                if (reply.has("$user")) { // about the user the message names, as in "answers"
                    String by = reply.get("$user").getAsString();
                    JsonObject user = msg.has(by) ? user(msg.get(by).getAsString()) : null;
                    if (user == null) {
                        continue;
                    }
                    reply = ofUser(reply, profile(user)).getAsJsonObject();
                    reply.remove("$user");
                }
                JsonObject live = rooms.containsKey(conn) ? liveRoom(rooms.get(conn)) : null;
                if (reply.get("MsgTag").getAsInt() == 10010250 && live != null) { // the room's mode: the room's own kind
                    reply.addProperty("roomSource", live.get("roomSource").getAsInt());
                    reply.addProperty("screenType", live.get("screenType").getAsInt());
                }
                if (reply.get("MsgTag").getAsInt() == 10010410 && liveStarts.containsKey(conn)) { // the live's end
                    reply.addProperty("liveTime", (System.currentTimeMillis() - liveStarts.remove(conn)) / 1000);
                    reply.addProperty("topFacadeCount", rooms.values().stream().filter(rooms.get(conn)::equals).count() - 1);
                }
                send(conn, fill(reply.toString()));
            }
        }
        Long room = rooms.get(conn);
        if (room != null && tag.matches("1001044[23689]")) {
            auction(conn, room, tag, msg);
        }
        if (room != null && tag.equals("10010208") && !roomGift(conn, msg)) {
            return;
        }
        if (room != null && data.getAsJsonObject("roomEcho").has(tag)) {
            JsonObject echo = msg.deepCopy();
            echo.addProperty("MsgTag", data.getAsJsonObject("roomEcho").get(tag).getAsInt());
            echo.addProperty("roomId", room);
            JsonObject sender = users.get(conn);
            if (sender != null) {
                JsonObject profile = profile(sender);
                echo.addProperty("sUserId", sender.get("userId").getAsLong());
                echo.addProperty("sNickname", profile.get("nickname").getAsString());
                echo.addProperty("sPortrait", portrait(profile));
                echo.addProperty("sRichLevel", profile.get("richLevel").getAsInt());
            }
            JsonObject receiver = msg.has("dUserId") ? user(msg.get("dUserId").getAsString()) : null;
            if (receiver != null) {
                echo.addProperty("dNickname", profile(receiver).get("nickname").getAsString());
            }
            JsonObject gift = msg.has("giftId") ? gift(msg.get("giftId").getAsString()) : null;
            if (gift != null) {
                if (msg.has("storeHouseCount")) { // a stock gift goes to the room as the count given
                    echo.add("giftCount", msg.get("storeHouseCount"));
                }
                echo.addProperty("giftName", gift.get("giftName").getAsString());
                echo.addProperty("unit", gift.get("unit").getAsString());
                // its combo: one more of the sender's last one of this gift to this receiver when she hits again, else a new one
                String key = (sender != null ? sender.get("userId").getAsString() : "") + "/" + gift.get("giftId").getAsString() + "/" + msg.get("dUserId");
                long[] combo = msg.has("hitAgain") && msg.get("hitAgain").getAsInt() == 1 && combos.containsKey(key)
                        ? combos.get(key) : new long[] {next.incrementAndGet(), 0};
                combo[1]++;
                combos.put(key, combo);
                echo.addProperty("hitId", String.valueOf(combo[0]));
                echo.addProperty("hitTimes", combo[1]);
            }
            toRoom(room, echo.toString());
            if (gift != null && sender != null) {
                boxesOf(room, gift, sender);
            }
        }
    }

    /**
     * The treasure boxes a gift brings to its room: each of the data's "boxes" of that room and gift goes to the room's
     * connections (10010824) with its ticket, times and count, the gift's sender as its sender.
     */
    private void boxesOf(long room, JsonObject gift, JsonObject sender) {
        for (JsonElement b : data.getAsJsonArray("boxes")) {
            JsonObject box = b.getAsJsonObject();
            if (box.get("roomId").getAsLong() == room && box.get("giftId").getAsString().equals(gift.get("giftId").getAsString())) {
                JsonObject out = box.deepCopy();
                out.remove("giftId");
                out.remove("award");
                out.addProperty("MsgTag", 10010824);
                out.addProperty("sendUserId", sender.get("userId").getAsLong());
                toRoom(room, out.toString());
            }
        }
    }

    /**
     * A one-to-one call's request. The bind (71100000) answers code 0 for the user's own token (the login's), else 1;
     * the video call (71100005) to a callee whose data gives her price a minute ("videoPrice") starts the call, answered
     * with chargeType 1, the price and a histId, else code 5 (she takes no calls) or 4 (the caller's balance is short of
     * a minute); each minute begun costs the price, booked as it begins (see {@link #bookMinute}); the time check
     * (71100018) answers the call's time so far in ms (proceedTime); the caller's hang-up (71100010), also before the call
     * started, ends it, answered code 0 with its cost, the minutes booked (earnTotal), and its seconds (totalTime).
     * A call started also sends the caller the callee's info (71100006, userInfo: her profile), which the room's header shows.
     */
    private void call(WebSocket conn, String tag, JsonObject msg) {
        JsonObject caller = users.get(conn);
        long[] call = calls.get(conn);
        long now = System.currentTimeMillis();
        JsonObject out = new JsonObject();
        out.addProperty("MsgTag", Long.parseLong(tag));
        if (tag.equals("71100000")) {
            caller = user(msg.get("userId").getAsString());
            boolean own = caller != null && msg.has("token") && msg.get("token").getAsString().equals("token-" + caller.get("userId").getAsLong());
            if (own) {
                users.put(conn, caller);
            }
            out.addProperty("code", own ? 0 : 1);
        } else if (caller != null && tag.equals("71100005")) {
            JsonObject callee = user(msg.get("roomId").getAsString());
            long price = callee != null && callee.has("videoPrice") ? callee.get("videoPrice").getAsLong() : -1;
            out.addProperty("code", price < 0 ? 5 : balance(caller) < price ? 4 : 0);
            if (price >= 0 && balance(caller) >= price) {
                long[] started = {price, now, 0};
                calls.put(conn, started);
                out.addProperty("chargeType", 1);
                out.addProperty("price", price);
                out.addProperty("histId", next.incrementAndGet());
                send(conn, out.toString());
                JsonObject info = new JsonObject(), profile = profile(callee);
                for (String[] name : new String[][]{{"userId", "userId"}, {"nickName", "nickname"}, {"gender", "gender"}, {"pathPrefix",
                        "pathPrefix"}, {"portrait_128", "portrait_path_128"}, {"signature", "signature"}, {"cityId", "cityId"}}) {
                    if (profile.has(name[1])) {
                        info.add(name[0], profile.get(name[1]));
                    }
                }
                send(conn, "{\"MsgTag\":71100006,\"userInfo\":" + new com.google.gson.JsonPrimitive(fill(info.toString())) + "}");
                bookMinute(conn, started);
                minutes.put(conn, clock.scheduleAtFixedRate(() -> bookMinute(conn, started), 60, 60, java.util.concurrent.TimeUnit.SECONDS));
                return;
            }
        } else if (call != null && tag.equals("71100018")) {
            out.addProperty("proceedTime", now - call[1]);
        } else if (caller != null && tag.equals("71100010")) {
            calls.remove(conn);
            if (minutes.containsKey(conn)) {
                minutes.remove(conn).cancel(false);
            }
            out.addProperty("code", 0);
            out.addProperty("earnTotal", call == null ? 0 : call[2]);
            out.addProperty("totalTime", call == null ? 0 : (now - call[1]) / 1000);
        } else {
            return;
        }
        send(conn, out.toString());
    }

    /**
     * A minute of the connection's call begun: its price booked against the caller's balance (as far as it goes) and added
     * to the call's cost, and the balance left sent to her (71100009, leftMoney); nothing once the call has ended.
     */
    private synchronized void bookMinute(WebSocket conn, long[] call) {
        JsonObject caller = users.get(conn);
        if (caller != null && calls.get(conn) == call) {
            long cost = Math.min(call[0], balance(caller));
            book(caller, cost);
            call[2] += cost;
            send(conn, "{\"MsgTag\":71100009,\"leftMoney\":" + balance(caller) + "}");
        }
    }

    /** A message to a connection: as text, or for a pomelo connection as its data package. */
    private void send(WebSocket conn, String text) {
        if (pomelo.contains(conn)) {
            conn.send(pack(2, text));
        } else {
            conn.send(text);
        }
    }

    /** A pomelo package: one type byte (1 handshake, 2 data, 3 heartbeat), a three-byte length and the body. */
    static java.nio.ByteBuffer pack(int type, String body) {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        java.nio.ByteBuffer buf = java.nio.ByteBuffer.allocate(4 + b.length);
        buf.put((byte) type).put((byte) (b.length >> 16)).put((byte) (b.length >> 8)).put((byte) b.length).put(b);
        buf.flip();
        return buf;
    }

    /**
     * A room gift (10010208) booked against its sender's balance, as a private chat's: false, with the room's 50010202
     * (not enough money) sent to the sender alone, when the gift's price times its count is more than that (a gift from
     * the user's stock, storeHouseCount, costs no money: it takes that many of the gift from her stock, false when she holds
     * fewer, and she alone gets what she holds of it left, 10010268); booked, the sender alone gets the balance left (10010238), and
     * it counts to what the sender gave in the room (the room's rank, 10003013).
     */
    private boolean roomGift(WebSocket conn, JsonObject msg) {
        JsonObject sender = users.get(conn);
        JsonObject gift = msg.has("giftId") ? gift(msg.get("giftId").getAsString()) : null;
        if (sender != null && gift != null && msg.has("storeHouseCount")) {
            JsonObject held = stock(sender, gift.get("giftId").getAsLong());
            long count = msg.get("storeHouseCount").getAsLong();
            if (held == null || held.get("quantity").getAsLong() < count) {
                return false;
            }
            held.addProperty("quantity", held.get("quantity").getAsLong() - count);
            JsonObject left = stockGift(held); // the sender's stock of it left
            left.addProperty("MsgTag", 10010268);
            conn.send(left.toString());
        }
        if (sender != null && gift != null && msg.has("giftCount")) {
            long cost = gift.get("price").getAsLong() * msg.get("giftCount").getAsLong();
            if (!book(sender, cost)) {
                conn.send("{\"MsgTag\":50010202}");
                return false;
            }
            given.computeIfAbsent(rooms.get(conn), r -> new ConcurrentHashMap<>()).merge(sender.get("userId").getAsString(), cost, Long::sum);
            conn.send("{\"MsgTag\":10010238,\"leftMoney\":" + balance(sender) + "}");
        }
        return true;
    }

    /** The user's stock (her data's "stock") of that gift, or null. */
    private JsonObject stock(JsonObject user, long giftId) {
        for (JsonElement held : user.has("stock") ? user.getAsJsonArray("stock") : new JsonArray()) {
            if (held.getAsJsonObject().get("giftId").getAsLong() == giftId) {
                return held.getAsJsonObject();
            }
        }
        return null;
    }

    /** A stock gift as the app reads it (GiftListParser3, GiftParser): its giftId, giftName, unit and quantity. */
    private JsonObject stockGift(JsonObject held) {
        JsonObject gift = gift(held.get("giftId").getAsString()), out = new JsonObject();
        out.add("giftId", held.get("giftId"));
        out.add("giftName", gift.get("giftName"));
        out.add("unit", gift.get("unit"));
        out.add("quantity", held.get("quantity"));
        return out;
    }

    /** The room's stock list (10010266, giftList): the user's stock gifts, each as {@link #stockGift}. */
    private String stockList(JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonElement held : user.has("stock") ? user.getAsJsonArray("stock") : new JsonArray()) {
            list.add(stockGift(held.getAsJsonObject()));
        }
        JsonObject out = new JsonObject();
        out.addProperty("MsgTag", 10010266);
        out.add("giftList", list);
        return out.toString();
    }

    /**
     * The room's fans (10010233, asked on the room socket; the room rank's today tab): those who gave in the room in the run
     * (10010208, booked), the most first, each with what she gave (totalConsume) and her name, portrait, levels (userInfo).
     */
    private synchronized String roomFans(long room) {
        JsonArray fans = new JsonArray();
        given.getOrDefault(room, new java.util.HashMap<>()).entrySet().stream()
                .sorted(Map.Entry.<String, Long>comparingByValue().reversed()).forEach(g -> {
                    JsonObject profile = profile(user(g.getKey())), info = new JsonObject(), fan = new JsonObject();
                    for (String name : new String[]{"nickname", "gender", "richLevel"}) {
                        info.add(name, profile.get(name));
                    }
                    info.addProperty("portrait_path_128", portrait(profile));
                    fan.addProperty("userId", Long.parseLong(g.getKey()));
                    fan.addProperty("totalConsume", g.getValue());
                    fan.add("userInfo", info);
                    fans.add(fan);
                });
        JsonObject out = new JsonObject();
        out.addProperty("MsgTag", 10010233);
        out.add("fansList", fans);
        return out.toString();
    }

    /**
     * The users' states (10010365, a room's guard list asking for its guards'), in the order asked: 1 for a user with a
     * connection in the asking connection's room, else 0.
     */
    private String userStates(WebSocket conn, JsonArray userIds) {
        JsonArray states = new JsonArray();
        for (JsonElement id : userIds) {
            states.add(users.entrySet().stream().anyMatch(u -> u.getValue().get("userId").getAsLong() == id.getAsLong()
                    && rooms.get(conn) != null && rooms.get(conn).equals(rooms.get(u.getKey()))) ? 1 : 0);
        }
        JsonObject out = new JsonObject();
        out.addProperty("MsgTag", 10010365);
        out.add("userIds", userIds);
        out.add("states", states);
        return out.toString();
    }

    /**
     * A live-buy sale in the room. The product (10010443: name, asking price, mark-up, postage) starts a new one: code 0
     * to the sender, and to the room its info (10010444, a new saleId, the owner's phone as mobileNo) and its state 1
     * (10010447, bidding). A bid on it (10010449) at its price raises the price by the mark-up and goes back to the room
     * with the bidder (userId, nickname, portrait), else code 1001 to the bidder alone; the hammer (10010446) starts its
     * countdown (state 2, leftTime {@link #AUCTION_COUNTDOWN}); its end (10010448, the owner's when the countdown is over)
     * sells it to the last bidder at the price (type 1), or, with no bid, unsold (type 0), and ends it (state 3). The top
     * bid (at the start none, price 0) and the result go to each side under its own tags ({@link #toSides}).
     * The room's sales record (10010442) is what its sold sales went for (bargainAmount).
     */
    private void auction(WebSocket conn, long room, String tag, JsonObject msg) {
        JsonObject sale = sales.get(room);
        JsonArray roomSold = sold.computeIfAbsent(room, r -> data.getAsJsonObject("sales").has(r.toString())
                ? data.getAsJsonObject("sales").getAsJsonArray(r.toString()).deepCopy() : new JsonArray());
        if (tag.equals("10010442")) {
            long amount = 0;
            for (JsonElement s : roomSold) {
                amount += s.getAsJsonObject().get("price").getAsLong();
            }
            conn.send("{\"MsgTag\":10010442,\"bargainAmount\":" + amount + "}");
            return;
        }
        if (tag.equals("10010443")) {
            sale = new JsonObject();
            sale.addProperty("saleId", next.incrementAndGet());
            for (String name : new String[]{"productName", "askingPrice", "markUp", "postage"}) {
                sale.add(name, msg.get(name));
            }
            JsonObject owner = user(String.valueOf(room));
            if (owner != null && owner.has("phone")) {
                sale.addProperty("mobileNo", owner.get("phone").getAsString());
            }
            sales.put(room, sale);
            conn.send("{\"MsgTag\":10010443,\"code\":0}");
            JsonObject info = sale.deepCopy();
            info.addProperty("MsgTag", 10010444);
            sale.add("price", msg.get("askingPrice"));
            toRoom(room, info.toString());
            toRoom(room, "{\"MsgTag\":10010447,\"saleId\":" + sale.get("saleId") + ",\"state\":1}");
            JsonObject top = new JsonObject();
            top.add("saleId", sale.get("saleId"));
            top.addProperty("price", 0);
            toSides(room, top, 10010872, 10010445);
            return;
        }
        if (sale == null || !msg.has("saleId") || !msg.get("saleId").equals(sale.get("saleId"))) {
            return;
        }
        JsonObject out = new JsonObject();
        out.add("saleId", sale.get("saleId"));
        JsonObject bidder = users.get(conn);
        if (tag.equals("10010449")) {
            out.addProperty("MsgTag", 10010449);
            if (bidder == null || !msg.has("nowPrice") || msg.get("nowPrice").getAsLong() != sale.get("price").getAsLong()) {
                out.addProperty("code", 1001);
                conn.send(out.toString());
                return;
            }
            JsonObject profile = profile(bidder);
            sale.addProperty("price", sale.get("price").getAsLong() + sale.get("markUp").getAsLong());
            sale.add("userId", profile.get("userId"));
            sale.add("nickname", profile.get("nickname"));
            sale.addProperty("portrait", portrait(profile));
            for (String name : new String[]{"price", "userId", "nickname", "portrait"}) {
                out.add(name, sale.get(name));
            }
            toRoom(room, out.toString());
            toSides(room, out, 10010872, 10010445);
        } else if (tag.equals("10010446")) {
            sale.addProperty("hammer", System.currentTimeMillis());
            toRoom(room, "{\"MsgTag\":10010447,\"saleId\":" + sale.get("saleId") + ",\"state\":2,\"leftTime\":" + AUCTION_COUNTDOWN + "}");
        } else if (tag.equals("10010448")) {
            sales.remove(room);
            out.addProperty("type", sale.has("userId") ? 1 : 0);
            if (sale.has("userId")) {
                roomSold.add(sale);
            }
            for (String name : sale.has("userId") ? new String[]{"price", "userId", "nickname", "portrait"} : new String[0]) {
                out.add(name, sale.get(name));
            }
            toSides(room, out, 10010445, 10010872);
            toRoom(room, "{\"MsgTag\":10010447,\"saleId\":" + sale.get("saleId") + ",\"state\":3}");
        }
    }

    /**
     * The room's sale, if one is on, told to a user entering the room, as the room got it: its info (10010444), its state
     * (10010447: 1, or 2 with the countdown's time left once hammered) and its top bid (none, price 0, before a bid) under
     * her side's tag ({@link #toSides}).
     */
    private void saleOn(WebSocket conn, long room, JsonObject user) {
        JsonObject sale = sales.get(room);
        if (sale == null) {
            return;
        }
        JsonObject info = new JsonObject();
        info.addProperty("MsgTag", 10010444);
        for (String name : new String[]{"saleId", "productName", "askingPrice", "markUp", "postage", "mobileNo"}) {
            if (sale.has(name)) {
                info.add(name, sale.get(name));
            }
        }
        conn.send(info.toString());
        long left = sale.has("hammer") ? Math.max(0, AUCTION_COUNTDOWN - (System.currentTimeMillis() - sale.get("hammer").getAsLong()) / 1000) : 0;
        conn.send("{\"MsgTag\":10010447,\"saleId\":" + sale.get("saleId") + ",\"state\":" + (sale.has("hammer") ? 2 : 1) + ",\"leftTime\":" + left + "}");
        JsonObject top = new JsonObject();
        top.addProperty("MsgTag", user != null && user.get("userId").getAsLong() == room ? 10010872 : 10010445);
        top.add("saleId", sale.get("saleId"));
        top.addProperty("price", 0);
        for (String name : sale.has("userId") ? new String[]{"price", "userId", "nickname", "portrait"} : new String[0]) {
            top.add(name, sale.get(name));
        }
        conn.send(fill(top.toString()));
    }

    /**
     * Sends a sale's top bid or result to the room under the owner's tag to the owner's connections and the viewers'
     * tag to the others: the live-buy push page reads 10010445 as the result and 10010872 as the top bid, the watched
     * live-buy room the other way round.
     */
    private void toSides(long roomId, JsonObject msg, int ownerTag, int viewerTag) {
        for (Map.Entry<WebSocket, Long> conn : rooms.entrySet()) {
            JsonObject user = users.get(conn.getKey());
            if (conn.getValue() == roomId) {
                msg.addProperty("MsgTag", user != null && user.get("userId").getAsLong() == roomId ? ownerTag : viewerTag);
                toOpen(conn.getKey(), fill(msg.toString()));
            }
        }
    }

    /** Sends a message to every connection of the room (the quiz's: -1), as the room server does on its own (a test's PK or seat event, a quiz question). */
    public synchronized void toRoom(long roomId, String message) {
        for (Map.Entry<WebSocket, Long> conn : rooms.entrySet()) {
            if (conn.getValue() == roomId) {
                toOpen(conn.getKey(), fill(message));
            }
        }
    }

    /**
     * Sends to one of a room's connections unless it is no longer open: a phone that has left, its close not yet through
     * (it leaves the room at its onClose), misses it, and the room's others and the answer that sends it go on.
     */
    private static void toOpen(WebSocket conn, String message) {
        try {
            conn.send(message);
        } catch (org.java_websocket.exceptions.WebsocketNotConnectedException closing) {
            // nothing to tell a phone that left
        }
    }

    /** The user's profile with their userId and their phone (phoneNum). */
    static JsonObject profile(JsonObject user) {
        JsonObject profile = user.getAsJsonObject("profile").deepCopy();
        profile.addProperty("userId", user.get("userId").getAsLong());
        if (user.has("phone")) {
            profile.addProperty("phoneNum", user.get("phone").getAsString());
        }
        return profile;
    }

    /** A profile's portrait's whole address (its pathPrefix and portrait_path_128). */
    static String portrait(JsonObject profile) {
        return profile.get("pathPrefix").getAsString() + profile.get("portrait_path_128").getAsString();
    }

    private String fill(String answer) {
        if (answer.contains("${next}")) { // a new number, such as a new order's, the same throughout the answer
            answer = answer.replace("${next}", String.valueOf(next.incrementAndGet()));
        }
        return answer.replace("${server}", base).replace("${ws}", "ws://127.0.0.1:" + ws.getPort());
    }

    private void reply(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", fill(json).getBytes(StandardCharsets.UTF_8));
    }

    /** A zip archive of those entries by name: "$picture", the resource picture, else the entry's JSON. */
    static byte[] archive(JsonObject entries) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            for (Map.Entry<String, JsonElement> entry : entries.entrySet()) {
                zip.putNextEntry(new java.util.zip.ZipEntry(entry.getKey()));
                boolean picture = entry.getValue().isJsonPrimitive() && entry.getValue().getAsString().equals("$picture");
                zip.write(picture ? PICTURE : entry.getValue().toString().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
