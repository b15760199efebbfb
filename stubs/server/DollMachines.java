package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Stands in for the doll machines, devices that aren't here, for the server stand-in (ServerStandIn, which grants the
 * games, 51060211): one web socket on 127.0.0.1 behind TLS, with a key and a self-signed certificate of its own made at
 * its start ({@link #certificate}, which the host is set to trust, as a device is), where the machine of each doll room
 * answers at the room's path (wss://127.0.0.1:port/roomId). A phone connected, the machine says Ready; the coin (Insert,
 * its extra the play record id) of the game going on at it comes back as Coin with that id; Control moves the claw
 * (l, r, u, d; A, D, W, S stop it) and its grab (b) ends the game: Result, whether it caught (the machine's "catches" in
 * the data file), and the machine is idle again; a game goes on until its grab (the machines keep no time of their own).
 * The room hears it on its socket, as the doll room reads it: the player at a new game (10010831, her userId, nickname and
 * portrait), at the grab the result (10010832, her userId and nickname and catchResult) and the machine idle again
 * (10010833, her userId and nickname). It keeps each game's player and end, from which the stand-in answers a user's
 * dolls ({@link #gamesOf}). What it gets goes to the stand-in's received list as "machine ...".
 */
final class DollMachines extends WebSocketServer {

    private final List<String> received;
    /** Sends a message to every connection of a room (the stand-in's room socket). */
    private final java.util.function.BiConsumer<Long, String> toRoom;
    private final Certificate certificate;
    /** The TLS socket the phones connect to, in front of the machines' socket. */
    private final ServerSocket front;
    /** The game going on at each machine, by its room: its play record id. */
    private final Map<Long, Long> games = new ConcurrentHashMap<>();
    /** Each play record's machine (its data file entry), by the record's id. */
    private final Map<Long, JsonObject> records = new ConcurrentHashMap<>();
    /** The play record whose coin each connection put in. */
    private final Map<WebSocket, Long> coins = new ConcurrentHashMap<>();
    /** Each play record's player: her userId, nickname and portrait. */
    private final Map<Long, JsonObject> players = new ConcurrentHashMap<>();
    /** Each ended game's end, its grab's time ("yyyy-MM-dd HH:mm"), by its play record id. */
    private final Map<Long, String> ends = new ConcurrentHashMap<>();

    DollMachines(List<String> received, java.util.function.BiConsumer<Long, String> toRoom) throws Exception {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.received = received;
        this.toRoom = toRoom;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        KeyPair key = generator.generateKeyPair();
        certificate = selfSigned(key);
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("machine", key.getPrivate(), new char[0], new Certificate[] {certificate});
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, new char[0]);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        front = tls.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    }

    /**
     * Starts the machines' socket and its TLS front: each connection to the front, its TLS undone, is handed on to the
     * socket (whose own TLS channel, Java-WebSocket 1.3.4's, at times stalls after the handshake).
     */
    @Override
    public void start() {
        super.start();
        Thread accept = new Thread(() -> {
            while (!front.isClosed()) {
                try {
                    Socket phone = front.accept();
                    Socket machine = new Socket("127.0.0.1", getPort());
                    pump(phone, machine);
                    pump(machine, phone);
                } catch (IOException closed) {
                }
            }
        }, "DollMachinesFront");
        accept.setDaemon(true);
        accept.start();
    }

    @Override
    public void stop() throws IOException, InterruptedException {
        front.close();
        super.stop();
    }

    /** What comes from one socket goes on to the other until either ends, which closes both. */
    private static void pump(Socket from, Socket to) {
        Thread pump = new Thread(() -> {
            try (Socket in = from; Socket out = to) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.getInputStream().read(buffer)) >= 0; ) {
                    out.getOutputStream().write(buffer, 0, n);
                }
            } catch (IOException closed) {
            }
        });
        pump.setDaemon(true);
        pump.start();
    }

    /** The machines' certificate, which a host trusts to reach them. */
    Certificate certificate() {
        return certificate;
    }

    /** The socket address of the room's machine. */
    String address(String roomId) {
        return "wss://127.0.0.1:" + front.getLocalPort() + "/" + roomId;
    }

    /** Whether a game goes on at the room's machine. */
    boolean playing(long roomId) {
        return games.containsKey(roomId);
    }

    /** The player (userId, nickname, portrait) of the game going on at the room's machine, or null. */
    JsonObject player(long roomId) {
        Long game = games.get(roomId);
        return game == null ? null : players.get(game);
    }

    /** A new game at the room's machine, its play record id the one given, for the player (userId, nickname, portrait), whom the room is told of. */
    void newGame(long roomId, JsonObject machine, long recordId, JsonObject player) {
        games.put(roomId, recordId);
        records.put(recordId, machine);
        players.put(recordId, player);
        JsonObject playing = player.deepCopy();
        playing.addProperty("MsgTag", 10010831);
        toRoom.accept(roomId, playing.toString());
    }

    /** Whether the play record's game, ended, caught the doll: its machine's "catches". */
    boolean caught(long recordId) {
        return records.containsKey(recordId) && !games.containsValue(recordId) && records.get(recordId).get("catches").getAsBoolean();
    }

    /**
     * The user's games (her userId), in the order they were granted: each one's play record (catchDollRecordId), its
     * machine's doll picture (dollPictureUrl) and tickets, and, once it has ended, its end (catchEndTime) and whether it
     * caught the doll (caught).
     */
    List<JsonObject> gamesOf(String userId) {
        List<JsonObject> games = new java.util.ArrayList<>();
        for (Long record : new java.util.TreeSet<>(players.keySet())) {
            if (players.get(record).get("userId").getAsString().equals(userId)) {
                JsonObject game = new JsonObject();
                game.addProperty("catchDollRecordId", record);
                game.add("dollPictureUrl", records.get(record).get("dollPictureUrl"));
                game.add("tickets", records.get(record).get("tickets"));
                game.addProperty("catchEndTime", ends.get(record));
                game.addProperty("caught", caught(record));
                games.add(game);
            }
        }
        return games;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        conn.send("{\"type\":\"Ready\"}");
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String message) {
        received.add("machine " + conn.getResourceDescriptor() + " " + message);
        JsonObject msg = JsonParser.parseString(message).getAsJsonObject();
        long room = Long.parseLong(conn.getResourceDescriptor().substring(1));
        Long game = games.get(room);
        String type = msg.get("type").getAsString();
        if (type.equals("Insert") && game != null && msg.get("extra").getAsString().equals(game.toString())) {
            coins.put(conn, game);
            conn.send("{\"type\":\"Coin\",\"extra\":\"" + game + "\"}");
        } else if (type.equals("Control") && msg.get("data").getAsString().equals("b") && game != null && game.equals(coins.get(conn))) {
            ends.put(game, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            games.values().remove(game);
            boolean caught = records.get(game).get("catches").getAsBoolean();
            conn.send("{\"type\":\"Result\",\"data\":" + caught + "}");
            JsonObject player = players.get(game);
            String who = "\"userId\":" + player.get("userId") + ",\"nickname\":" + player.get("nickname");
            toRoom.accept(room, "{\"MsgTag\":10010832," + who + ",\"catchResult\":" + caught + "}");
            toRoom.accept(room, "{\"MsgTag\":10010833," + who + "}");
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        coins.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
    }

    /** An X.509 certificate (DER) for the key, signed by itself, for CN=doll machine, from a day ago for a year. */
    private static Certificate selfSigned(KeyPair key) throws Exception {
        byte[] name = der(0x30, der(0x31, der(0x30, der(0x06, new byte[] {0x55, 0x04, 0x03}), der(0x0c, "doll machine".getBytes("UTF-8")))));
        byte[] algorithm = der(0x30, der(0x06, new byte[] {0x2a, (byte) 0x86, 0x48, (byte) 0xce, 0x3d, 0x04, 0x03, 0x02})); // ecdsa-with-SHA256
        SimpleDateFormat utc = new SimpleDateFormat("yyMMddHHmmss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        byte[] validity = der(0x30, der(0x17, utc.format(new Date(now - 86400000L)).getBytes("UTF-8")),
                der(0x17, utc.format(new Date(now + 365 * 86400000L)).getBytes("UTF-8")));
        byte[] body = der(0x30, der(0x02, new byte[] {1}), algorithm, name, validity, name, key.getPublic().getEncoded()); // v1
        Signature signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(key.getPrivate());
        signer.update(body);
        byte[] signature = signer.sign();
        byte[] bits = new byte[signature.length + 1]; // no unused bits
        System.arraycopy(signature, 0, bits, 1, signature.length);
        return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der(0x30, body, algorithm, der(0x03, bits))));
    }

    /** A DER element: its tag, its length and the parts given, one after another. */
    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            content.write(part, 0, part.length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int length = content.size();
        if (length >= 128) {
            out.write(length >= 256 ? 0x82 : 0x81);
            if (length >= 256) {
                out.write(length >> 8);
            }
        }
        out.write(length & 0xff);
        out.write(content.toByteArray(), 0, length);
        return out.toByteArray();
    }
}
