package unnamed;

/** Text helpers and the frame clock that MainCanvas sets every frame. */
public final class TextUtil {
    /** Time of the current frame and the time since the one before, in milliseconds. */
    public static long now;
    public static long deltaTime;
}
