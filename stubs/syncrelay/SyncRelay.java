/*
 * Stand-in for the classroom sync server (Config.screenSyncHostIP / screenSyncHostPort).
 * The app is only a client of that server (socket/ServiceManager); this plain relay lets two
 * copies of the app meet on 127.0.0.1. It speaks the TCP framing of socket/MessagePackage,
 * InnerMessagePackage and PackageData (4-byte big-endian ints):
 *   package = [totalLen incl. itself][item]*,  item = [itemLen incl. 8][dataType][body],
 *   body of dataType 0, 9, 200, 1000, 10000 = [contentLen incl. 8][contentType][payload].
 * What it does, in the order the client asks for it: answers verification (contentType 0) with
 * the ping timeout (9), answers login (UpdateInfo 4) with a UID (SetUID, dataType 2) and
 * ConnectionSuccess (11), takes reconnection by UID (7 -> 12, or error code 12), lists rooms
 * (100/101, <RoomInfoList>) and the users of a room (110, <UserInfoList>), lets users enter and
 * leave rooms (105/106), hands out roles with SetSyncState (112: 1 sender, 2 receiver, 4 host,
 * 5 observer, 6 observable), passes the sender role on the host's request (111), pings every
 * client (ConnectionCheck 5, which the client echoes), relays each package of the sender (or of
 * an observable) to the others in the room, adding the room's book name and the sender's UID,
 * and answers the receivers' requests (200-206, 13, 1400, 1401) from what the sender last sent.
 * Rooms given on the command line always exist; a room id that the conference list (web
 * service) hands out is opened when someone enters it. The UDP media path is not relayed.
 * Start: java syncrelay.SyncRelay <port> [roomId:roomName ...]; tests use start(...)/stop().
 */
