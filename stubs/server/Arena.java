package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Part of the game-server stand-in: battles. */
class Arena {
    private final GameServer server;

    Arena(GameServer server) {
        this.server = server;
    }

    /** The settings this part adds to the login reply. */
    void writeSettings(DataOutputStream out) throws IOException {
    }

    /** Answers command if it is one of this part's; false if not. */
    boolean answer(int command, DataInputStream in, DataOutputStream out) throws IOException {
        return false;
    }
}
