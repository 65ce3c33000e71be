/*
 * Drives a bar of tab layouts inside a given root view in one of four layouts: guest, plus group,
 * ad group or default. Tabs keeps the latest Builder and Context in static fields, so each new
 * Tabs replaces the one before it, and each static method acts on that builder or returns a
 * fallback value while none exists. Builder picks a mode row from its parallel id tables, wires
 * click listeners, shows that row's tabs and hides the others. A click selects the tab and then
 * calls the listener. uninit drops the views, and badge count updates also send a broadcast.
 */
package net.brabevel.oitalk.organization.tab;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import net.brabevel.common.Debug;
import net.brabevel.oitalk.R;

public final class Tabs {
    private static Context context = null;
    private static Builder builder = null;

    public static class Builder implements View.OnClickListener {
        private RelativeLayout[] tabLayouts = null;
        private TextView[] badgeViews = null;
        /**
         * Maps each bound tab layout id to its slot in tabLayouts. The constructor fills it, and
         * onClick reads it to turn a clicked view into a slot index.
         */
        private Map<Integer, Integer> tabIndexById = new HashMap();
        /**
         * One row per view mode: 0 ad group (5 tabs), 1 default (4), 2 plus group (3), 3 guest
         * (chat only). Each row's length must equal the matching Tab count constant, because the
         * constructor reads limitCount entries from it.
         */
        private final int[][] tabIdsByMode = {
            new int[]{R.id.tab_notice, R.id.tab_schedule, R.id.tab_timeline, R.id.tab_chat_info, R.id.tab_ad},
            new int[]{R.id.tab_notice, R.id.tab_schedule, R.id.tab_timeline, R.id.tab_chat_info},
            new int[]{R.id.tab_notice, R.id.tab_schedule, R.id.tab_timeline},
            new int[]{R.id.tab_chat_info}
        };
        /**
         * Badge text views in the same row and column order as tabIdsByMode, so the badge in slot
         * i belongs to the tab in slot i.
         */
        private final int[][] badgeIdsByMode = {
                new int[]{R.id.tv_notice_count, R.id.tv_schedule_count, R.id.tv_freeboard_count, R.id.tv_chat_count, R.id.tv_ad_count},
                new int[]{R.id.tv_notice_count, R.id.tv_schedule_count, R.id.tv_freeboard_count, R.id.tv_chat_count},
                new int[]{R.id.tv_notice_count, R.id.tv_schedule_count, R.id.tv_freeboard_count},
                new int[]{R.id.tv_chat_count}
        };
        /**
         * The Tab constant shown in each slot for each mode. findPos maps a position to a slot and
         * getTabIdx maps a slot back; for example, guest slot 0 holds position 3.
         */
        private final int[][] positionsByMode = {
                new int[]{0, 1, 2, 3, 4},
                new int[]{0, 1, 2, 3},
                new int[]{0, 1, 2},
                new int[]{3}
        };
        /**
         * Stays -1 until the first setSelected, which copies the selected slot into it; after that
         * only setPrevPosition changes it.
         */
        private int prevPosition = -1;
        private int position = 0;
        private boolean plusMode = false;
        private boolean guestMode = false;
        private boolean adMode = false;
        private Tab.OnTabChangedListener changeListener = null;

        /**
         * Returns -1 for any id the constructor did not bind, which onClick treats as no tab.
         */
        private int indexOf(int shortViewId) {
            return tabIndexById.containsKey(Integer.valueOf(shortViewId)) ?
                    tabIndexById.get(Integer.valueOf(shortViewId)) : -1;
        }

        private void bindIndex(int shortViewId, int index) {
            tabIndexById.put(shortViewId, index);
        }

