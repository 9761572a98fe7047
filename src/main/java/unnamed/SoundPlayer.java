package unnamed;

/** The client's sound: ClientHolder holds the one player, and enabled says whether sound is on. */
public final class SoundPlayer {
    public boolean enabled = true;
}
