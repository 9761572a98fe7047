/*
 * Holds one SMS crystal offer read from the server: the display name, slot and note, the number
 * and key prefix used to build the message, and the crystals granted.
 */
package unnamed;

public final class SmsOffer {
    public int crystals;
    public int slot;
    public String name;
    public String number;
    public String keyPrefix;
    public String note;

    SmsOffer(String name, int slot, String number, String keyPrefix, String note, int crystals) {
        this.name = name;
        this.slot = slot;
        this.number = number;
        this.keyPrefix = keyPrefix;
        this.note = note;
        this.crystals = crystals;
    }
}
