package app.core;

public final class BidiScanner {
    // Cached directionality for the characters below U+0700
    public static final byte[] DIRECTIONALITY_TABLE = new byte[1792];

    public final CharSequence text;
    public final int length;


    public int position;
    public char lastChar;


    public BidiScanner(CharSequence text) {
        this.text = text;
        this.length = text.length();
    }

    /**
     * Returns the BIDI directionality of the code point before the current position
     * and moves the position back over it.
     */
    public final byte previousDirectionality() {
        // Position must be at least 1 here; at 0 the charAt lookup throws.
        int index = position - 1;
        this.lastChar = text.charAt(index);

        // A full surrogate pair moves position back two; a lone low surrogate counts as one char,
        // so it moves back one.
        if (Character.isLowSurrogate(lastChar)) {
            int codePoint = Character.codePointBefore(text, position);
            position -= Character.charCount(codePoint);
            return Character.getDirectionality(codePoint);
        }

        position--;
        return this.lastChar < 0x700
                ? DIRECTIONALITY_TABLE[this.lastChar]
                : Character.getDirectionality(lastChar);
    }

    static {
        for (int i = 0; i < DIRECTIONALITY_TABLE.length; ++i) {
            DIRECTIONALITY_TABLE[i] = Character.getDirectionality(i);
        }
    }
}
