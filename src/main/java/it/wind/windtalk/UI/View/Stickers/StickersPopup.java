package it.wind.windtalk.UI.View.Stickers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import github.ankushsachdeva.emojicon.EmojiconsPopup;
import it.wind.windtalk.DataModel.StickersManager;
import it.wind.windtalk.DataModel.StickersSetClass;

/**
 * The sticker keyboard: the twin of the emoji popup (same keyboard tracking, same emoji and
 * sticker buttons, whose listener types it inherits), showing a tab per sticker set and the
 * chosen set's stickers in place of the emoji grid.
 */
public class StickersPopup extends EmojiconsPopup {

    private final StickersGridView gridView;

    public StickersPopup(View rootView, Context context) {
        super(rootView, context);
        gridView = new StickersGridView(context);

        LinearLayout tabs = new LinearLayout(context);
        for (final StickersSetClass stickersSet : StickersManager.getInstance().getStickersSet()) {
            TextView tab = new TextView(context);
            tab.setText(stickersSet.getStickerSetName());
            tab.setPadding(24, 12, 24, 12);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gridView.setStickersSet(stickersSet);
                }
            });
            tabs.addView(tab);
        }
        if (!StickersManager.getInstance().getStickersSet().isEmpty())
            gridView.setStickersSet(StickersManager.getInstance().getStickersSetByIndex(0));
        HorizontalScrollView tabsScroll = new HorizontalScrollView(context);
        tabsScroll.addView(tabs);

        // The emoji grid is the first child of the popup's content; the stickers take its place.
        LinearLayout content = (LinearLayout) getContentView();
        content.removeViewAt(0);
        content.addView(tabsScroll, 0);
        content.addView(gridView, 1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setOnStickerClickedListener(StickersGridView.OnStickerClickedListener listener) {
        gridView.setOnStickerClickedListener(listener);
    }
}
