package unnamed;

/** Text helpers and the frame clock that MainCanvas sets every frame. */
public final class TextUtil {
    /** Time of the current frame and the time since the one before, in milliseconds. */
    public static long now;
    public static long deltaTime;

    private static final java.util.Random RANDOM = new java.util.Random();

    /** Splits "a|b|c" at every '|' into its parts, in order; empty parts are kept. */
    public static java.util.Vector split(String s) {
        java.util.Vector parts = new java.util.Vector();
        int start = 0;
        int bar;
        while ((bar = s.indexOf('|', start)) >= 0) {
            parts.addElement(s.substring(start, bar));
            start = bar + 1;
        }
        parts.addElement(s.substring(start));
        return parts;
    }

    /**
     * Replaces each marker character in turn with the next value: format("% of %", '%', {"1", "2"})
     * gives "1 of 2". Markers beyond the last value stay as they are.
     */
    public static String format(String s, char marker, String[] values) {
        StringBuffer out = new StringBuffer();
        int next = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == marker && next < values.length) {
                out.append(values[next++]);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /** format with '%' as the marker. */
    public static String formatPercent(String s, String[] values) {
        return format(s, '%', values);
    }

    /** format with '%' as the marker and one value: formatValue("up to [+%]", "3") gives "up to [+3]". */
    public static String formatValue(String s, String value) {
        return format(s, '%', new String[]{value});
    }

    /**
     * value / divisor as a decimal with up to three places and no trailing zeros: (1500, 1000)
     * gives "1.5", (2000, 1000) gives "2", (1250, 1000) gives "1.25".
     */
    public static String formatFraction(int value, int divisor) {
        long v = value;
        String sign = "";
        if (v < 0) {
            sign = "-";
            v = -v;
        }
        long whole = v / divisor;
        long thousandths = (v % divisor) * 1000L / divisor;
        if (thousandths == 0) {
            return sign + whole;
        }
        String digits = padLeft(String.valueOf(thousandths), '0', 3);
        int end = digits.length();
        while (digits.charAt(end - 1) == '0') {
            end--;
        }
        return sign + whole + "." + digits.substring(0, end);
    }

    /** Replaces every occurrence of from in s with to. */
    public static String replace(String s, String from, String to) {
        StringBuffer out = new StringBuffer();
        int start = 0;
        int at;
        while ((at = s.indexOf(from, start)) >= 0) {
            out.append(s.substring(start, at)).append(to);
            start = at + from.length();
        }
        return out.append(s.substring(start)).toString();
    }

    /** Prefixes s with pad until it is length characters long: ("42", '0', 5) gives "00042". */
    public static String padLeft(String s, char pad, int length) {
        StringBuffer out = new StringBuffer();
        for (int i = s.length(); i < length; i++) {
            out.append(pad);
        }
        return out.append(s).toString();
    }

    /**
     * a / b rounded up, so the result always covers a: (1001, 100) gives 11, (176, 36) gives 5.
     * Prices per unit and crystals for an amount of gold are rounded this way.
     */
    public static long divide(long a, long b) {
        long q = a / b;
        if (a % b != 0 && (a < 0) == (b < 0)) {
            q++;
        }
        return q;
    }

    /** A duration in milliseconds as hours, minutes and seconds: 3725000 gives "1\u0447 2\u043c 5\u0441". */
    public static String formatDuration(long ms) {
        long seconds = ms / 1000L;
        StringBuffer out = new StringBuffer();
        if (seconds >= 3600L) {
            out.append(seconds / 3600L).append("\u0447 ");
        }
        if (seconds >= 60L) {
            out.append(seconds / 60L % 60L).append("\u043c ");
        }
        return out.append(seconds % 60L).append("\u0441").toString();
    }

    /** A random int from 0 to n - 1. */
    public static int random(int n) {
        return RANDOM.nextInt(n);
    }

    /** A new Vector with the same elements, or null for null. */
    public static java.util.Vector copyOf(java.util.Vector v) {
        if (v == null) {
            return null;
        }
        java.util.Vector copy = new java.util.Vector(v.size());
        for (int i = 0; i < v.size(); i++) {
            copy.addElement(v.elementAt(i));
        }
        return copy;
    }

    /** A new array with the same strings, or null for null. */
    public static String[] copyOf(String[] a) {
        if (a == null) {
            return null;
        }
        String[] copy = new String[a.length];
        System.arraycopy(a, 0, copy, 0, a.length);
        return copy;
    }

    /** Whether any element of a equals s. */
    public static boolean contains(String[] a, String s) {
        for (int i = 0; i < a.length; i++) {
            if (a[i].equals(s)) {
                return true;
            }
        }
        return false;
    }
}
