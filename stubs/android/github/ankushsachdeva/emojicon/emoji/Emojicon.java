/*
 * Stand-in for the emojicon library's Emojicon (github.ankushsachdeva.emojicon, not served here):
 * one emoji character, as EmojiconsPopup offers it to the OnEmojiconClickedListener.
 */
package github.ankushsachdeva.emojicon.emoji;

public class Emojicon {

    private final String emoji;

    private Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public static Emojicon fromCodePoint(int codePoint) {
        return new Emojicon(new String(Character.toChars(codePoint)));
    }

    /**
     * The emoji as text, ready to be inserted into an EditText.
     */
    public String getEmoji() {
        return emoji;
    }
}
