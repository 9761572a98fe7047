package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/** The client's shared state and its one connection to the game server. */
public final class Game {
    /** The running MIDlet. */
    public static Object midlet;
    /** The server's address, a socket:// URL taken from the application property Server-Address. */
    public static String serverAddress;

    public static String loginName;
    public static String loginPassword;
    public static String savedPassword;
    public static boolean loggedIn;

    public static long bytesSent;
    public static long bytesReceived;
    public static long sessionStart;

    private static StreamConnection connection;
    private static DataInputStream input;
    private static DataOutputStream output;

    /**
     * Sends the packet and waits for the reply, which it leaves in p.in. Each message goes as an int
     * length and that many bytes. The connection opens on the first send; after a failure it is
     * closed and the next send opens it again.
     */
    public static synchronized void send(Packet p) throws IOException {
        try {
            if (connection == null) {
                connection = (StreamConnection) Connector.open(serverAddress);
                input = connection.openDataInputStream();
                output = connection.openDataOutputStream();
                sessionStart = System.currentTimeMillis();
            }
            byte[] data = p.toByteArray();
            output.writeInt(data.length);
            output.write(data);
            output.flush();
            bytesSent += data.length + 4;
            byte[] reply = new byte[input.readInt()];
            input.readFully(reply);
            bytesReceived += reply.length + 4;
            p.in = new DataInputStream(new ByteArrayInputStream(reply));
        } catch (IOException e) {
            disconnect();
            throw e;
        }
    }

    public static synchronized void disconnect() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        connection = null;
    }

    /**
     * Logs in: 1400000 [UTF name][UTF password]. Reply 1400001 is success, 1400002 carries the
     * refusal's reason. Returns null once logged in, else the reason.
     */
    public static String login(String name, String password) throws IOException {
        Packet p = new Packet();
        p.begin(1400000);
        p.out.writeUTF(name);
        p.out.writeUTF(password);
        send(p);
        int code = p.in.readInt();
        if (code == 1400001) {
            loginName = name;
            loginPassword = password;
            savedPassword = password;
            loggedIn = true;
            return null;
        }
        if (code == 1400002) {
            return p.in.readUTF();
        }
        throw new IOException("login reply " + code);
    }
}
