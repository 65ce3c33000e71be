/*
 * Describes one emoticon pack as a keyboard tab: its grid geometry, its tag list and its tab icon.
 * The tags are loaded once in the constructor for the app language. The basic pack pages through
 * getTags(totalPage, pageSize), which adds a delete key to every page, while expanded packs use
 * the plain tag list. The nested TabDrawable builds and caches the pressed/selected icon pair for
 * the tab.
 */
package net.brabevel.oitalk.keyboard.emoticon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;

public class EmoticonTab {


    class TabDrawable {
        private String packName = "";
        private List<String> stateNames = new ArrayList<>();
        /**
         * Built on the first getDrawable call and returned unchanged after that, so later calls
         * ignore their context.
         */
        private StateListDrawable drawableCache = null;

        public TabDrawable(String packName) {
            this.packName = packName;
            addStateNames(packName);
        }

        private void addStateNames(String packName) {
            // Index 0 holds the unselected image name and index 1 the selected one; getDrawable
            // relies on this order.
            this.stateNames.add(0, buildStateName(packName, "ns.png"));
            this.stateNames.add(1, buildStateName(packName, "s.png"));
        }

        private String buildStateName(String packName, String state) {
            return "emoti_tab_" + packName + "_" + state;
        }

        public String getStateName(int pos) {
            String state = this.stateNames.get(pos);
            return state != null ? state : "";
        }

        public String getPackName() {
            return this.packName;
        }

        public String getIconDir() {
            return "emoticons/" + this.getPackName();
        }

        public StateListDrawable getDrawable(Context context) {
            if (this.drawableCache != null) {
                return this.drawableCache;
            }
            StateListDrawable drawable = null;
            // The basic pack's icons come from bundled drawables; every other pack reads its two
            // files from the emoticons/<pack> directory.
            if (this.packName.equals("basic")) {
                drawable = createStateDrawable(ContextCompat.getDrawable(context, R.drawable.emoti_tab_basic_ns),
                    ContextCompat.getDrawable(context, R.drawable.emoti_tab_basic_s));
            }else{
                String path = getIconDir();
                drawable = createStateDrawable(Emoticons.getEmoticonDrawable(context, path, getStateName(0)),
                    Emoticons.getEmoticonDrawable(context, path, getStateName(1)));
            }
            this.drawableCache = drawable;
            return drawable;
        }

        public StateListDrawable createStateDrawable(Drawable ns, Drawable s) {
            StateListDrawable states = new StateListDrawable();
            // StateListDrawable picks the first matching entry, so the empty state set, which
            // matches anything, has to be added last as the fallback.
            states.addState(new int[]{android.R.attr.state_pressed}, s);
            states.addState(new int[]{android.R.attr.state_selected}, s);
            states.addState(new int[]{}, ns);
            return states;
        }
    }

    private String packName = "";
    private int columnWidth = 0;
    private int columnHeight = 0;
    private int totalNum = 0;
    private int columnNum = 0;
    private List<String> tags = null;
    private TabDrawable drawableHolder = null;

    public EmoticonTab(String packName, int columnNum, int columnWidth, int columnHeight) {
        this.packName = packName;
        this.columnNum = columnNum;
        this.columnWidth = columnWidth;
        this.columnHeight = columnHeight;
        this.tags = Emoticons.getTags(packName, App.getLan());
        // totalNum is fixed at construction from this list's size and is what calcPageCount pages
        // over.
        this.totalNum = this.tags.size();
        this.drawableHolder = new TabDrawable(packName);
    }

    public String getPackName() {
        return this.packName;
    }

    public int getColumnWidth() {
        return this.columnWidth;
    }

    public int getColumnHeight() {
        return this.columnHeight;
    }

    public int getColumnNum() {
        return this.columnNum;
    }

    public int getTotalNum() {
        return this.totalNum;
    }

    public boolean isExpand() {
        // Every named pack except basic is expanded, meaning its pages show its tags without
        // delete keys.
        return !TextUtils.isEmpty(this.packName) && !this.packName.equals("basic");
    }

    private String tagAt(int pos) {
        int total = this.tags.size();
        // Positions past the end yield "", which the grid shows as a blank cell.
        if (pos >= total) { return ""; }
        String tag = this.tags.get(pos);
        return tag != null ? tag : "";
    }

    private void appendTags(List<String> output, int from, int count) {
        for (int i = 0; i < count; ++i) {
            // The last of the count slots is always "del", so each call adds count - 1 tags
            // followed by a delete key.
            output.add(i < (count - 1) ? tagAt(from+i) : "del");
        }
    }

    // totalPage: the number of pages, pageSize: the number of items on a page; each page ends with a delete key.
    public List<String> getTags(int totalPage, int pageSize) {
        List<String> compactTags = new ArrayList<>();
        for (int i = 0; i < totalPage; ++i) {
            // Each page advances by pageSize - 1 tags because one slot goes to the delete key.
            // With pageSize 18 and 50 tags, page 0 holds tags 0–16 and page 1 holds tags 17–33.
            // Page 2 holds tags 34–49, then one "" and then "del".
            int from = i * (pageSize - 1);
            appendTags(compactTags, from, pageSize);
        }
        return compactTags;
    }

    public List<String> getTags() {
        return this.tags;
    }

    public StateListDrawable getDrawable(Context context) {

        return this.drawableHolder != null ? this.drawableHolder.getDrawable(context) : null;
    }
}
