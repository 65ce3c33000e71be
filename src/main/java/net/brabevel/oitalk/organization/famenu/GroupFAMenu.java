/*
 * Drives a floating action menu with two mini buttons, keeping its state in static fields so
 * static methods can act on it after any constructor or init call. Construction stores the
 * context, menu, handler and flags, and wires a Builder that turns clicks on the two mini buttons
 * into positions 0 and 1 for an OnFAMenuListener. toggle posts work to the handler that reads the
 * current and previous tab indexes from Tabs and then shows the main button, hides it, or hides it
 * and shows it again. For tabs 3 and 1 it also sets the mini buttons' icons and labels. uninit
 * clears the shared references, after which the methods that check for null do nothing.
 */
package net.brabevel.oitalk.organization.famenu;

import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.fab.FloatingActionButton;
import net.brabevel.oitalk.fab.FloatingActionMenu;
import net.brabevel.oitalk.organization.tab.Tabs;

/**
 * Every field is static, so each new instance replaces the menu, builder and flags for all other
 * instances and for the static methods.
 */
public class GroupFAMenu {
    public static final int SUB_MENU_0 = 0;
    public static final int SUB_MENU_1 = 1;

    /**
     * Used by getResourceId and by Builder when loading icons and labels, so it must be set before
     * those run.
     */
    private static Context context = null;
    private static FloatingActionMenu floatingActionMenu = null;

    /**
     * The menu passed to a constructor must be non-null, because Builder looks up and wires its
     * buttons at once.
     */
    private static Builder builder = null;
    /**
     * Only the six-argument constructor assigns it, so the five-argument one keeps any handler set
     * earlier; toggle does nothing while it is null.
     */
    private static Handler handler = null;
    private static boolean plus = false;
    private static boolean readOnly = true;
    /**
     * Holds the last value given to toggle so that showAfterHideListener, which runs later, can
     * keep tab 2 hidden while toggled.
     */
    private static boolean toggleState = false;

    /**
     * Closing on an outside touch is enabled only when a menu is present.
     */
    public GroupFAMenu(Context context, FloatingActionMenu floatingActionMenu, Handler handler, boolean plus, boolean readOnly, OnFAMenuListener listener) {
        GroupFAMenu.context = context;
        GroupFAMenu.floatingActionMenu = floatingActionMenu;
        GroupFAMenu.plus = plus;
        GroupFAMenu.readOnly = readOnly;
        GroupFAMenu.builder = Builder.init(GroupFAMenu.floatingActionMenu).setFAMenuListener(listener);
        if (GroupFAMenu.floatingActionMenu != null)
            GroupFAMenu.floatingActionMenu.setClosedOnTouchOutside(true);
        GroupFAMenu.handler = handler;
    }

    public GroupFAMenu(Context context, FloatingActionMenu floatingActionMenu, boolean plus, boolean readOnly, OnFAMenuListener listener) {
        GroupFAMenu.context = context;
        GroupFAMenu.floatingActionMenu = floatingActionMenu;
        GroupFAMenu.plus = plus;
        GroupFAMenu.readOnly = readOnly;
        GroupFAMenu.builder = Builder.init(GroupFAMenu.floatingActionMenu).setFAMenuListener(listener);
        if (GroupFAMenu.floatingActionMenu != null)
            GroupFAMenu.floatingActionMenu.setClosedOnTouchOutside(true);
    }

    /**
     * Receives 0 for the live-chat button, 1 for the chat button, and -1 for any other view this
     * Builder listens to.
     */
    public interface OnFAMenuListener {
        void onClick(int position);
    }

    /**
     * Owns the two mini buttons and routes their clicks to the listener; icon and label changes go
     * through the outer static context.
     */
    public static final class Builder implements View.OnClickListener {
        private FloatingActionButton[] faButtons;
        private OnFAMenuListener faMenuListener;

