/*
 * Records wall-clock intervals as text lines in a shared Vector that nothing here clears.
 */
package unnamed;

import java.util.Vector;

public final class TimingLog {
    public static Vector messages = new Vector();
    public static long startTime;

    public static void startTimer() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Restarts the timer after logging, so successive calls measure consecutive intervals, e.g.
     * "load 42 ms".
     */
    public static void logElapsed(String label) {
        long now = System.currentTimeMillis();
        messages.addElement(new StringBuffer().append(label).append(" ").append(now - startTime).append(" ms").toString());
        startTimer();
    }
}