        /**
         * With a null rootView no views are bound and both arrays stay null, though the mode flags
         * are still stored.
         */
        public Builder(View rootView, boolean isPlusGroup, boolean isGuest, boolean isAd) {
            int limitCount;
            int viewMode;

            plusMode = false;
            guestMode = false;
            adMode = false;
            changeListener = null;

            plusMode = isPlusGroup;
            guestMode = isGuest;
            adMode = isAd;
            if (rootView != null) {
                // Guest wins over plus and ad, and plus wins over ad; for example, isPlusGroup and
                // isAd both true gives 3 tabs.
                if (isGuest) {
                    limitCount = Tab.GUEST_MAX_NUM;
                } else if (!isPlusGroup) {
                    limitCount = isAd ? Tab.MAX_NUM_AD : Tab.MAX_NUM;
                } else {
                    limitCount = Tab.PLUS_MAX_NUM;
                }
                // Uses the same precedence as limitCount, so the chosen row always has exactly
                // limitCount entries.
                if (isGuest) {
                    viewMode = 3;
                } else if (!isPlusGroup) {
                    viewMode = isAd ? 0 : 1;
                } else {
                    viewMode = 2;
                }
                this.tabLayouts = new RelativeLayout[limitCount];
                this.badgeViews = new TextView[limitCount];
                for (int i = 0; i < limitCount; i++) {
                    this.tabLayouts[i] = rootView.findViewById(this.tabIdsByMode[viewMode][i]);
                    this.tabLayouts[i].setOnClickListener(this);
                    this.badgeViews[i] = rootView.findViewById(this.badgeIdsByMode[viewMode][i]);
                    // Records the layout id against slot i, so a later click on that view resolves
                    // to i.
                    bindIndex(this.tabIdsByMode[viewMode][i], i);
                    this.tabLayouts[i].setVisibility(View.VISIBLE);
                }

                // Hides layouts outside the mode: guest hides the first three and plus hides chat.
                // An ad group returns early and keeps all five tabs; every other mode then hides
                // the ad tab.
                if (isGuest) {
                    rootView.findViewById(R.id.tab_notice).setVisibility(View.GONE);
                    rootView.findViewById(R.id.tab_schedule).setVisibility(View.GONE);
                    rootView.findViewById(R.id.tab_timeline).setVisibility(View.GONE);
                } else if (!isPlusGroup) {
                    if (isAd) {
                        return;
                    }
                } else {
                    rootView.findViewById(R.id.tab_chat_info).setVisibility(View.GONE);
                }
                rootView.findViewById(R.id.tab_ad).setVisibility(View.GONE);
            }
        }

        public static Builder init(View rootView, boolean isPlusGroup, boolean isGuestGroup , boolean isAdGroup){
            Builder builder = new Builder(rootView, isPlusGroup, isGuestGroup, isAdGroup);
            return builder;
        }

        /**
         * Converts a Tab constant into the slot it occupies in the current mode, or -1 when that
         * mode lacks it. The guest choice comes from the argument, not from guestMode. Example: in
         * plus mode, position 3 is not in {0,1,2}, so the result is -1; for a guest, position 3
         * gives 0.
         */
        public int findPos(int position, boolean isGuest) {
            // This value survives only when isGuest is false and plusMode is true; the other
            // branches overwrite it.
            int viewMode = (plusMode ? 2 : 1);
            if (isGuest) {
                viewMode = 3;
            } else if (!this.plusMode) {
                viewMode = this.adMode ? 0 : 1;
            }
            int posCount = this.positionsByMode[viewMode].length;
            for (int i = 0; i < posCount; i++) {
                if (this.positionsByMode[viewMode][i] == position) {
                    return i;
                }
            }
            return -1;
        }

        public int getPosition() {
            return this.position;
        }

        public int getPrevPosition() {
            return this.prevPosition;
        }

        /**
         * Inverse of findPos, using the stored modes to map a slot index to a Tab position. Any
         * index outside the row, negative ones included, raises ArrayIndexOutOfBoundsException and
         * yields -1; for example, index 4 in default mode gives -1.
         */
        public int getTabIdx(int index) {
            try {
                int viewMode = this.guestMode ? 3 : (!this.plusMode ? (this.adMode ? 0 : 1) : 2);
                return this.positionsByMode[viewMode][index];
            } catch (IndexOutOfBoundsException e) {
                return -1;
            }
        }

        /**
         * The listener receives the slot index, not the Tab position, and runs after the selection
         * state has been updated.
         */
        public void onClick(View view) {
            int idx = indexOf(view.getId());
            if (idx >= 0) {
                setSelected(idx);
                if (this.changeListener != null) {
                    this.changeListener.onChanged(idx);
                }
            }
        }

        /**
         * position is a slot index and must be below the badge array length. Counts above 999 show
         * as N and zero hides the badge; for example, 1200 shows N and 5 shows 5.
         */
        public void setBadgeCount(int position, int number) {
            if (position < 0) {
                return;
            }
            if (this.badgeViews[position] != null) {
                Debug.trace("++++++ Tabs setBadgeCount = " + position + ", " + number);
                this.badgeViews[position].setText(number > 999 ? "N" : Integer.toString(number));
                this.badgeViews[position].setVisibility(number == 0 ? View.GONE : View.VISIBLE);
            }
        }

        /**
         * Has no negative check, so callers must pass a valid slot. When not new, the text is
         * emptied and the badge is hidden.
         */
        public void setBadgeNew(int position, boolean isNew) {
            if (this.badgeViews[position] != null) {
                this.badgeViews[position].setText(isNew ? "N" : "");
                this.badgeViews[position].setVisibility(isNew ? View.VISIBLE : View.GONE);
            }
        }