        private Builder(FloatingActionMenu floatingActionMenu) {
            faMenuListener = null;
            // Index 0 matches SUB_MENU_0 and fab_livechat, and index 1 matches SUB_MENU_1 and
            // fab_chat. Both lookups must find a button, since a click listener is set on each
            // result right away.
            faButtons = new FloatingActionButton[2];
            faButtons[0] = floatingActionMenu.findViewById(R.id.fab_livechat);
            faButtons[0].setOnClickListener(this);
            faButtons[1] = floatingActionMenu.findViewById(R.id.fab_chat);
            faButtons[1].setOnClickListener(this);
        }

        public static Builder init(FloatingActionMenu floatingActionMenu) {
            return new Builder(floatingActionMenu);
        }

        /**
         * Any id outside 0..1 gives null; for example, id 2 fails the check 2 < 2.
         */
        public FloatingActionButton getFAButton(int id) {
            int count = faButtons != null ? faButtons.length : 0;
            if (id >= 0 && id < count)
                return faButtons[id];
            return null;
        }

        @Override
        public void onClick(View view) {
            // Stays -1 for an unknown id, and the listener is still called with it.
            int position = -1;
            switch (view.getId()) {
                case R.id.fab_livechat :
                    position = 0; break;
                case R.id.fab_chat :
                    position = 1; break;
            }

            if (faMenuListener != null)
                faMenuListener.onClick(position);
        }

        public Builder setFAMenuListener(OnFAMenuListener listener) {
            faMenuListener = listener;
            return this;
        }

        /**
         * Out-of-range ids are ignored, and the builder is returned either way for chaining.
         */
        public Builder setFloatingActionButtonIconAndLabel(int id, int iconId, int labelId) {
            FloatingActionButton faButton = getFAButton(id);
            if (faButton != null) {
                faButton.setImageDrawable(ContextCompat.getDrawable(context, iconId));
                faButton.setLabelText(context.getString(labelId));
            }

            return this;
        }
    }

    public static GroupFAMenu init(Context context, FloatingActionMenu floatingActionMenu, Handler handler, boolean plus, boolean readOnly, OnFAMenuListener listener) {
        return new GroupFAMenu(context, floatingActionMenu, handler, plus, readOnly, listener);
    }

    public static GroupFAMenu init(Context context, FloatingActionMenu floatingActionMenu, boolean plus, boolean readOnly, OnFAMenuListener listener) {
        return new GroupFAMenu(context, floatingActionMenu, plus, readOnly, listener);
    }

    /**
     * Returns this for chaining, though it acts on the shared static menu.
     */
    public GroupFAMenu setOnMenuButtonClickListener(View.OnClickListener listener) {
        if (floatingActionMenu != null)
            floatingActionMenu.setOnMenuButtonClickListener(listener);

        return this;
    }

    public GroupFAMenu setOnMenuToggleListener(FloatingActionMenu.OnMenuToggleListener listener) {
        if (floatingActionMenu != null)
            floatingActionMenu.setOnMenuToggleListener(listener);

        return this;
    }

    /**
     * Gives null after uninit or for an id outside 0..1.
     */
    public static FloatingActionButton getFloatingActionButton(int id) {
        return floatingActionMenu != null && builder != null ? builder.getFAButton(id) : null;
    }

    public static void setFloatingActionButtonIconAndLabel(int id, int iconId, int labelId) {
        if (floatingActionMenu != null && builder != null)
            builder.setFloatingActionButtonIconAndLabel(id, iconId,labelId);
    }

    public static boolean isPlus() {
        return plus;
    }

    public static void setPlus(boolean plus) {
        GroupFAMenu.plus = plus;
    }

    public static boolean isReadOnly() {
        return readOnly;
    }

    public static void setReadOnly(boolean readOnly) {
        GroupFAMenu.readOnly = readOnly;
    }

    public static void uninit() {
        context = null;
        floatingActionMenu = null;
        builder = null;
        handler = null;
    }

    /**
     * The position is a tab index: only 3 selects the group-plus icon, and every other value
     * selects the writing icon. The context argument is used here, not the stored one.
     */
    public static void setFloatingActionMenuIcon(Context context, int position) {
        if (floatingActionMenu != null) {
            int iconId = position != 3 ? R.drawable.icon_chatlist_writing_02 : R.drawable.icon_chatlist_group_plus;
            floatingActionMenu.setMenuIcon(ContextCompat.getDrawable(context, iconId));
        }
    }

