// Stand-in for the emojicon library's EmojiconsPopup (a customised fork; not served): a
// PopupWindow shown over the soft keyboard's place at the bottom of the root view. It holds an
// EmojiconGridView and a bar with the emoji, sticker and backspace buttons, each reaching the
// listener the code sets. setSizeForSoftKeyboard() watches the root view's layout to tell when the
// soft keyboard opens or closes, sizes the popup to the keyboard and shows a pending popup.
// Built in code (no layout resource).
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class EmojiconsPopup extends PopupWindow {

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    public interface OnSoftKeyboardOpenCloseListener {
        void onKeyboardOpen(int keyBoardHeight);

        void onKeyboardClose();
    }

    public interface OnEmojiButtonListener {
        void onEmojiButtonClicked(View view);
    }

    public interface OnStickerButtonListener {
        void onStickerButtonClicked(View view);
    }

    private final View rootView;
    private final EmojiconGridView gridView;
    private boolean keyBoardOpen = false;
    private boolean pendingOpen = false;
    private OnEmojiconBackspaceClickedListener backspaceListener;
    private OnSoftKeyboardOpenCloseListener keyboardListener;
    private OnEmojiButtonListener emojiButtonListener;
    private OnStickerButtonListener stickerButtonListener;

    public EmojiconsPopup(View rootView, Context context) {
        super(context);
        this.rootView = rootView;
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));

        gridView = new EmojiconGridView(context);
        content.addView(gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(Color.rgb(0xCC, 0xCC, 0xCC));
        content.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * density)));

        addButton(bar, new String(Character.toChars(0x1F600)), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emojiButtonListener != null) {
                    emojiButtonListener.onEmojiButtonClicked(v);
                }
            }
        });
        addButton(bar, "Sticker", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stickerButtonListener != null) {
                    stickerButtonListener.onStickerButtonClicked(v);
                }
            }
        });
        addButton(bar, "\u232B", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backspaceListener != null) {
                    backspaceListener.onEmojiconBackspaceClicked(v);
                }
            }
        });

        setContentView(content);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight((int) (250 * density));
    }

    private static void addButton(LinearLayout bar, String label, View.OnClickListener listener) {
        TextView button = new TextView(bar.getContext());
        button.setText(label);
        button.setTextColor(Color.BLACK);
        button.setTextSize(18);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(listener);
        bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * Follows the root view's layout: when the visible part of the window shrinks by more than
     * a sixth of the screen, the soft keyboard is taken as open and its height becomes the
     * popup's.
     */
    public void setSizeForSoftKeyboard() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                rootView.getWindowVisibleDisplayFrame(visible);
                int screenHeight = rootView.getRootView().getHeight();
                int keyBoardHeight = screenHeight - visible.bottom;
                if (screenHeight > 0 && keyBoardHeight > screenHeight / 6) {
                    setHeight(keyBoardHeight);
                    if (!keyBoardOpen) {
                        keyBoardOpen = true;
                        if (keyboardListener != null) {
                            keyboardListener.onKeyboardOpen(keyBoardHeight);
                        }
                    }
                    if (pendingOpen) {
                        pendingOpen = false;
                        showAtBottom();
                    }
                } else if (keyBoardOpen) {
                    keyBoardOpen = false;
                    if (keyboardListener != null) {
                        keyboardListener.onKeyboardClose();
                    }
                }
            }
        });
    }

    public void showAtBottom() {
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Shows the popup now if the keyboard is open, or else as soon as it opens.
     */
    public void showAtBottomPending() {
        if (isKeyBoardOpen()) {
            showAtBottom();
        } else {
            pendingOpen = true;
        }
    }

    public boolean isKeyBoardOpen() {
        return keyBoardOpen;
    }

    public void setOnEmojiconClickedListener(EmojiconGridView.OnEmojiconClickedListener listener) {
        gridView.setOnEmojiconClickedListener(listener);
    }

    public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener listener) {
        backspaceListener = listener;
    }

    public void setOnSoftKeyboardOpenCloseListener(OnSoftKeyboardOpenCloseListener listener) {
        keyboardListener = listener;
    }

    public void setOnEmojiButtonListener(OnEmojiButtonListener listener) {
        emojiButtonListener = listener;
    }

    public void setOnStickerButtonListener(OnStickerButtonListener listener) {
        stickerButtonListener = listener;
    }
}