        public Builder setOnTabChangedListener(Tab.OnTabChangedListener listener) {
            this.changeListener = listener;
            return this;
        }

        public void setPrevPosition(int position) {
            this.prevPosition = position;
        }

        /**
         * Marks only the matching slot as selected and clears the others; a position at or above
         * the tab count deselects every tab but is still stored. The first call also seeds
         * prevPosition. Does not notify the listener.
         */
        public Builder setSelected(int position) {
            if (position < 0) {
                return this;
            }
            // Uses the same mode precedence as the constructor, so this count equals the length of
            // tabLayouts.
            int tabCount = guestMode ? Tab.GUEST_MAX_NUM : !plusMode ? (adMode ? Tab.MAX_NUM_AD : Tab.MAX_NUM) : Tab.PLUS_MAX_NUM;

            for (int i = 0; i < tabCount; i++) {
                try {
                    if (this.tabLayouts[i] != null ) {
                        this.tabLayouts[i].setSelected(i == position);
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
            this.position = position;
            if (this.prevPosition < 0) {
                this.prevPosition = position;
            }
            return this;
        }

        public void setVisibility(int position, boolean isVisible) {
            if (position < 0) {
                return;
            }
            // Guards against the null array left by a null rootView or by uninit.
            if ((this.tabLayouts != null) && (this.tabLayouts[position] != null)) {
                this.tabLayouts[position].setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Empties each array slot and the id map, then drops both arrays; Tabs.uninit calls this
         * before it discards the builder.
         */
        public void uninit() {
            int i;
            for (i = 0; i < this.tabLayouts.length; i++) {
                this.tabLayouts[i] = null;
            }
            for (i = 0; i < this.badgeViews.length; i++) {
                this.badgeViews[i] = null;
            }
            this.tabLayouts = null;
            this.badgeViews = null;

            this.tabIndexById.clear();
        }
    }

    /**
     * Overwrites the shared static builder and context, so only the most recent Tabs can be
     * reached. The initial selection is not passed to the listener.
     */
    public Tabs(Context context, View rootView, boolean isPlusGroup, boolean isGuestGroup, boolean isAdGroup, int position, Tab.OnTabChangedListener listener) {
        Tabs.context = context;
        Tabs.builder = Builder.init(rootView, isPlusGroup, isGuestGroup, isAdGroup).setOnTabChangedListener(listener).setSelected(position);
    }

    public static Tabs init(Context context, View rootView, boolean isPlusGroup, boolean isGuestGroup, boolean isAdGroup, int position, Tab.OnTabChangedListener listener) {
        Tabs tabs = new Tabs(context, rootView, isPlusGroup, isGuestGroup, isAdGroup, position,  listener);
        return tabs;
    }

    /**
     * Returns 0 rather than -1 when no builder exists.
     */
    public static int findPos(int position, boolean isGuest) {
        if (builder == null) {
            return 0;
        }
        return builder.findPos(position, isGuest);
    }

    public static int getPosition() {
        if (builder == null) {
            return -1;
        }
        return builder.getPosition();
    }

    public static int getPrevPosition() {
        if (builder == null) {
            return -1;
        }
        return builder.getPrevPosition();
    }

    public static int getTabIdx(int idx){
        return builder == null ? -1 : builder.getTabIdx(idx);
    }


    /**
     * position is a Tab constant. Guest mode writes slot 0 directly; other modes translate it
     * through findPos, and a -1 result leaves the badges untouched. The broadcast is sent whenever
     * a context is set, even if no badge changed.
     */
    public static void setBadgeCount(int position, int number, boolean isGuest) {
        if (builder == null) {
            return;
        }
        builder.setBadgeCount(isGuest ? 0 : builder.findPos(position, isGuest), number);
        if (context != null) {
            context.sendBroadcast(new Intent("net.brabevel.oitalk.update_group_badge"));
        }
    }

    /**
     * Takes a slot index, not a Tab constant, and does not call the listener.
     */
    public static void setPosition(int position) {
        if (builder == null) {
            return;
        }
        builder.setSelected(position);
    }

    public static void setPrevPosition(int position) {
        if (builder == null) {
            return;
        }
        builder.setPrevPosition(position);
    }

    public static void setVisibility(int position, boolean isVisible) {
        if (builder == null) {
            return;
        }
        builder.setVisibility(position, isVisible);
    }

    /**
     * Clears both statics, so later static calls return their fallback values.
     */
    public static void uninit() {
        context = null;
        if (builder != null) {
            builder.uninit();
        }
        builder = null;
    }
}