    /**
     * Toggles only when the menu is closed, so repeated calls never close it.
     */
    public static void openFAMenu() {
        if (floatingActionMenu != null && !floatingActionMenu.isOpened())
            floatingActionMenu.toggle(true);
    }

    public static void closeFAMenu(boolean animated) {
        if (floatingActionMenu != null && floatingActionMenu.isOpened())
            floatingActionMenu.toggle(animated);
    }

    public static boolean isOpenedFAMenu() {
        return floatingActionMenu != null && floatingActionMenu.isOpened();
    }

    public static void setOnFloatingMenuButtonClickListener(View.OnClickListener listener) {
        if (floatingActionMenu != null)
            floatingActionMenu.setOnMenuButtonClickListener(listener);
    }

    /**
     * The listener is called when the hide animation ends; toggle passes showAfterHideListener to
     * reshow the button.
     */
    public static void hideFloatingActionMenu(boolean animated, FloatingActionMenu.OnFloatingActionMenuAnimationListener listener) {
        if (floatingActionMenu != null)
            floatingActionMenu.hideMainMenuButton(animated, listener);
    }

    public static void showFloatingActionMenu(boolean animated) {
        if (floatingActionMenu != null)
            floatingActionMenu.showMainMenuButton(animated);
    }

    /**
     * Requires a menu; toggle checks for one before its runnable reaches this call.
     */
    public static boolean isHideFloatingActionMenu() {
        return floatingActionMenu.isMenuHidden();
    }

