package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Part of the game-server stand-in: account settings and the menus' commands (settings, about text, password). */
class Account {
    private final GameServer server;
    /** Password length the settings screen accepts. */
    int minPasswordLength = 6;
    int maxPasswordLength = 12;
    /** Thousandths of the hero's damage stat that the status shows as its damage range. */
    int minDamageFactor = 900;
    int maxDamageFactor = 1100;
    /** Inventory places every hero has, before bought and bonus ones. */
    int baseLimit = 20;
    /** Texts received with 1459000. */
    final List<String> notes = new ArrayList<String>();

    Account(GameServer server) {
        this.server = server;
    }

    /** The settings this part adds to the login reply (Game.readAccountSettings). */
    void writeSettings(DataOutputStream out) throws IOException {
        out.writeInt(minPasswordLength);
        out.writeInt(maxPasswordLength);
        out.writeInt(minDamageFactor);
        out.writeInt(maxDamageFactor);
        out.writeInt(baseLimit);
    }

    /** Answers command if it is one of this part's; false if not. */
    boolean answer(int command, DataInputStream in, DataOutputStream out) throws IOException {
        Hero hero = server.hero;
        switch (command) {
            case 1452000: {
                // the about text; the client keeps its own copy and reads only the code
                hero.description = in.readUTF();
                GameServer.log(command, "about text=" + hero.description);
                out.writeInt(1452001);
                return true;
            }
            case 1458000: {
                // a yes/no setting, kept on the hero: 0 refuse trades, 1 refuse attacks, 2 refuse
                // group invitations, 3 attack on touch, 5 show the minimap
                int index = in.readInt();
                boolean on = in.readInt() == 1;
                GameServer.log(command, "setting index=" + index + " value=" + (on ? 1 : 0));
                switch (index) {
                    case 0: hero.active = on; break;
                    case 1: hero.locked = on; break;
                    case 2: hero.hidden = on; break;
                    case 3: hero.blocked = on; break;
                    case 5: hero.visible = on; break;
                    default:
                        out.writeInt(1458002);
                        return true;
                }
                out.writeInt(1458001);
                hero.write(out, false);
                return true;
            }
            case 1459000: {
                String text = in.readUTF();
                int kind = in.readInt();
                GameServer.log(command, "text=" + text + " kind=" + kind);
                notes.add(text);
                out.writeInt(1459001);
                return true;
            }
            case 4670000: {
                String password = in.readUTF();
                GameServer.log(command, "new password=" + password);
                if (password.indexOf(' ') >= 0 || password.length() < minPasswordLength
                        || password.length() > maxPasswordLength) {
                    out.writeInt(4670002);
                    out.writeUTF("Неверный пароль");
                    return true;
                }
                server.changePassword(password);
                out.writeInt(4670001);
                hero.write(out, false);
                return true;
            }
        }
        return false;
    }
}
