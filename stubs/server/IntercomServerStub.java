/* Stand-in for the intercom server that the app's WAN link (app.wan.WanConnection) talks to: a TCP
 * server on this machine's loopback address speaking the app's framing (app.net.connect.Protocol:
 * a 33-byte header, the body, FF FF and a checksum that makes all bytes of the frame sum to 0). It
 * answers each logon (status 1 when the body holds the 20-byte name and 32-byte key, else 0) and
 * each heartbeat (status 1), pushes a message or the "logged in elsewhere" notice when told, records
 * the push acks the app sends back, and can drop the link. It logs and prints nothing; its getters
 * report what it saw. */
package server;

import app.net.connect.Protocol;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class IntercomServerStub {

    public static final int PORT = 17700;

    // The app's ProtocolCommands values, copied because that interface reads Android storage when
    // it is initialized, and this server also runs outside Robolectric.
    private static final byte[] CMD_CONNECT = {0x01, 0x00};
    private static final byte[] CMD_APP_LOGON = {0x02, 0x60};
    private static final byte[] CMD_HEARTBEAT = {0x04, 0x60};
    private static final byte[] CMD_PUSH_MSG = {0x00, 0x63};
    private static final byte[] CMD_LOGOUT = {0x0c, 0x60};

    private static final int HEADER_LENGTH = 33;
    private static final int TAIL_LENGTH = 3;
    private static final int NAME_LENGTH = 20;
    private static final int KEY_LENGTH = 32;

    private final int port;
    private ServerSocket serverSocket;
    private volatile Socket client;
    private final Object writeLock = new Object();

    private final AtomicInteger nextCommandId = new AtomicInteger(1);
    private final AtomicInteger connections = new AtomicInteger();
    private final AtomicInteger logons = new AtomicInteger();
    private final AtomicInteger refusedLogons = new AtomicInteger();
    private final AtomicInteger heartbeats = new AtomicInteger();
    private final List<Integer> acks = new CopyOnWriteArrayList<>();
    private volatile String logonName;

    public IntercomServerStub() {
        this(PORT);
    }

    public IntercomServerStub(int port) {
        this.port = port;
    }

    /** Listens on the loopback address; a client can connect as soon as this returns. */
    public void start() throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread acceptor = new Thread(this::acceptClients, "intercom-server-stub");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        dropLink();
    }

    /** Closes the current client's socket, as a server or network losing the link would. */
    public void dropLink() {
        Socket socket = client;
        client = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Pushes text (UTF-8) to the current client under a fresh command id, which it returns. */
    public int push(String text) throws IOException {
        int commandId = nextCommandId.getAndIncrement();
        send(CMD_PUSH_MSG, intBytes(commandId), (byte) 0, new byte[8],
                text.getBytes(StandardCharsets.UTF_8));
        return commandId;
    }

    /** Tells the current client its user has logged in elsewhere, giving the reason byte. */
    public void logout(int reason) throws IOException {
        send(CMD_LOGOUT, intBytes(nextCommandId.getAndIncrement()), (byte) 0,
                new byte[8], new byte[]{(byte) reason});
    }

    /** Clients accepted so far. */
    public int getConnections() {
        return connections.get();
    }

    /** Logons answered with status 1. */
    public int getLogons() {
        return logons.get();
    }

    /** Logons answered with status 0 (malformed). */
    public int getRefusedLogons() {
        return refusedLogons.get();
    }

    /** Heartbeats answered. */
    public int getHeartbeats() {
        return heartbeats.get();
    }

    /** The command ids of the push acks received, in order. */
    public List<Integer> getAcks() {
        return new ArrayList<>(acks);
    }

    /** The name of the last accepted logon, read back from its layout; null before any. */
    public String getLogonName() {
        return logonName;
    }

    private void acceptClients() {
        while (!serverSocket.isClosed()) {
            Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                return;
            }
            connections.incrementAndGet();
            client = socket;
            Thread reader = new Thread(() -> serve(socket), "intercom-server-stub-client");
            reader.setDaemon(true);
            reader.start();
        }
    }

    /** Reads frames until the client goes away; bytes before a frame's magic header are skipped. */
    private void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] magic = Protocol.MAGIC_HEADER;
            while (true) {
                int matched = 0;
                while (matched < magic.length) {
                    byte b = in.readByte();
                    matched = b == magic[matched] ? matched + 1 : (b == magic[0] ? 1 : 0);
                }
                byte[] head = new byte[HEADER_LENGTH];
                System.arraycopy(magic, 0, head, 0, magic.length);
                in.readFully(head, magic.length, HEADER_LENGTH - magic.length);
                int totalLength = ByteBuffer.wrap(head, 13, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                if (totalLength < HEADER_LENGTH + TAIL_LENGTH) {
                    continue;
                }
                byte[] rest = new byte[totalLength - HEADER_LENGTH];
                in.readFully(rest);
                handleFrame(socket, head, rest);
            }
        } catch (IOException e) {
            // the client closed the link, or dropLink/stop closed it
        } finally {
            if (client == socket) {
                client = null;
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void handleFrame(Socket socket, byte[] head, byte[] rest) throws IOException {
        byte[] sessionId = Arrays.copyOfRange(head, 5, 7);
        byte[] commandId = Arrays.copyOfRange(head, 7, 11);
        byte[] deviceId = Arrays.copyOfRange(head, 17, 25);
        int bodyLength = rest.length - TAIL_LENGTH;
        byte[] body = Arrays.copyOf(rest, bodyLength);
        byte sum = 0;
        for (byte b : head) {
            sum += b;
        }
        for (byte b : rest) {
            sum += b;
        }
        boolean intact = sum == 0 && rest[bodyLength] == (byte) 0xFF && rest[bodyLength + 1] == (byte) 0xFF;

        if (Arrays.equals(CMD_APP_LOGON, sessionId)) {
            boolean ok = intact && body.length == NAME_LENGTH + KEY_LENGTH;
            if (ok) {
                logonName = readName(body);
                logons.incrementAndGet();
            } else {
                refusedLogons.incrementAndGet();
            }
            reply(socket, sessionId, commandId, (byte) (ok ? 1 : 0), deviceId, new byte[0]);
        } else if (!intact) {
            return;
        } else if (Arrays.equals(CMD_HEARTBEAT, sessionId)) {
            heartbeats.incrementAndGet();
            reply(socket, sessionId, commandId, (byte) 1, deviceId, new byte[0]);
        } else if (Arrays.equals(CMD_PUSH_MSG, sessionId)) {
            acks.add(ByteBuffer.wrap(commandId).order(ByteOrder.LITTLE_ENDIAN).getInt());
        }
    }

    /** The app writes the name reversed after 0xFF padding: read it back to front up to the padding. */
    private static String readName(byte[] body) {
        StringBuilder name = new StringBuilder();
        for (int i = NAME_LENGTH - 1; i >= 0; i--) {
            if (body[i] == (byte) 0xFF || body[i] == 0) {
                break;
            }
            name.append((char) (body[i] & 0xFF));
        }
        return name.toString();
    }

    private void send(byte[] sessionId, byte[] commandId, byte status, byte[] requestCode, byte[] body)
            throws IOException {
        Socket socket = client;
        if (socket == null) {
            throw new IOException("no client connected");
        }
        reply(socket, sessionId, commandId, status, requestCode, body);
    }

    private void reply(Socket socket, byte[] sessionId, byte[] commandId, byte status, byte[] requestCode,
            byte[] body) throws IOException {
        int totalLength = HEADER_LENGTH + body.length + TAIL_LENGTH;
        ByteBuffer frame = ByteBuffer.allocate(totalLength);
        frame.put(Protocol.MAGIC_HEADER);
        frame.put(CMD_CONNECT);
        frame.put(sessionId);
        frame.put(commandId);
        frame.put((byte) 0);
        frame.put(status);
        frame.put(intBytes(totalLength));
        frame.put(new byte[8]);
        frame.put(requestCode);
        frame.put(body);
        frame.put((byte) 0xFF);
        frame.put((byte) 0xFF);
        byte sum = 0;
        for (int i = 0; i < totalLength - 1; i++) {
            sum += frame.get(i);
        }
        frame.put((byte) -sum);
        synchronized (writeLock) {
            OutputStream out = socket.getOutputStream();
            out.write(frame.array());
            out.flush();
        }
    }

    private static byte[] intBytes(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }
}
