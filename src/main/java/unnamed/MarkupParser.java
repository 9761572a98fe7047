/*
 * Turns a marked-up string into glyph tokens, each paired with a colour, using Font.tokenFor for
 * every character. Colour markers change the colour for the tokens after them and are not
 * themselves stored. After parseMarkup, tokens and tokenColors have equal length and
 * tokenColors[i] belongs to tokens[i].
 */
package unnamed;

public final class MarkupParser {
    public int[] tokens;
    public int[] tokenColors;

    public final void parseMarkup(String s, Font font) {
        clearTokens();
        char[] chars = s.toCharArray();
        int count = 0;
        // -1 means no colour override; other values are packed as 0xRRGGBB.
        int currentColor = -1;
        int length = chars.length;
        int[] tokenBuf = new int[length];
        int[] colorBuf = new int[length];
        // Starts as a space, so the first character is looked up as if a space came before it.
        char prev = ' ';
        for (int i = 0; i < length; i++) {
            char ch = chars[i];
            int token = Font.tokenFor(ch, font, prev);
            prev = ch;
            // Tokens of -6 are dropped with no effect on colour.
            if (token != -6) {
                // The next two characters are a key into Font.namedColors, and an unknown key
                // gives white. For example, {255, 128, 0} packs to 0xFF8000. Both key characters
                // are skipped.
                if (token == -2) {
                    int[] rgb = (int[]) Font.namedColors
                            .get(new StringBuffer().append(String.valueOf(chars[i + 1])).append(chars[i + 2]).toString());
                    if (rgb == null) {
                        rgb = new int[]{255, 255, 255};
                    }
                    currentColor = ((rgb[0] & 255) << 16) | ((rgb[1] & 255) << 8) | (rgb[2] & 255);
                    i += 2;
                } else if (token == -3) {
                    int r = Integer
                            .parseInt(new StringBuffer().append(String.valueOf(chars[i + 1])).append(chars[i + 2]).append(chars[i + 3]).toString())
                            & 255;
                    int g = Integer
                            .parseInt(new StringBuffer().append(String.valueOf(chars[i + 4])).append(chars[i + 5]).append(chars[i + 6]).toString())
                            & 255;
                    currentColor = (r << 16) | (g << 8) | (Integer
                            .parseInt(new StringBuffer().append(String.valueOf(chars[i + 7])).append(chars[i + 8]).append(chars[i + 9]).toString())
                            & 255);
                    i += 9;
                } else if (token == -4) {
                    currentColor = -1;
                } else if (token < 900 ? token > font.glyphRanges.length - 1 : token - 900 > font.icons.length - 1) {
                    continue;
                } else {
                    tokenBuf[count++] = token;
                    colorBuf[count - 1] = currentColor;
                }
            }
        }
        // The buffers use the input length as an upper bound and are trimmed to the real count
        // here.
        this.tokens = new int[count];
        this.tokenColors = new int[count];
        System.arraycopy(tokenBuf, 0, this.tokens, 0, count);
        System.arraycopy(colorBuf, 0, this.tokenColors, 0, count);
    }

    private void clearTokens() {
        this.tokens = null;
    }

    /**
     * Throws NullPointerException if parseMarkup has never completed.
     */
    public final int getTokenCount() {
        return this.tokens.length;
    }
}