package syncrelay;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SyncRelay {

    // dataType codes (GlobalSetting.MessageDataType)
    static final int DT_SCREEN_SYNC = 0, DT_BOOK_NAME = 1, DT_SET_UID = 2, DT_ERROR_CODE = 3,
            DT_BOOK_SYNC = 5, DT_APPLICATION_SYNC = 6, DT_UID = 7, DT_BOOK_PAGE_INDEX = 8,
            DT_BROWSER_SYNC = 9, DT_SCREENSHOT_IMAGE = 17, DT_NOTE_SYNC = 200, DT_MEDIA_STREAM = 1000, DT_CONNECTION = 10000;
    // contentType codes (GlobalSetting.ScreenSyncMessage.fromMessage)
    static final int VERIFICATION = 0, CLOSE_CONNECTION = 3, UPDATE_INFO = 4, CONNECTION_CHECK = 5,
            SENDER_CHANGED = 6, REQUEST_RECONNECTION = 7, CONNECTION_CHECK_TIMEOUT = 9,
            CONNECTION_SUCCESS = 11, RECONNECTION_SUCCESS = 12, REQUEST_SYNC_INFO = 13,
            GET_ALL_ROOM_INFO = 100, GET_ROOM_INFO_WITH_ACCOUNT = 101, REQUEST_ENTER_ROOM = 105,
            REQUEST_LEAVE_ROOM = 106, GET_ALL_USER_INFO = 110, REQUEST_SYNC_STATE = 111,
            SET_SYNC_STATE = 112, REQUEST_OBSERVE = 113, CHECK_EXIST_ROOM_SENDER = 114,
            REQUEST_BOOK_NAME = 200, REQUEST_PAGE_INDEX = 201, REQUEST_BOOK_NOTE = 202,
            REQUEST_SCALE = 203, REQUEST_SCROLL = 204, REQUEST_SCALE_AND_SCROLL = 205,
            REQUEST_PLAYED_ANIMATIONS = 206, REQUEST_SCREENSHOT = 207, OPEN_BOOK = 1000, RETURN_BOOKCASE = 1001,
            PREV_PAGE = 1010, NEXT_PAGE = 1011, JUMP_PAGE = 1012, SCALE = 1013, SCROLL = 1014,
            SCALE_AND_SCROLL = 1015, PLAY_ANIMATION = 1016, SYNC_BOOK_NOTE = 1100, SYNC_SCREENSHOT = 1200,
            BROWSER_REQUEST_URL = 1400, BROWSER_REQUEST_SCROLL = 1401, BROWSER_NAVIGATE = 1452,
            BROWSER_SCROLL = 1453;
    // error codes (GlobalSetting.ErrorCode)
    static final int ERR_UNVERIFIED = 0, ERR_PERMISSION_DENIED = 3, ERR_NO_SUCH_ROOM = 7,
            ERR_NO_SUCH_USER = 10, ERR_RECONNECTION_UID_NOT_FOUND = 12;
    // sync states (GlobalSetting.ScreenSynState)
    static final int STATE_NONE = 0, STATE_SENDER = 1, STATE_RECEIVER = 2, STATE_NON_HOST = 3,
            STATE_HOST = 4, STATE_OBSERVER = 5, STATE_OBSERVABLE = 6;

    static final int MAX_PACKAGE = 64 * 1024 * 1024;

    /** Seconds between pings; the client is told three times this as its timeout. */
    public static int pingSeconds = 5;
    /** How long a user whose socket dropped keeps its UID, room and role for a reconnection. */
    public static long reconnectGraceMillis = 60_000;

    private static SyncRelay running;

    final ServerSocket serverSocket;
    final Map<String, Room> rooms = new LinkedHashMap<>();
    final Map<String, User> usersByUid = new LinkedHashMap<>();
    final List<Client> clients = new ArrayList<>();
    volatile boolean stopped;

    /** One room: its members in entry order and what its sender last showed. */
    static class Room {
        String id, name, beginTime;
        boolean configured;
        final List<User> users = new ArrayList<>();
        String bookName, pageIndex, bookNote, scale, scroll, scaleAndScroll, browserUrl, browserScroll, screenshotPage;
        byte[] screenshot;
        final List<String> playedAnimations = new ArrayList<>();
    }

    /** One signed-in user; it outlives its socket for reconnectGraceMillis. */
    static class User {
        String uid, account = "", userName = "", device = "";
        Room room;
        int state = STATE_NONE;
        boolean host;
        String observedUid;
        Client client;
        long offlineSince;
    }

    /** One TCP connection. */
    class Client implements Runnable {
        final Socket socket;
        final OutputStream out;
        boolean verified;
        int connectionFamily = DT_CONNECTION;
        User user;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void send(byte[] pkg) {
            try {
                synchronized (out) {
                    out.write(pkg);
                    out.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (!stopped) {
                    int total = in.readInt();
                    if (total < 4 || total > MAX_PACKAGE) break;
                    byte[] pkg = new byte[total];
                    writeInt(pkg, 0, total);
                    in.readFully(pkg, 4, total - 4);
                    synchronized (SyncRelay.this) {
                        handlePackage(this, pkg);
                    }
                }
            } catch (EOFException ignored) {
            } catch (IOException ignored) {
            } finally {
                close();
                synchronized (SyncRelay.this) {
                    clients.remove(this);
                    if (user != null && user.client == this) {
                        user.client = null;
                        user.offlineSince = System.currentTimeMillis();
                    }
                }
            }
        }
    }

    /** One parsed item of a package. */
    static class Item {
        int dataType, contentType = -1;
        byte[] raw, payload;

        String text() {
            return new String(payload, StandardCharsets.UTF_8);
        }
    }

    SyncRelay(int port, String... roomSpecs) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        if (roomSpecs == null || roomSpecs.length == 0) roomSpecs = new String[]{"1:Classroom"};
        for (String spec : roomSpecs) {
            int colon = spec.indexOf(':');
            Room room = openRoom(colon < 0 ? spec : spec.substring(0, colon), colon < 0 ? spec : spec.substring(colon + 1));
            room.configured = true;
        }
    }

    // ---------------------------------------------------------------- start / stop

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18090;
        String[] roomSpecs = new String[Math.max(0, args.length - 1)];
        System.arraycopy(args, Math.min(1, args.length), roomSpecs, 0, roomSpecs.length);
        int bound = start(port, roomSpecs);
        System.out.println("sync relay listening on 127.0.0.1:" + bound);
        Thread.currentThread().join(); // the relay's threads are daemons: it runs until it is stopped
    }

    /** Starts the relay on 127.0.0.1 (port 0 picks a free one) and returns the port it took. */
    public static synchronized int start(int port, String... roomSpecs) throws IOException {
        stop();
        SyncRelay relay = new SyncRelay(port, roomSpecs);
        running = relay;
        Thread accept = new Thread(relay::acceptLoop, "syncrelay-accept");
        accept.setDaemon(true);
        accept.start();
        Thread ping = new Thread(relay::pingLoop, "syncrelay-ping");
        ping.setDaemon(true);
        ping.start();
        return relay.serverSocket.getLocalPort();
    }

    public static synchronized void stop() {
        SyncRelay relay = running;
        running = null;
        if (relay == null) return;
        relay.stopped = true;
        try {
            relay.serverSocket.close();
        } catch (IOException ignored) {
        }
        synchronized (relay) {
            for (Client c : new ArrayList<>(relay.clients)) c.close();
            relay.clients.clear();
        }
    }

    void acceptLoop() {
        while (!stopped) {
            try {
                Socket s = serverSocket.accept();
                s.setTcpNoDelay(true);
                Client c = new Client(s);
                synchronized (this) {
                    clients.add(c);
                }
                Thread t = new Thread(c, "syncrelay-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (stopped) return;
            }
        }
    }

    void pingLoop() {
        while (!stopped) {
            try {
                Thread.sleep(pingSeconds * 1000L);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (this) {
                for (Client c : new ArrayList<>(clients)) {
                    if (c.verified) c.send(pkg(complex(c.connectionFamily, CONNECTION_CHECK, new byte[0])));
                }
                long now = System.currentTimeMillis();
                for (User u : new ArrayList<>(usersByUid.values())) {
                    if (u.client == null && now - u.offlineSince > reconnectGraceMillis) dropUser(u);
                }
            }
        }
    }

    // ---------------------------------------------------------------- dispatch

    void handlePackage(Client c, byte[] pkg) {
        List<Item> items = parse(pkg);
        if (items.isEmpty()) return;
        boolean relayed = false;
        for (Item it : items) {
            boolean control = it.dataType == DT_CONNECTION
                    || ((it.dataType == DT_SCREEN_SYNC) && it.contentType >= 0 && it.contentType <= 114)
                    || (it.dataType == DT_SCREEN_SYNC && it.contentType >= 200 && it.contentType <= 300)
                    || (it.dataType == DT_BROWSER_SYNC && (it.contentType == BROWSER_REQUEST_URL || it.contentType == BROWSER_REQUEST_SCROLL));
            if (!c.verified && !(control && it.contentType == VERIFICATION)) {
                c.send(pkg(errorItem(ERR_UNVERIFIED)));
                return;
            }
            if (control) {
                handleControl(c, it);
            } else if (it.dataType == DT_MEDIA_STREAM && isStreamServerRequest(it.contentType)) {
                // stream sockets, stream lists and desktop capture are the media server's part: not relayed
            } else if (!relayed && c.user != null && c.user.room != null) {
                relayed = true;
                relay(c.user, items);
            }
        }
    }

    void handleControl(Client c, Item it) {
        int family = it.dataType == DT_CONNECTION ? DT_CONNECTION : DT_SCREEN_SYNC;
        User u = c.user;
        switch (it.contentType) {
            case VERIFICATION:
                c.verified = true;
                c.connectionFamily = family;
                c.send(pkg(complex(family, CONNECTION_CHECK_TIMEOUT, intBytes(pingSeconds * 3))));
                return;
            case CONNECTION_CHECK:
                return; // the client's echo of our ping: it is alive
            case UPDATE_INFO:
                login(c, it.text());
                return;
            case REQUEST_RECONNECTION: {
                User known = usersByUid.get(it.text());
                if (known == null) {
                    c.send(pkg(errorItem(ERR_RECONNECTION_UID_NOT_FOUND)));
                    return;
                }
                if (known.client != null && known.client != c) known.client.close();
                known.client = c;
                c.user = known;
                c.send(pkg(complex(c.connectionFamily, RECONNECTION_SUCCESS, new byte[0])));
                if (known.room != null) {
                    if (known.host) sendState(known, STATE_HOST);
                    sendState(known, known.state);
                }
                return;
            }
            case CLOSE_CONNECTION:
                if (u != null) dropUser(u);
                c.close();
                return;
            case GET_ALL_ROOM_INFO:
            case GET_ROOM_INFO_WITH_ACCOUNT:
                c.send(pkg(complex(family, it.contentType, utf8(roomListXml()))));
                return;
            default:
        }
        if (u == null) {
            c.send(pkg(errorItem(ERR_NO_SUCH_USER)));
            return;
        }
        switch (it.contentType) {
            case REQUEST_ENTER_ROOM:
                enterRoom(u, it.text().trim());
                return;
            case REQUEST_LEAVE_ROOM:
                leaveRoom(u);
                return;
            case GET_ALL_USER_INFO:
                c.send(pkg(complex(family, GET_ALL_USER_INFO, utf8(userListXml(u.room)))));
                return;
            case REQUEST_SYNC_STATE:
                requestSyncState(u, it.payload);
                return;
            case REQUEST_OBSERVE:
                requestObserve(u, it.text().trim());
                return;
            case CHECK_EXIST_ROOM_SENDER:
                c.send(pkg(complex(family, CHECK_EXIST_ROOM_SENDER, utf8(sender(u.room) != null ? "True" : "False"))));
                return;
            default:
        }
        answerRequest(u, it);
    }

    // ---------------------------------------------------------------- users and rooms

    void login(Client c, String userInfoXml) {
        User u = c.user;
        if (u == null) {
            // the same app coming back on a new socket without its UID takes its place again
            String account = tag(userInfoXml, "Account", ""), device = tag(userInfoXml, "Device", "");
            for (User o : usersByUid.values()) {
                if (o.client == null && o.account.equals(account) && o.device.equals(device)) {
                    u = o;
                    break;
                }
            }
        }
        if (u != null && c.user == null) {
            u.client = c;
            c.user = u;
        } else if (u == null) {
            u = new User();
            u.uid = UUID.randomUUID().toString();
            usersByUid.put(u.uid, u);
            u.client = c;
            c.user = u;
        }
        u.account = tag(userInfoXml, "Account", u.account);
        u.userName = tag(userInfoXml, "UserName", u.userName);
        u.device = tag(userInfoXml, "Device", u.device);
        c.send(pkg(raw(DT_SET_UID, utf8(u.uid))));
        c.send(pkg(complex(c.connectionFamily, CONNECTION_SUCCESS, new byte[0])));
        if (u.room != null) {
            if (u.host) sendState(u, STATE_HOST);
            sendState(u, u.state);
        }
    }

    Room openRoom(String id, String name) {
        Room room = rooms.get(id);
        if (room == null) {
            room = new Room();
            room.id = id;
            room.name = name;
            room.beginTime = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date());
            rooms.put(id, room);
        }
        return room;
    }

    void enterRoom(User u, String roomId) {
        if (roomId.isEmpty()) {
            sendTo(u, pkg(errorItem(ERR_NO_SUCH_ROOM)));
            return;
        }
        if (u.room != null) {
            if (u.room.id.equals(roomId)) {
                if (u.host) sendState(u, STATE_HOST);
                sendState(u, u.state);
                pushUserList(u.room);
                return;
            }
            leaveRoom(u);
        }
        Room room = openRoom(roomId, roomId);
        room.users.add(u);
        u.room = room;
        u.observedUid = null;
        boolean firstIn = host(room) == null;
        if (firstIn) {
            u.host = true;
            sendState(u, STATE_HOST);
        } else {
            u.host = false;
            sendState(u, STATE_NON_HOST);
        }
        if (firstIn && sender(room) == null) {
            u.state = STATE_SENDER;
            sendState(u, STATE_SENDER);
            broadcastConnection(room, SENDER_CHANGED, utf8(u.uid), u);
        } else {
            u.state = STATE_RECEIVER;
            sendState(u, STATE_RECEIVER);
            sendTo(u, pkg(complex(family(u), CHECK_EXIST_ROOM_SENDER, utf8(sender(room) != null ? "True" : "False"))));
        }
        pushUserList(room);
    }

    void leaveRoom(User u) {
        Room room = u.room;
        if (room == null) return;
        room.users.remove(u);
        u.room = null;
        boolean wasSender = u.state == STATE_SENDER;
        boolean wasHost = u.host;
        u.host = false;
        u.state = STATE_NONE;
        u.observedUid = null;
        sendState(u, STATE_NONE);
        for (User o : room.users) {
            if (u.uid.equals(o.observedUid)) {
                o.observedUid = null;
                o.state = STATE_RECEIVER;
                sendState(o, STATE_RECEIVER);
            }
        }
        if (wasHost && !room.users.isEmpty()) {
            User next = room.users.get(0);
            next.host = true;
            sendState(next, STATE_HOST);
        }
        if (wasSender) broadcastConnection(room, SENDER_CHANGED, new byte[0], null);
        if (room.users.isEmpty() && !room.configured) rooms.remove(room.id);
        else pushUserList(room);
    }

    void dropUser(User u) {
        leaveRoom(u);
        usersByUid.remove(u.uid);
        if (u.client != null) u.client.user = null;
        u.client = null;
    }

    /** Payload: [int action][UID]; action 1 makes that user the sender, 2 takes the role back. */
    void requestSyncState(User requester, byte[] payload) {
        Room room = requester.room;
        if (room == null || payload.length < 4) {
            sendTo(requester, pkg(errorItem(ERR_NO_SUCH_ROOM)));
            return;
        }
        if (!requester.host) {
            sendTo(requester, pkg(errorItem(ERR_PERMISSION_DENIED)));
            return;
        }
        int action = readInt(payload, 0);
        User target = usersByUid.get(new String(payload, 4, payload.length - 4, StandardCharsets.UTF_8).trim());
        if (target == null || target.room != room) {
            sendTo(requester, pkg(errorItem(ERR_NO_SUCH_USER)));
            return;
        }
        if (action == 1) {
            User old = sender(room);
            if (old != null && old != target) {
                old.state = STATE_RECEIVER;
                sendState(old, STATE_RECEIVER);
            }
            if (target.state != STATE_SENDER) {
                target.state = STATE_SENDER;
                target.observedUid = null;
                sendState(target, STATE_SENDER);
            }
            broadcastConnection(room, SENDER_CHANGED, utf8(target.uid), null);
        } else {
            if (target.state == STATE_SENDER) {
                target.state = STATE_RECEIVER;
                sendState(target, STATE_RECEIVER);
                broadcastConnection(room, SENDER_CHANGED, new byte[0], null);
            }
        }
        pushUserList(room);
    }

    /** The requester watches the user with that UID: observer (5) and observable (6). */
    void requestObserve(User requester, String targetUid) {
        User target = usersByUid.get(targetUid);
        if (requester.room == null || target == null || target.room != requester.room || target == requester) {
            sendTo(requester, pkg(errorItem(ERR_NO_SUCH_USER)));
            return;
        }
        requester.state = STATE_OBSERVER;
        requester.observedUid = target.uid;
        sendState(requester, STATE_OBSERVER);
        if (target.state != STATE_SENDER) target.state = STATE_OBSERVABLE;
        sendState(target, STATE_OBSERVABLE);
        pushUserList(requester.room);
    }

    // ---------------------------------------------------------------- relay and answers

    /** Sends a sender's (or an observable's) package on to the room and remembers what it shows. */
    void relay(User from, List<Item> items) {
        Room room = from.room;
        List<User> targets = new ArrayList<>();
        for (User o : room.users) {
            if (o == from || o.client == null) continue;
            if (from.state == STATE_SENDER && (o.state == STATE_RECEIVER || o.state == STATE_OBSERVABLE || o.state == STATE_NONE)) {
                targets.add(o);
            } else if (from.uid.equals(o.observedUid)) {
                targets.add(o);
            } else if (items.get(0).dataType == DT_MEDIA_STREAM && items.get(0).contentType >= 2100) {
                targets.add(o); // conversation requests and answers go to every member
            }
        }
        if (from.state == STATE_SENDER) remember(room, items);
        if (targets.isEmpty()) return;
        boolean hasBookName = false, hasUid = false;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Item it : items) {
            hasBookName |= it.dataType == DT_BOOK_NAME;
            hasUid |= it.dataType == DT_UID;
            body.write(it.raw, 0, it.raw.length);
        }
        if (!hasBookName && room.bookName != null && !room.bookName.isEmpty() && from.state == STATE_SENDER) {
            byte[] b = raw(DT_BOOK_NAME, utf8(room.bookName));
            body.write(b, 0, b.length);
        }
        if (!hasUid) {
            byte[] b = raw(DT_UID, utf8(from.uid));
            body.write(b, 0, b.length);
        }
        byte[] out = pkg(body.toByteArray());
        for (User o : targets) sendTo(o, out);
    }

    void remember(Room room, List<Item> items) {
        for (Item it : items) {
            if (it.dataType == DT_BOOK_NAME) room.bookName = it.text();
            else if (it.dataType == DT_BOOK_PAGE_INDEX) room.pageIndex = it.text();
            else if (it.dataType == DT_SCREEN_SYNC) {
                String s = it.text();
                switch (it.contentType) {
                    case OPEN_BOOK: room.bookName = s; room.pageIndex = null; room.playedAnimations.clear(); break;
                    case RETURN_BOOKCASE: room.bookName = null; room.pageIndex = null; room.playedAnimations.clear(); break;
                    case PREV_PAGE: case NEXT_PAGE: case JUMP_PAGE:
                        if (!s.equals(room.pageIndex)) room.playedAnimations.clear();
                        room.pageIndex = s;
                        break;
                    case SCALE: room.scale = s; break;
                    case SCROLL: room.scroll = s; break;
                    case SCALE_AND_SCROLL: room.scaleAndScroll = s; break;
                    case PLAY_ANIMATION: room.playedAnimations.add(s); break;
                    case SYNC_BOOK_NOTE: room.bookNote = s; break;
                    case SYNC_SCREENSHOT: room.screenshot = it.payload; room.screenshotPage = room.pageIndex; break;
                    default:
                }
            } else if (it.dataType == DT_BROWSER_SYNC) {
                if (it.contentType == BROWSER_NAVIGATE) room.browserUrl = it.text();
                else if (it.contentType == BROWSER_SCROLL) room.browserScroll = it.text();
            }
        }
    }

    /** A receiver asks for the current state: answered with the same contentType. */
    void answerRequest(User u, Item it) {
        Room room = u.room;
        if (room == null) return;
        User sender = sender(room);
        String answer = null;
        boolean withBook = false;
        switch (it.contentType) {
            case REQUEST_BOOK_NAME: answer = room.bookName; withBook = true; break;
            case REQUEST_PAGE_INDEX: answer = room.pageIndex; break;
            case REQUEST_BOOK_NOTE: answer = room.bookNote; break;
            case REQUEST_SCALE: answer = room.scale; break;
            case REQUEST_SCROLL: answer = room.scroll; break;
            case REQUEST_SCALE_AND_SCROLL: answer = room.scaleAndScroll; break;
            case REQUEST_PLAYED_ANIMATIONS:
                answer = room.playedAnimations.isEmpty() ? null : String.join(";", room.playedAnimations);
                break;
            case BROWSER_REQUEST_URL: answer = room.browserUrl; break;
            case BROWSER_REQUEST_SCROLL: answer = room.browserScroll; break;
            case REQUEST_SYNC_INFO:
                if (sender == null) return;
                answer = ""; withBook = true;
                break;
            case REQUEST_SCREENSHOT:
                if (sender == null || room.screenshot == null) return;
                ByteArrayOutputStream shot = new ByteArrayOutputStream();
                byte[] part = complex(it.dataType, REQUEST_SCREENSHOT, new byte[0]);
                shot.write(part, 0, part.length);
                part = raw(DT_SCREENSHOT_IMAGE, room.screenshot);
                shot.write(part, 0, part.length);
                part = raw(DT_BOOK_PAGE_INDEX, utf8(room.screenshotPage != null ? room.screenshotPage : room.pageIndex));
                shot.write(part, 0, part.length);
                sendTo(u, pkg(shot.toByteArray()));
                return;
            default:
                return; // nothing kept for it (note state, book state)
        }
        if (answer == null || sender == null) return;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] first = complex(it.dataType, it.contentType, utf8(answer));
        body.write(first, 0, first.length);
        if (withBook && room.bookName != null && !room.bookName.isEmpty()) {
            byte[] b = raw(DT_BOOK_NAME, utf8(room.bookName));
            body.write(b, 0, b.length);
            if (room.pageIndex != null) {
                b = raw(DT_BOOK_PAGE_INDEX, utf8(room.pageIndex));
                body.write(b, 0, b.length);
            }
        }
        sendTo(u, pkg(body.toByteArray()));
    }

    // ---------------------------------------------------------------- helpers

    User host(Room room) {
        for (User o : room.users) if (o.host) return o;
        return null;
    }

    User sender(Room room) {
        if (room == null) return null;
        for (User o : room.users) if (o.state == STATE_SENDER) return o;
        return null;
    }

    int family(User u) {
        return u.client != null ? u.client.connectionFamily : DT_CONNECTION;
    }

    void sendTo(User u, byte[] pkg) {
        if (u.client != null) u.client.send(pkg);
    }

    void sendState(User u, int state) {
        sendTo(u, pkg(complex(family(u), SET_SYNC_STATE, intBytes(state))));
    }

    void broadcastConnection(Room room, int contentType, byte[] payload, User except) {
        for (User o : room.users) if (o != except) sendTo(o, pkg(complex(family(o), contentType, payload)));
    }

    void pushUserList(Room room) {
        String xml = userListXml(room);
        for (User o : room.users) sendTo(o, pkg(complex(family(o), GET_ALL_USER_INFO, utf8(xml))));
    }

    String roomListXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><RoomInfoList>");
        for (Room r : rooms.values()) {
            sb.append("<RoomInfo><RoomID>").append(esc(r.id)).append("</RoomID><RoomName>").append(esc(r.name))
                    .append("</RoomName><UserCount>").append(r.users.size()).append("</UserCount><BeginTime>")
                    .append(esc(r.beginTime)).append("</BeginTime></RoomInfo>");
        }
        return sb.append("</RoomInfoList>").toString();
    }

    String userListXml(Room room) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><UserInfoList>");
        if (room != null) {
            for (User o : room.users) {
                sb.append("<UserInfo><Account>").append(esc(o.account)).append("</Account><UserName>")
                        .append(esc(o.userName)).append("</UserName><Device>").append(esc(o.device))
                        .append("</Device><State>").append(o.state).append("</State><UID>").append(o.uid)
                        .append("</UID><IsHost>").append(o.host ? "True" : "False").append("</IsHost></UserInfo>");
            }
        }
        return sb.append("</UserInfoList>").toString();
    }

    static String tag(String xml, String name, String def) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : def;
    }

    static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static List<Item> parse(byte[] pkg) {
        List<Item> items = new ArrayList<>();
        int total = readInt(pkg, 0);
        int off = 4;
        while (off + 8 <= total) {
            int len = readInt(pkg, off);
            if (len < 8 || off + len > total) break;
            Item it = new Item();
            it.dataType = readInt(pkg, off + 4);
            it.raw = new byte[len];
            System.arraycopy(pkg, off, it.raw, 0, len);
            byte[] body = new byte[len - 8];
            System.arraycopy(pkg, off + 8, body, 0, body.length);
            if (isComplex(it.dataType) && body.length >= 8) {
                int contentLen = Math.max(8, Math.min(readInt(body, 0), body.length));
                it.contentType = readInt(body, 4);
                it.payload = new byte[contentLen - 8];
                System.arraycopy(body, 8, it.payload, 0, it.payload.length);
            } else {
                it.payload = body;
            }
            items.add(it);
            off += len;
        }
        return items;
    }

    static boolean isStreamServerRequest(int contentType) {
        return (contentType >= 2001 && contentType <= 2010) || contentType == 2050 || contentType == 2051
                || contentType == 2310 || contentType == 3000;
    }

    static boolean isComplex(int dataType) {
        return dataType == DT_SCREEN_SYNC || dataType == DT_BROWSER_SYNC || dataType == DT_NOTE_SYNC
                || dataType == DT_MEDIA_STREAM || dataType == DT_CONNECTION;
    }

    static byte[] complex(int dataType, int contentType, byte[] payload) {
        byte[] b = new byte[16 + payload.length];
        writeInt(b, 0, b.length);
        writeInt(b, 4, dataType);
        writeInt(b, 8, 8 + payload.length);
        writeInt(b, 12, contentType);
        System.arraycopy(payload, 0, b, 16, payload.length);
        return b;
    }

    static byte[] raw(int dataType, byte[] payload) {
        byte[] b = new byte[8 + payload.length];
        writeInt(b, 0, b.length);
        writeInt(b, 4, dataType);
        System.arraycopy(payload, 0, b, 8, payload.length);
        return b;
    }

    static byte[] errorItem(int code) {
        return raw(DT_ERROR_CODE, intBytes(code));
    }

    static byte[] pkg(byte[] items) {
        byte[] b = new byte[4 + items.length];
        writeInt(b, 0, b.length);
        System.arraycopy(items, 0, b, 4, items.length);
        return b;
    }

    static byte[] intBytes(int v) {
        byte[] b = new byte[4];
        writeInt(b, 0, v);
        return b;
    }

    static byte[] utf8(String s) {
        return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
    }

    static int readInt(byte[] b, int off) {
        return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
    }

    static void writeInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }
}
