package unnamed;

/**
 * Password rules of the settings screen.
 */
public final class Market {
    private Market() {
    }

    /**
     * A password is weak unless it has both letters and other characters (digits or symbols),
     * as MainMenu's prompt and refusal ask.
     */
    public static boolean isWeak(String password) {
        boolean letter = false;
        boolean other = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (Character.isLowerCase(c) || Character.isUpperCase(c)) {
                letter = true;
            } else {
                other = true;
            }
        }
        return !(letter && other);
    }
}
