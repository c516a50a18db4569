/*
 * Stand-in for the emojicon library's EmojiconEditText (github.ankushsachdeva.emojicon, not served
 * here): the text field that EmojiconsPopup's emoji are typed into. The platform draws emoji
 * itself, so it is a plain EditText.
 */
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {

    public EmojiconEditText(Context context) {
        super(context);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
