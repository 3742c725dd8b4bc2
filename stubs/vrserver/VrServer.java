/*
 * Stand-in for the VR multiplayer game server that magicvr's Network package talks to (the
 * address the user types in Network/ConnectionView). A plain relay that lets the players of one
 * VR book meet in a room, chat, start the game and pass their state. It speaks the client's
 * protocol: one JSON object per line over TCP, {"Type": ..., "Content": {...}}, and the same
 * JSON in UDP datagrams. The client sends its UDP to the server's TCP port number and listens
 * for UDP on the UDP port it was given, so the server reads UDP on the TCP port and sends UDP to
 * each player's address on the UDP port.
 * What it does:
 *   confirmPlayerAccount {Account, IsHost, IP} -> seats the player on the next free player of the
 *       book (the first one in the room is the host), then sends everybody
 *       playerList {ConnectedPlayerList: [{PlayerID, IsHost, Account}]};
 *       when every player of the book is seated it sends startGame {} to all (after a short
 *       pause, so the lobby shows the last arrival).
 *   sendChatInRoom {PlayerID, Message} -> relayed to the others (the sender shows its own line).
 *   playerLeave {PlayerID} (or a closed connection) -> frees the seat, passes the host on and
 *       sends playerLeave {PlayerID} to the others.
 *   every other TCP message (loadingFinished, object..., groupShow, viveTake, viveDrop) and every
 *       UDP datagram (loadingProgress, playerState) -> relayed to the others (UDP: to the other
 *       machines, since a machine has one UDP port for the game).
 * Start: java vrserver.VrServer <tcpPort> <udpPort> <playerIDs "PL-1,PL-2" | path of the book's
 *        Player.dat>; tests use start(...)/stop(). Binds 127.0.0.1 only.
 * Every socket wait (accept, TCP read, UDP receive) is bounded by READ_TIMEOUT_MS, so stop()
 * ends all of the server's threads and waits for them.
 */
package vrserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VrServer {
    public static final String HOST = "127.0.0.1";
    /** Pause between the room filling up and startGame. */
    public static long startDelayMs = 1500;
    /** Longest single wait on a socket; the threads check for stop() between waits. */
    static final int READ_TIMEOUT_MS = 250;

    private static VrServer running;

    private final int tcpPort;
    private final int udpPort;
    private final List<String> playerIds;
    private final ServerSocket serverSocket;
    private final DatagramSocket udpSocket;
    private final Map<String, Session> seats = new LinkedHashMap<>();
    private final List<String> log = new ArrayList<>();
    private final List<Session> sessions = new ArrayList<>();
    private final List<Thread> threads = new ArrayList<>();
    private volatile boolean closed = false;
    private boolean started = false;

    /** One connected player. */
    private final class Session {
        final Socket socket;
        final OutputStream out;
        String playerId;
        String account = "";
        boolean isHost = false;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            socket.setSoTimeout(READ_TIMEOUT_MS);
            this.out = socket.getOutputStream();
        }

        synchronized void send(String line) {
            try {
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                // the reader thread of this session notices the broken connection
            }
        }
    }

    private VrServer(int tcpPort, int udpPort, List<String> playerIds) throws IOException {
        this.playerIds = new ArrayList<>(playerIds);
        InetAddress host = InetAddress.getByName(HOST);
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(host, tcpPort));
        serverSocket.setSoTimeout(READ_TIMEOUT_MS);
        this.tcpPort = serverSocket.getLocalPort();
        this.udpPort = udpPort;
        udpSocket = new DatagramSocket(new InetSocketAddress(host, this.tcpPort));
        udpSocket.setSoTimeout(READ_TIMEOUT_MS);
        for (String id : this.playerIds) {
            seats.put(id, null);
        }
    }

    /** Starts the server (one at a time); tcpPort 0 picks a free port. */
    public static synchronized VrServer start(int tcpPort, int udpPort, List<String> playerIds) throws IOException {
        stop();
        VrServer server = new VrServer(tcpPort, udpPort, playerIds);
        server.run();
        running = server;
        return server;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.close();
            running = null;
        }
    }

    public int getTcpPort() {
        return tcpPort;
    }

    public int getUdpPort() {
        return udpPort;
    }

    /** The types of the messages received so far, in order ("tcp:sendChatInRoom", "udp:playerState"). */
    public synchronized List<String> getLog() {
        return new ArrayList<>(log);
    }

    public synchronized boolean isStarted() {
        return started;
    }

    /** Starts a daemon thread that stop() waits for. */
    private synchronized void startThread(Runnable body, String name) {
        Thread thread = new Thread(body, name);
        thread.setDaemon(true);
        threads.add(thread);
        thread.start();
    }

    private void run() {
        startThread(() -> {
            while (!closed) {
                try {
                    Socket socket = serverSocket.accept();
                    Session session = new Session(socket);
                    synchronized (this) {
                        if (closed) {
                            closeQuietly(socket);
                            break;
                        }
                        sessions.add(session);
                    }
                    startThread(() -> readSession(session), "vrserver session");
                } catch (SocketTimeoutException e) {
                    // no one knocked; look at closed again
                } catch (IOException e) {
                    if (!closed) {
                        System.err.println("vrserver accept: " + e);
                    }
                }
            }
        }, "vrserver accept");

        startThread(() -> {
            byte[] buffer = new byte[2048];
            while (!closed) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    udpSocket.receive(packet);
                    handleUdp(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8), packet.getAddress());
                } catch (SocketTimeoutException e) {
                    // nothing arrived; look at closed again
                } catch (IOException e) {
                    if (!closed) {
                        System.err.println("vrserver udp: " + e);
                    }
                }
            }
        }, "vrserver udp");
    }

    /** Reads the session's lines until the connection ends or the server stops. */
    private void readSession(Session session) {
        try {
            InputStream in = session.socket.getInputStream();
            ByteArrayOutputStream pending = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            while (!closed) {
                int n;
                try {
                    n = in.read(buffer);
                } catch (SocketTimeoutException e) {
                    // a partial line stays in pending until the rest arrives
                    continue;
                }
                if (n < 0) {
                    break;
                }
                for (int i = 0; i < n; i++) {
                    if (buffer[i] != '\n') {
                        pending.write(buffer[i]);
                        continue;
                    }
                    String line = new String(pending.toByteArray(), StandardCharsets.UTF_8).trim();
                    pending.reset();
                    if (!line.isEmpty()) {
                        handleTcp(session, line);
                    }
                }
            }
        } catch (IOException e) {
            // connection ended
        }
        synchronized (this) {
            sessions.remove(session);
        }
        leave(session);
    }

    private void handleTcp(Session session, String line) {
        Map<String, Object> message;
        try {
            message = Json.parseObject(line);
        } catch (IllegalArgumentException e) {
            System.err.println("vrserver: not JSON: " + line);
            return;
        }
        String type = String.valueOf(message.get("Type"));
        Object contentObject = message.get("Content");
        Map<String, Object> content = contentObject instanceof Map ? Json.asMap(contentObject) : new LinkedHashMap<>();
        synchronized (this) {
            log.add("tcp:" + type);
        }
        switch (type) {
            case "confirmPlayerAccount":
                join(session, content);
                break;
            case "playerLeave":
                leave(session);
                break;
            default:
                // chat and game state go to everybody else in the room
                relayTcp(session, line);
                break;
        }
    }

    private void join(Session session, Map<String, Object> content) {
        List<Session> all;
        boolean full;
        synchronized (this) {
            if (session.playerId != null) {
                return;
            }
            String freeSeat = null;
            for (Map.Entry<String, Session> seat : seats.entrySet()) {
                if (seat.getValue() == null) {
                    freeSeat = seat.getKey();
                    break;
                }
            }
            if (started || freeSeat == null) {
                // the room is playing or full: nobody else gets in
                closeQuietly(session.socket);
                return;
            }
            session.playerId = freeSeat;
            session.account = String.valueOf(content.getOrDefault("Account", ""));
            boolean hasHost = false;
            for (Session s : seats.values()) {
                if (s != null && s.isHost) {
                    hasHost = true;
                }
            }
            session.isHost = !hasHost;
            seats.put(freeSeat, session);
            all = connected();
            full = all.size() == seats.size();
        }
        String playerList = playerListMessage(all);
        for (Session s : all) {
            s.send(playerList);
        }
        if (full) {
            startThread(() -> {
                try {
                    Thread.sleep(startDelayMs);
                } catch (InterruptedException e) {
                    return;
                }
                List<Session> players;
                synchronized (VrServer.this) {
                    if (started || closed || connected().size() != seats.size()) {
                        return;
                    }
                    started = true;
                    players = connected();
                }
                String startGame = "{\"Type\":\"startGame\",\"Content\":{}}";
                for (Session s : players) {
                    s.send(startGame);
                }
            }, "vrserver start");
        }
    }

    private void leave(Session session) {
        List<Session> others;
        String playerId;
        synchronized (this) {
            playerId = session.playerId;
            if (playerId == null || seats.get(playerId) != session) {
                closeQuietly(session.socket);
                return;
            }
            seats.put(playerId, null);
            session.playerId = null;
            others = connected();
            if (session.isHost && !others.isEmpty()) {
                others.get(0).isHost = true;
            }
            if (others.isEmpty()) {
                // an empty room opens again for a new game
                started = false;
            }
        }
        closeQuietly(session.socket);
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("PlayerID", playerId);
        String leaveMessage = message("playerLeave", content);
        String playerList = playerListMessage(others);
        for (Session s : others) {
            s.send(leaveMessage);
            s.send(playerList);
        }
    }

    private void relayTcp(Session from, String line) {
        List<Session> others;
        synchronized (this) {
            if (from.playerId == null) {
                return;
            }
            others = connected();
            others.remove(from);
        }
        for (Session s : others) {
            s.send(line);
        }
    }

    private void handleUdp(String data, InetAddress source) {
        String senderId = null;
        try {
            Map<String, Object> message = Json.parseObject(data.trim());
            synchronized (this) {
                log.add("udp:" + message.get("Type"));
            }
            Object content = message.get("Content");
            if (content instanceof Map) {
                Object id = Json.asMap(content).get("PlayerID");
                senderId = id == null ? null : String.valueOf(id);
            }
        } catch (IllegalArgumentException e) {
            return;
        }
        List<Session> targets;
        synchronized (this) {
            targets = connected();
        }
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        for (Session s : targets) {
            // Not back to the sender, nor to another seat on the sender's own machine (one UDP
            // port per machine: that would be the sender's own socket).
            if (s.playerId == null || s.playerId.equals(senderId) || s.socket.getInetAddress().equals(source)) {
                continue;
            }
            try {
                udpSocket.send(new DatagramPacket(bytes, bytes.length, s.socket.getInetAddress(), udpPort));
            } catch (IOException e) {
                System.err.println("vrserver udp send: " + e);
            }
        }
    }

    private List<Session> connected() {
        List<Session> list = new ArrayList<>();
        for (Session s : seats.values()) {
            if (s != null) {
                list.add(s);
            }
        }
        return list;
    }

    private static String playerListMessage(List<Session> players) {
        List<Object> list = new ArrayList<>();
        for (Session s : players) {
            Map<String, Object> player = new LinkedHashMap<>();
            player.put("PlayerID", s.playerId);
            player.put("IsHost", s.isHost ? "Y" : "N");
            player.put("Account", s.account);
            list.add(player);
        }
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("ConnectedPlayerList", list);
        return message("playerList", content);
    }

    private static String message(String type, Map<String, Object> content) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("Type", type);
        message.put("Content", content);
        return Json.write(message);
    }

    /** Closes every connection and socket and waits (bounded) for the server's threads to end. */
    private void close() {
        closed = true;
        List<Session> all;
        List<Thread> running;
        synchronized (this) {
            all = new ArrayList<>(sessions);
            running = new ArrayList<>(threads);
        }
        for (Session s : all) {
            closeQuietly(s.socket);
        }
        try {
            serverSocket.close();
        } catch (IOException e) {
            // closing anyway
        }
        udpSocket.close();
        long end = System.currentTimeMillis() + 2000;
        for (Thread t : running) {
            t.interrupt();
            long rest = end - System.currentTimeMillis();
            if (rest <= 0 || t == Thread.currentThread()) {
                continue;
            }
            try {
                t.join(rest);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** The Identifier of every Player element of a book's Player.dat, in order. */
    public static List<String> readPlayerIds(File playerFile) throws IOException {
        String xml = new String(Files.readAllBytes(playerFile.toPath()), StandardCharsets.UTF_8);
        List<String> ids = new ArrayList<>();
        Matcher m = Pattern.compile("<Player\\s[^>]*?Identifier\\s*=\\s*\"([^\"]*)\"").matcher(xml);
        while (m.find()) {
            ids.add(m.group(1));
        }
        return ids;
    }

    public static void main(String[] args) throws Exception {
        int tcpPort = args.length > 0 ? Integer.parseInt(args[0]) : 12345;
        int udpPort = args.length > 1 ? Integer.parseInt(args[1]) : 12346;
        String players = args.length > 2 ? args[2] : "PL-1,PL-2";
        List<String> ids = new File(players).isFile() ? readPlayerIds(new File(players)) : Arrays.asList(players.split(","));
        VrServer server = start(tcpPort, udpPort, ids);
        System.out.println("VR server on " + HOST + " TCP/UDP-in " + server.getTcpPort() + ", UDP-out " + udpPort + ", players " + ids);
        Thread.currentThread().join();
    }
}
