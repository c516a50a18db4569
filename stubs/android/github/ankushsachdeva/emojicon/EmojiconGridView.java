/*
 * Stand-in for the emojicon library's EmojiconGridView (github.ankushsachdeva.emojicon, not served
 * here): the grid of emoji inside EmojiconsPopup (the Unicode "Emoticons" block, U+1F600 to
 * U+1F64F); a tap on one hands it to the popup's OnEmojiconClickedListener.
 */
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import github.ankushsachdeva.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.List;

public class EmojiconGridView extends GridView {

    private static final int FIRST_EMOJI = 0x1F600;
    private static final int LAST_EMOJI = 0x1F64F;

    private final List<Emojicon> emojicons = new ArrayList<>();

    EmojiconGridView(Context context, final EmojiconsPopup popup) {
        super(context);
        for (int codePoint = FIRST_EMOJI; codePoint <= LAST_EMOJI; codePoint++) {
            // Only the 80 code points of this one block are offered, in order; the library fills
            // its grids from several emoji category sets.
            emojicons.add(Emojicon.fromCodePoint(codePoint));
        }
        final int cellSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
                getResources().getDisplayMetrics()));
        setColumnWidth(cellSize);
        setNumColumns(AUTO_FIT);
        setStretchMode(STRETCH_COLUMN_WIDTH);
        setGravity(Gravity.CENTER);
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return emojicons.size();
            }

            @Override
            public Object getItem(int position) {
                return emojicons.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = (TextView) convertView;
                if (cell == null) {
                    cell = new TextView(parent.getContext());
                    cell.setGravity(Gravity.CENTER);
                    cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
                    cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
                }
                // The emoji is set as plain text and drawn by the system font, where the library's
                // adapter shows its own emoji images.
                cell.setText(emojicons.get(position).getEmoji());
                return cell;
            }
        });
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (popup.onEmojiconClickedListener != null) {
                    popup.onEmojiconClickedListener.onEmojiconClicked(emojicons.get(position));
                }
            }
        });
    }

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }
}
