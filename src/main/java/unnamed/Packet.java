package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One request to the game server: begin writes the command, the caller writes its fields to out,
 * Game.send exchanges it, and in then holds the reply, whose first int is the reply code.
 */
public class Packet {
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    public final DataOutputStream out = new DataOutputStream(buffer);
    public DataInputStream in;

    public void begin(int command) throws IOException {
        buffer.reset();
        out.writeInt(command);
    }

    byte[] toByteArray() {
        return buffer.toByteArray();
    }
}
