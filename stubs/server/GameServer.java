/*
 * Stand-in for the game server, not the real one: a plain program that listens on a loopback port,
 * keeps one account in memory (and those made with 1402000, each with its own hero) and answers
 * the client's requests, printing each request it gets (command and fields) on standard output.
 *
 * Usage: java -cp target/classes server.GameServer PORT [NAME PASSWORD [LEVEL]]
 * LEVEL is the protocol level it speaks (apiLevel), 7 unless given.
 */
package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class GameServer implements Runnable {
    /** The protocol version the stand-in speaks, sent at login; set it before the client logs in. */
    static int apiLevel = 7;

    private final ServerSocket serverSocket;
    private String name;
    String password;
    /** The races a hero can have (Hero.owner), in the order of their numbers. */
    static final String[] RACES = {"Человек", "Эльф", "Орк"};
    /**
     * The hero of the account logged in last (the one account's at first), and the parts of the
     * game, each answering its own commands.
     */
    Hero hero = new Hero();
    private final Hero first = hero;
    /** Accounts made with 1402000: name to password, and name to the account's own hero. */
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, Hero> heroes = new HashMap<String, Hero>();
    final Account account = new Account(this);
    final World world = new World(this);
    final Inventory inventory = new Inventory(this);
    final Shop shop = new Shop(this);
    final Clan clan = new Clan(this);
    final Arena arena = new Arena(this);
    final Market market = new Market(this);

    public GameServer(int port, String name, String password) throws IOException {
        this.serverSocket = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        this.name = name;
        this.password = password;
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(Integer.parseInt(args[0]),
                args.length > 1 ? args[1] : "hero", args.length > 2 ? args[2] : "secret");
        apiLevel = args.length > 3 ? Integer.parseInt(args[3]) : apiLevel;
        System.out.println("game server stand-in on " + server.getPort() + ", account " + server.name
                + ", protocol level " + apiLevel);
        server.run();
    }

    /** Sets the password of the account logged in (the one of hero), the first one's or one made with 1402000. */
    void changePassword(String p) {
        if (hero == first) {
            password = p;
        } else {
            passwords.put(hero.name, p);
        }
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Accepts clients, each served on a thread of its own. */
    public void run() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                new Thread() {
                    public void run() {
                        serve(socket);
                    }
                }.start();
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    /** Each message, both ways, is an int length and that many bytes. */
    private void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                byte[] request = new byte[in.readInt()];
                in.readFully(request);
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                answer(new DataInputStream(new ByteArrayInputStream(request)), new DataOutputStream(buffer));
                out.writeInt(buffer.size());
                buffer.writeTo(out);
                out.flush();
            }
        } catch (EOFException e) {
            // the client closed the connection
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void answer(DataInputStream in, DataOutputStream out) throws IOException {
        int command = in.readInt();
        switch (command) {
            case 1400000: {
                String n = in.readUTF();
                String p = in.readUTF();
                log(command, "login name=" + n + " password=" + p);
                Hero h = n.equals(name) && p.equals(password) ? first : p.equals(passwords.get(n)) ? heroes.get(n) : null;
                if (h != null) {
                    hero = h;
                    out.writeInt(1400001);
                    out.writeInt(apiLevel);
                    hero.write(out, true);
                    account.writeSettings(out);
                    inventory.writeSettings(out);
                    shop.writeSettings(out);
                    clan.writeSettings(out);
                } else {
                    out.writeInt(1400002);
                    out.writeUTF("Неверное имя или пароль");
                }
                break;
            }
            case 1401000:
                log(command, "races");
                out.writeInt(1401001);
                out.writeInt(RACES.length);
                for (String race : RACES) {
                    out.writeUTF(race);
                }
                break;
            case 1402000: {
                String n = in.readUTF();
                String p = in.readUTF();
                int race = in.readByte();
                log(command, "new hero name=" + n + " password=" + p + " race=" + race);
                String refusal = n.trim().length() == 0 ? "Пустое имя" : n.equals(name) || heroes.containsKey(n)
                        ? "Имя " + n + " уже занято" : race < 0 || race >= RACES.length ? "Нет такой расы" : null;
                if (refusal != null) {
                    out.writeInt(1402002);
                    out.writeUTF(refusal);
                    break;
                }
                Hero h = new Hero();
                h.name = n;
                h.owner = race;
                h.speed = first.speed + heroes.size() + 1;
                // walks and looks as the first hero (World sets them)
                h.interval = first.interval;
                h.sprite = first.sprite;
                passwords.put(n, p);
                heroes.put(n, h);
                out.writeInt(1402001);
                break;
            }
            default:
                if (account.answer(command, in, out) || world.answer(command, in, out)
                        || inventory.answer(command, in, out) || shop.answer(command, in, out)
                        || clan.answer(command, in, out) || arena.answer(command, in, out)
                        || market.answer(command, in, out)) {
                    break;
                }
                log(command, "unknown command");
                out.writeInt(command + 2);
                out.writeUTF("Неизвестная команда");
        }
    }

    static void log(int command, String fields) {
        System.out.println("request " + command + " " + fields);
        System.out.flush();
    }
}