    /**
     * Resolves a theme attribute to the resource it points to in the current theme. If nothing
     * resolves, the TypedValue keeps its default resourceId of 0.
     */
    public static int getResourceId(int attr) {
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, outValue,  true);
        return outValue.resourceId;
    }

    /**
     * The posted runnable reads the tab state when it runs, not when toggle is called. The
     * callback then gets the current tab index after the show or hide calls are made, while their
     * animations may still be running.
     */
    public static void toggle(boolean toggle, Callbacks.Callback1 callback1) {
        if (handler == null)
            return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                // uninit may run between posting and running, so the runnable exits quietly and
                // skips the callback.
                if (floatingActionMenu == null || context == null)
                    return;
                int curTabIdx = Tabs.getTabIdx(Tabs.getPosition());
                int prevPosition = Tabs.getPrevPosition();
                int prevTabIdx = Tabs.getTabIdx(prevPosition);

                // Set before branching so that a pending showAfterHideListener sees the latest
                // value.
                toggleState = toggle;
                switch (curTabIdx) {
                    case 0 :
                    case 2 :
                        // Plus mode: tab 0 always hides, and tab 2 hides when toggle is true. Tab
                        // 2 with toggle false shows the button only if it is hidden and otherwise
                        // leaves it as is.
                        if (isPlus()) {
                            if (curTabIdx == 2 && !toggle) {
                                if (isHideFloatingActionMenu()) {
                                    setFloatingActionMenuIcon(context, curTabIdx);
                                    showFloatingActionMenu(true);
                                }
                            } else
                                hideFloatingActionMenu(true, null);
                        } else if (isReadOnly()) {
                            // Read-only mode: only tab 2 can show the button, and tab 0 hides it
                            // if it is visible.
                            boolean isHide = isHideFloatingActionMenu();
                            if (curTabIdx == 2) {
                                if (isHide) {
                                    if (!toggle) {
                                        setFloatingActionMenuIcon(context, curTabIdx);
                                        showFloatingActionMenu(true);
                                    }
                                } else {
                                    // Coming from tab 1 or 3, the button is hidden first and then
                                    // shown again by showAfterHideListener with this tab's icon.
                                    if (prevTabIdx == 1 || prevTabIdx == 3)
                                        hideFloatingActionMenu(true, showAfterHideListener);
                                    else {
                                        if (!toggle)
                                            showFloatingActionMenu(false);
                                        else
                                            hideFloatingActionMenu(true, null);
                                    }
                                }
                            } else {
                                if (!isHide)
                                    hideFloatingActionMenu(true, null);
                            }
                        } else {
                            // Default mode, when neither plus nor read-only is set.
                            if (isHideFloatingActionMenu()) {
                                if (curTabIdx == 2) {
                                    if (!toggle) {
                                        setFloatingActionMenuIcon(context, curTabIdx);
                                        // A negative previous position shows the button without
                                        // animation; for example, -1 passes false.
                                        showFloatingActionMenu(prevPosition >= 0);
                                    }
                                } else {
                                    setFloatingActionMenuIcon(context, curTabIdx);
                                    showFloatingActionMenu(prevPosition >= 0);
                                }
                            } else {
                                if (prevTabIdx == 1 || prevTabIdx == 3)
                                    hideFloatingActionMenu(true, showAfterHideListener);
                                else {
                                    // With no hide-and-reshow needed, tab 2 hides when toggled and
                                    // otherwise stays shown without animation.
                                    if (curTabIdx == 2 && toggle)
                                        hideFloatingActionMenu(true, null);
                                    else
                                        showFloatingActionMenu(false);
                                }
                            }
                        }
                        break;
                    // Tab 3 relabels the mini buttons for live chat and chat before deciding
                    // visibility.
                    case 3 :
                        setFloatingActionButtonIconAndLabel(SUB_MENU_0, getResourceId(R.attr.floating_button_mini_icon_0), R.string.label_live_chat);
                        setFloatingActionButtonIconAndLabel(SUB_MENU_1, getResourceId(R.attr.floating_button_mini_icon_1), R.string.default_chat);

                        if (isHideFloatingActionMenu()) {
                            setFloatingActionMenuIcon(context, curTabIdx);
                            showFloatingActionMenu(true);
                        } else {
                            // Coming from any other tab, the button is hidden and shown again so
                            // the new icon appears after the animation.
                            if (prevTabIdx != 3)
                                hideFloatingActionMenu(true, showAfterHideListener);
                            else {
                                showFloatingActionMenu(false);
                            }
                        }
                        break;
                    // In plus mode this break leaves only the switch, so the callback below still
                    // runs.
                    case 1 :
                        if (isPlus()) {
                            hideFloatingActionMenu(true, null);
                            break;
                        }

                        // Tab 1 relabels the same two mini buttons for group and personal
                        // schedules.
                        setFloatingActionButtonIconAndLabel(SUB_MENU_0, getResourceId(R.attr.floating_button_mini_icon_2), R.string.label_group_schedule);
                        setFloatingActionButtonIconAndLabel(SUB_MENU_1, getResourceId(R.attr.floating_button_mini_icon_3), R.string.label_personal_schedule);

                        if (isHideFloatingActionMenu()) {
                            setFloatingActionMenuIcon(context, curTabIdx);
                            showFloatingActionMenu(true);
                        } else {
                            // Only a move from tab 3 triggers hide-and-reshow; from tab 0 or 2,
                            // the button just stays shown without animation.
                            if (prevTabIdx == 3)
                                hideFloatingActionMenu(true, showAfterHideListener);
                            else {
                                showFloatingActionMenu(false);
                            }
                        }
                        break;
                    // Tab 4 always hides the button; any index not listed changes nothing, but the
                    // callback still runs.
                    case 4 :
                        hideFloatingActionMenu(true, null);
                        break;
                }

                if (callback1 != null)
                    callback1.onDone(curTabIdx);
            }
        });
    }

    // Shows the menu again with the current tab's icon once the hide animation ends,
    // unless tab 2 is in the toggled state.
    private static FloatingActionMenu.OnFloatingActionMenuAnimationListener showAfterHideListener =  new FloatingActionMenu.OnFloatingActionMenuAnimationListener() {
        // Reads the tab when the animation ends, so a tab switch during the hide reshows the
        // button with the newer tab's icon.
        @Override
        public void onAnimationEnd() {
            int curTabIdx = Tabs.getTabIdx(Tabs.getPosition());
            // For example, tab 2 with toggleState true stays hidden, while any other tab is shown
            // again.
            if (curTabIdx != 2 || !toggleState) {
                setFloatingActionMenuIcon(context, curTabIdx);
                showFloatingActionMenu(true);
            }
        }
    };
}
