/*
 * Runs a real GameServer on a free port (0, then read back with getPort) for each test and points
 * Game.serverAddress at it. A wrong password returns the refusal text, and the right one returns
 * null, sets the session fields and counts the bytes sent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import server.GameServer;

public class LoginTest {
    private GameServer server;

    @Before
    public void startServer() throws Exception {
        server = new GameServer(0, "hero", "secret");
        new Thread(server).start();
        Game.serverAddress = "socket://localhost:" + server.getPort();
    }

    @After
    public void stopServer() throws Exception {
        Game.disconnect();
        server.close();
    }

    @Test
    public void loginIsAnsweredAndCounted() throws Exception {
        assertEquals("Неверное имя или пароль", Game.login("hero", "wrong"));
        long sent = Game.bytesSent;
        assertNull(Game.login("hero", "secret"));
        assertTrue(Game.loggedIn);
        assertEquals("secret", Game.loginPassword);
        // 4-byte length + command + two UTF strings
        assertEquals(4 + 4 + 2 + 4 + 2 + 6, Game.bytesSent - sent);
        assertTrue(Game.bytesReceived > 0 && Game.sessionStart > 0);
    }
}
