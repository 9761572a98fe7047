package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the game-server stand-in: the one clan of the realm (its name and page text, what an
 * application costs and the level it needs, its members and applications) and the clan screens'
 * commands. The hero starts in it as an officer; hero.label (the hero stream's clan name) says
 * whether the hero is a member.
 */
class Clan {
    /** A hero of a list, written as the client reads a row: name, description, level, look, id. */
    static class Member {
        final String name;
        final String description;
        final int level;
        final int look;
        final int slot;

        Member(String name, String description, int level, int look, int slot) {
            this.name = name;
            this.description = description;
            this.level = level;
            this.look = look;
            this.slot = slot;
        }

        void write(DataOutputStream out) throws IOException {
            out.writeUTF(name);
            out.writeUTF(description);
            out.writeInt(level);
            out.writeShort(look);
            out.writeInt(slot);
        }
    }

    private final GameServer server;
    String name = "Стражи";
    String title = "Клан Стражи: хранители Предела";
    /** Crystals an application costs, and the hero level it needs. */
    int joinCost = 10;
    int minLevel = 2;
    /** The hero's rank while a member: an officer or an elder may accept applications. */
    boolean officer = true;
    boolean elder;
    /** The members other than the hero, and the heroes asking to join. */
    final List<Member> members = new ArrayList<Member>();
    final List<Member> applications = new ArrayList<Member>();

    Clan(GameServer server) {
        this.server = server;
        members.add(new Member("Ратибор", "Глава клана", 12, 0, 1));
        members.add(new Member("Мирослава", "Казначей", 7, 1, 2));
        applications.add(new Member("Всеслав", "Хочу в клан!", 3, 2, 3));
        server.hero.label = name;
    }

    /** The settings this part adds to the login reply. */
    void writeSettings(DataOutputStream out) throws IOException {
        out.writeInt(joinCost);
        out.writeInt(minLevel);
        out.writeBoolean(officer && isMember());
        out.writeBoolean(elder && isMember());
        // the clans of the realm (screen 80): this one
        out.writeInt(1);
        out.writeUTF(name);
    }

    private boolean isMember() {
        return name.equals(server.hero.label);
    }

    /** The clan's members, the hero among them while it is one unless the list is his clan mates (withHero false). */
    private void writeMembers(DataOutputStream out, boolean withHero) throws IOException {
        Hero h = server.hero;
        withHero &= isMember();
        out.writeInt(members.size() + (withHero ? 1 : 0));
        for (Member m : members) {
            m.write(out);
        }
        if (withHero) {
            new Member(h.name, h.description, h.level, h.sprite, 0).write(out);
        }
    }

    /** Answers command if it is one of this part's; false if not. */
    boolean answer(int command, DataInputStream in, DataOutputStream out) throws IOException {
        switch (command) {
            case 4440000:
            case 4470000:
                GameServer.log(command, command == 4440000 ? "clan members" : "clan applications");
                if (!isMember()) {
                    out.writeInt(command + 2);
                    out.writeUTF("Ты не в клане");
                } else if (command == 4440000) {
                    out.writeInt(4440001);
                    writeMembers(out, false);
                } else {
                    out.writeInt(4470001);
                    out.writeInt(applications.size());
                    for (Member m : applications) {
                        m.write(out);
                    }
                }
                return true;
            case 6500000: {
                String clan = in.readUTF();
                GameServer.log(command, "clan page name=" + clan);
                if (clan.equals(name)) {
                    out.writeInt(6500001);
                    out.writeUTF(title);
                    writeMembers(out, true);
                } else {
                    out.writeInt(6500002);
                    out.writeUTF("Нет такого клана");
                }
                return true;
            }
            case 4430000: {
                String clan = in.readUTF();
                Hero h = server.hero;
                GameServer.log(command, "join clan name=" + clan + " level=" + h.level + " crystals=" + h.crystals);
                String refusal = !clan.equals(name) ? "Нет такого клана"
                        : h.label != null ? "Ты уже в клане"
                        : h.level < minLevel ? "Нужно быть уровня " + minLevel
                        : h.crystals < joinCost ? "Не хватает кристаллов" : null;
                if (refusal != null) {
                    out.writeInt(4430002);
                    out.writeUTF(refusal);
                } else {
                    h.crystals -= joinCost;
                    h.label = name;
                    out.writeInt(4430001);
                    h.write(out, false);
                }
                return true;
            }
            case 4460000: {
                int id = in.readInt();
                GameServer.log(command, "accept application id=" + id);
                Member applicant = null;
                for (Member m : applications) {
                    if (m.slot == id) {
                        applicant = m;
                    }
                }
                if (!isMember() || !officer && !elder || applicant == null) {
                    out.writeInt(4460002);
                    out.writeUTF(applicant == null ? "Нет такой заявки" : "У тебя недостаточно прав");
                } else {
                    applications.remove(applicant);
                    members.add(applicant);
                    out.writeInt(4460001);
                }
                return true;
            }
            default:
                return false;
        }
    }
}
