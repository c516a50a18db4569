/*
 * Stand-in for the emojicon library's EmojiconsPopup (github.ankushsachdeva.emojicon, not served
 * here): a PopupWindow with a grid of emoji (EmojiconGridView) and a backspace button, shown at the
 * bottom of the root view in the place of the soft keyboard. setSizeForSoftKeyboard watches the
 * root view's layout to tell when the soft keyboard opens or closes (reported to the
 * OnSoftKeyboardOpenCloseListener), sizes the popup to the keyboard's height, and opens the popup
 * once the keyboard is up when showAtBottomPending asked for it.
 */
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class EmojiconsPopup extends PopupWindow {

    private final View rootView;
    private final Context mContext;
    /** A visible-frame shrink of more than this (in px) is taken as an open soft keyboard. */
    private final int keyboardThreshold;
    /** Height the root view loses with no keyboard up (navigation bar); -1 until first seen. */
    private int baseHeightDifference = -1;
    private int keyBoardHeight;
    private boolean isOpened;
    private boolean pendingOpen;

    EmojiconGridView.OnEmojiconClickedListener onEmojiconClickedListener;
    private OnEmojiconBackspaceClickedListener onEmojiconBackspaceClickedListener;
    private OnSoftKeyboardOpenCloseListener onSoftKeyboardOpenCloseListener;

    public EmojiconsPopup(View rootView, Context context) {
        super(context);
        this.rootView = rootView;
        this.mContext = context;
        keyboardThreshold = dp(100);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.rgb(238, 238, 238));
        content.addView(new EmojiconGridView(context, this),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        ImageButton backspace = new ImageButton(context);
        backspace.setImageResource(android.R.drawable.ic_input_delete);
        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEmojiconBackspaceClickedListener != null) {
                    onEmojiconBackspaceClickedListener.onEmojiconBackspaceClicked(v);
                }
            }
        });
        LinearLayout.LayoutParams backspaceParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        backspaceParams.gravity = Gravity.END;
        content.addView(backspace, backspaceParams);

        setContentView(content);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Until the keyboard has been measured the popup takes a usual keyboard height.
        keyBoardHeight = dp(250);
        setSize(ViewGroup.LayoutParams.MATCH_PARENT, keyBoardHeight);
        // Not focusable, so the text field keeps the focus and the soft keyboard stays up.
        setFocusable(false);
    }

    public void setOnEmojiconClickedListener(EmojiconGridView.OnEmojiconClickedListener listener) {
        this.onEmojiconClickedListener = listener;
    }

    public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener listener) {
        this.onEmojiconBackspaceClickedListener = listener;
    }

    public void setOnSoftKeyboardOpenCloseListener(OnSoftKeyboardOpenCloseListener listener) {
        this.onSoftKeyboardOpenCloseListener = listener;
    }

    public Boolean isKeyBoardOpen() {
        return isOpened;
    }

    /**
     * Shows the popup over the bottom of the root view, where the soft keyboard is.
     */
    public void showAtBottom() {
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Shows the popup now if the soft keyboard is open, otherwise as soon as it opens.
     */
    public void showAtBottomPending() {
        if (isKeyBoardOpen()) {
            showAtBottom();
        } else {
            pendingOpen = true;
        }
    }

    /**
     * Starts watching the root view's layout for the soft keyboard opening and closing.
     */
    public void setSizeForSoftKeyboard() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                rootView.getWindowVisibleDisplayFrame(visible);
                int screenHeight = rootView.getRootView().getHeight();
                if (screenHeight <= 0) {
                    return;
                }
                int heightDifference = screenHeight - visible.bottom;
                if (heightDifference > keyboardThreshold) {
                    int base = Math.max(baseHeightDifference, 0);
                    keyBoardHeight = heightDifference - base;
                    setSize(ViewGroup.LayoutParams.MATCH_PARENT, keyBoardHeight);
                    if (!isOpened) {
                        isOpened = true;
                        if (onSoftKeyboardOpenCloseListener != null) {
                            onSoftKeyboardOpenCloseListener.onKeyboardOpen(keyBoardHeight);
                        }
                    }
                    if (pendingOpen) {
                        pendingOpen = false;
                        showAtBottom();
                    }
                } else {
                    if (baseHeightDifference < 0 || heightDifference < baseHeightDifference) {
                        baseHeightDifference = Math.max(heightDifference, 0);
                    }
                    if (isOpened) {
                        isOpened = false;
                        if (onSoftKeyboardOpenCloseListener != null) {
                            onSoftKeyboardOpenCloseListener.onKeyboardClose();
                        }
                    }
                }
            }
        });
    }

    private void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
        if (isShowing()) {
            update(width, height);
        }
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mContext.getResources().getDisplayMetrics()));
    }

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    public interface OnSoftKeyboardOpenCloseListener {
        void onKeyboardOpen(int keyBoardHeight);

        void onKeyboardClose();
    }
}
