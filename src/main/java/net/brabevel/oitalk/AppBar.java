/*
 * Wraps an inflated app bar layout, looking up its toolbar, title and label text views, custom
 * views, five menu buttons and a badge, and offers setters that change their text, colors and
 * visibility. Menu buttons are identified by Integer tags assigned through setMenuID; onClick
 * forwards a button's tag, or its view id when it has no usable tag, to the OnAppBarMenuListener.
 * setMenuVisible and setBadgeCount find their targets by those same tags, so setMenuID must run
 * before them. Title setters write to the collapsing toolbar when the layout has one, and
 * otherwise to the title and label views. initView rejects any view whose id is not the app bar
 * id, leaving every field null and every setter a no-op.
 */
package net.brabevel.oitalk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public class AppBar implements View.OnClickListener {
    /**
     * Values usable as menu ids with setMenuID, which onClick then passes on to onMenuClick.
     */
    public static final int MENU_ID_CHART = 10000;
    public static final int MENU_ID_NEWS = 10003;
    public static final int MENU_ID_OICALL = 10002;
    public static final int MENU_ID_SETTING = 10001;

    /**
     * Needed by initView for the support action bar and by the setters that resolve color and
     * drawable resource ids.
     */
    private Context context = null;

    private View appBarView = null;
    private CollapsingToolbarLayout collapsingToolbar = null;

    private LinearLayout customViewMain = null;
    private RelativeLayout customViewSub = null;
    private RelativeLayout appBarMainContainer = null;
    private LinearLayout mainContainer = null;
    private TextView titleView = null;
    private TextView labelView = null;
    private Toolbar toolbar = null;
    private LinearLayout menuContainer = null;
    private FrameLayout menuButton0 = null;
    private FrameLayout menuButton1 = null;
    private FrameLayout menuButton2 = null;
    private FrameLayout menuButton3 = null;
    private FrameLayout menuButton4 = null;
    private ImageView toolbarImage = null;
    private TextView badgeView = null;
    private View bottomDivider = null;

    /**
     * May be null, in which case menu clicks are dropped.
     */
    private OnAppBarMenuListener menuListener = null;

    public AppBar(Context context, View view, OnAppBarMenuListener listener) {
        this.context = context;
        // Context is assigned before initView because initView reads it to install the toolbar as
        // the support action bar; the listener is only read later, on clicks.
        this.initView(view);
        this.menuListener = listener;
    }

    public static AppBar init(Context context, View view) {
        return AppBar.init(context, view, null);
    }

    public static AppBar init(Context context, View view, OnAppBarMenuListener listener) {
        AppBar appBar = null;
        // A null view gets null back instead of an AppBar, since initView calls view.getId() and
        // would throw.
        if (view != null) {
            appBar = new AppBar(context, view, listener);
        }
        return appBar;
    }

    public View getCustomViewSub() {
        return this.customViewSub;
    }

    public ImageView getIvPatternBg() {
        return this.toolbarImage;
    }

    public String getLabel() {
        String label = "";
        if (this.labelView != null) {
            label = this.labelView.getText().toString();
        }
        return label;
    }

    public String getTitle() {
        String title = "";
        // The collapsing toolbar's title wins when that layout exists; a null or empty title comes
        // back as "".
        if (collapsingToolbar != null) {
            title = TextUtils.isEmpty(collapsingToolbar.getTitle()) ? "" : collapsingToolbar.getTitle().toString();
        } else if ((this.titleView != null))  {
            title = this.titleView.getText().toString();
        }
        return title;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public View getView() {
        return appBarView;
    }

    public void initView(View view) {
        // Only the app bar layout itself is accepted
        if (view.getId() != R.id.v_app_bar) {
            view = null;
        }
        appBarView = view;
        if (appBarView == null) {
            return;
        }
        // Any of these lookups yields null when the layout lacks that id, which is why every
        // setter below checks its field first.
        collapsingToolbar = (CollapsingToolbarLayout) appBarView.findViewById(R.id.toolbar_layout);
        toolbar = (Toolbar) appBarView.findViewById(R.id.toolbar);
        appBarMainContainer = (RelativeLayout) appBarView.findViewById(R.id.appbar_main_container);
        customViewMain = (LinearLayout) appBarView.findViewById(R.id.custom_view_main);
        customViewSub = (RelativeLayout) appBarView.findViewById(R.id.custom_view_sub);
        mainContainer = (LinearLayout) appBarView.findViewById(R.id.main_container);
        titleView = (TextView) appBarView.findViewById(R.id.tv_title);
        labelView = (TextView) appBarView.findViewById(R.id.tv_name);
        menuContainer = (LinearLayout) appBarView.findViewById(R.id.menu_container);

        menuButton0 = (FrameLayout) appBarView.findViewById(R.id.btn_menu_0);
        if (menuButton0 != null) {
            menuButton0.setOnClickListener(this);
        }

        menuButton1 = (FrameLayout) appBarView.findViewById(R.id.btn_menu_1);
        if (menuButton1 != null) {
            menuButton1.setOnClickListener(this);
        }

        menuButton2 = (FrameLayout) appBarView.findViewById(R.id.btn_menu_2);
        if (menuButton2 != null) {
            menuButton2.setOnClickListener(this);
        }

        menuButton3 = (FrameLayout) appBarView.findViewById(R.id.btn_menu_3);
        if (menuButton3 != null) {
            menuButton3.setOnClickListener(this);
            // Button 3 starts hidden and never receives a menu id tag from setMenuID.
            menuButton3.setVisibility(View.GONE);
        }

        menuButton4 = (FrameLayout) appBarView.findViewById(R.id.btn_menu_4);
        if (menuButton4 != null) {
            menuButton4.setOnClickListener(this);
        }
        // The badge is paired with button 4: setMenuID gives both the same tag, and setBadgeCount
        // matches against it.
        badgeView = (TextView) appBarView.findViewById(R.id.tv_badge_4);
        appBarView.setVisibility(View.VISIBLE);

        toolbarImage = (ImageView) appBarView.findViewById(R.id.toolbar_image);
        // Only an AppCompatActivity can take the toolbar as its action bar; other contexts skip
        // this step.
        if (context != null && context instanceof AppCompatActivity) {
            ((AppCompatActivity) context).setSupportActionBar(toolbar);
        }
        bottomDivider = appBarView.findViewById(R.id.v_btm_div);

    }

    @Override
    public void onClick(View view) {
        // A missing or non-Integer tag leaves id at -1, so the listener then receives the view id
        // instead. For example, after setMenuID(MENU_ID_CHART), tapping button 0 reports 10000;
        // with no tag it reports R.id.btn_menu_0.
        int id = -1;
        if (view.getTag() != null) {
            try {
                id = (Integer) view.getTag();
            } catch (ClassCastException e) {
                id = -1;
            }
        }

        // Only the five menu buttons are forwarded; any other view that uses this listener is
        // ignored.
        if (menuListener != null && (
                view.getId() == R.id.btn_menu_0 ||
                view.getId() == R.id.btn_menu_1 ||
                view.getId() == R.id.btn_menu_2 ||
                view.getId() == R.id.btn_menu_3 ||
                view.getId() == R.id.btn_menu_4
        )) {
            menuListener.onMenuClick(id == -1 ? view.getId() : id);
        }
    }

    public void setAppBarBackgroundColor(int color) {
        if (appBarView != null) {
            appBarView.setBackgroundColor(color);
        }
        if (collapsingToolbar != null) {
            // The content scrim is the color the collapsing toolbar shows once collapsed, so both
            // states use the same color.
            collapsingToolbar.setContentScrimColor(color);
        }
    }

    public void setAppBarLayoutExpand(boolean expanded) {
        // Expanding only applies when the wrapped view really is an AppBarLayout; other layouts
        // ignore the call.
        if ((appBarView != null) && (appBarView instanceof AppBarLayout)) {
            ((AppBarLayout) appBarView).setExpanded(expanded);
        }
    }

    public void setBadgeCount(int menuID, int count) {
        if (badgeView != null) {
            // The badge updates only when it has a tag and that tag equals menuID. After
            // setMenuID(10000, 10001, 10003), setBadgeCount(10003, 5) shows "5", while
            // setBadgeCount(10000, 5) changes nothing. A count of zero or less hides the badge,
            // though its text is still set.
            if ((badgeView.getTag() != null ? (Integer) badgeView.getTag() : -1) != -1) {
                if (((Integer) badgeView.getTag()) != menuID) {
                    return;
                }
                badgeView.setVisibility((count > 0 ? View.VISIBLE : View.GONE));
                badgeView.setText(Integer.toString(count));
            }
        }
    }

    public void setBottomDividerVisible(boolean visible) {
        if (bottomDivider != null) {
            bottomDivider.setVisibility((visible ? View.VISIBLE : View.GONE));
        }
    }

    public void setCustomViewVisible(boolean mainVisible, boolean subVisible) {
        if (customViewMain != null) {
            customViewMain.setVisibility((mainVisible ? View.VISIBLE : View.GONE));
        }
        if (customViewSub != null) {
            customViewSub.setVisibility((subVisible ? View.VISIBLE : View.GONE));
        }
    }

    public void setMenuID(Integer... menuIds) {
        // Ids map by position: index 0 to button 0, index 1 to button 1, index 2 to button 4 and
        // its badge, and index 3 to button 2. Ids past the fourth are ignored, and fewer ids leave
        // the later buttons' tags unchanged.
        int count = menuIds.length;
        if ((menuButton0 != null) && (count > 0)) {
            menuButton0.setTag(menuIds[0]);
        }
        if ((menuButton1 != null) && (count > 1)) {
            menuButton1.setTag(menuIds[1]);
        }
        if ((menuButton4 != null) && (count > 2)) {
            menuButton4.setTag(menuIds[2]);
        }
        if ((badgeView != null) && (count > 2)) {
            badgeView.setTag(menuIds[2]);
        }
        if ((menuButton2 != null) && (count > 3)) {
            menuButton2.setTag(menuIds[3]);
        }
    }

    public void setMenuVisible(int menuID, boolean visible) {
        // Buttons are checked in the order 0, 1, 2, and the first whose tag equals menuID is shown
        // or hidden, then the method returns. Untagged buttons are skipped.
        if ((menuButton0 != null)) {
            if ((menuButton0.getTag() != null ? (Integer) menuButton0.getTag() : -1) != -1) {
                if (((Integer) menuButton0.getTag()) == menuID) {
                    menuButton0.setVisibility((visible ? View.VISIBLE : View.GONE));
                    return;
                }
            }
        }

        if ((menuButton1 != null)) {
            if ((menuButton1.getTag() != null ? (Integer) menuButton1.getTag() : -1) != -1) {
                if (((Integer) menuButton1.getTag()) == menuID) {
                    menuButton1.setVisibility((visible ? View.VISIBLE : View.GONE));
                    return;
                }
            }
        }

        if ((menuButton2 != null)) {
            if ((menuButton2.getTag() != null ? (Integer) menuButton2.getTag() : -1) != -1) {
                if (((Integer) menuButton2.getTag()) == menuID) {
                    menuButton2.setVisibility((visible ? View.VISIBLE : View.GONE));
                    return;
                }
            }
        }

        // Reached whenever no button among 0 to 2 matched, so such a call also hides button 3
        // before button 4 is checked.
        if (menuButton3 != null) {
            menuButton3.setVisibility((View.GONE));
        }

        if ((menuButton4 != null)) {
            if ((menuButton4.getTag() != null ? (Integer) menuButton4.getTag() : -1) != -1) {
                if (((Integer) menuButton4.getTag()) == menuID) {
                    menuButton4.setVisibility((visible ? View.VISIBLE : View.GONE));
                }
            }
        }
    }

    public void setNavigationIcon(int iconRes) {
        if (toolbar != null) {
            Drawable navigationIcon = null;
            // Any negative value, such as -1, clears the navigation icon instead of loading a
            // drawable.
            if (iconRes > -1) {
                navigationIcon = ContextCompat.getDrawable(context, iconRes);
            }
            toolbar.setNavigationIcon(navigationIcon);
        }
    }

    public void setTitle(SpannableStringBuilder title, String label) {
        // With a collapsing toolbar only the title is used and the label is ignored.
        if (collapsingToolbar != null) {
            collapsingToolbar.setTitle(title);
        } else {
            boolean noLabel = TextUtils.isEmpty(label);
            if (titleView != null) {
                titleView.setText(title);
                // The title shrinks from 19 to 15 dip when a label is shown under it, and the
                // label view is hidden when the label is empty or null.
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (noLabel ? (float) 19 : (float) 15));
            }
            if (labelView != null) {
                labelView.setText(label);
                labelView.setVisibility((noLabel ? View.GONE : View.VISIBLE));
            }
        }
    }

    public void setTitle(String title, String label) {
        if (collapsingToolbar != null) {
            collapsingToolbar.setTitle(title);
        } else {
            boolean noLabel = TextUtils.isEmpty(label);
            if (titleView != null) {
                titleView.setText(title);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (noLabel ? (float) 19 : (float) 15));
            }
            if (labelView != null) {
                labelView.setText(label);
                labelView.setVisibility((noLabel ? View.GONE : View.VISIBLE));
            }
        }
    }

    public void setTitle(String title, String label, boolean navigationVisible) {
        if (collapsingToolbar != null) {
            collapsingToolbar.setTitle(title);
        } else {
            boolean noLabel = TextUtils.isEmpty(label);
            if (titleView != null) {
                titleView.setText(title);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (noLabel ? (float) 19 : (float) 15));
            }
            if (labelView != null) {
                labelView.setText(label);
                labelView.setVisibility((noLabel ? View.GONE : View.VISIBLE));
            }
        }
        // Applied in both branches, so the navigation icon is cleared even when the collapsing
        // toolbar shows the title.
        setToolbarNavigationVisible(navigationVisible);
    }

    public void setTitleTextColor(int colorRes) {
        if (titleView != null) {
            // Takes a color resource id, not a color value as setAppBarBackgroundColor does, and
            // resolves it through the context.
            titleView.setTextColor(ContextCompat.getColor(context, colorRes));
        }
    }

    public void setToolbarBackground(int colorRes) {
        if (toolbar == null) return;
        // Like setTitleTextColor, this expects a color resource id.
        toolbar.setBackgroundColor(ContextCompat.getColor(context, colorRes));
    }

    public void setToolbarMenuVisible(boolean visible) {
        if (menuContainer != null) {
            menuContainer.setVisibility((visible ? View.VISIBLE : View.GONE));
        }
    }

    public void setToolbarNavigationVisible(boolean visible) {
        if (toolbar != null) {
            // This can only remove the icon; passing true changes nothing, so setNavigationIcon is
            // what restores it.
            if (!visible) {
                toolbar.setNavigationIcon(null);
            }
        }
    }

    public void setToolbarPopupTheme(int themeRes) {
        if (toolbar == null) return;
        toolbar.setPopupTheme(themeRes);
    }

    /**
     * Its methods mostly mirror AppBar's public setters and getters under partly different names;
     * AppBar itself does not implement this interface.
     */
    public interface OnAppBarListener {
        void setMenuHomeVisible(boolean visible);

        void setMenuVisible(int menuID, boolean visible);

        void setMenuID(Integer... menuIds);

        void setNavigationIcon(int iconRes);

        void setTitle(String title, String label);

        void setTitle(SpannableStringBuilder title, String label);

        void setTitleTextColor(int colorRes);

        void setToolbarMenuVisible(boolean visible);

        void setToolbarNavigationVisible(boolean visible);

        String getAppBarTitle();

        String getAppBarLabel();

        ImageView getIvPatternBg();

        void setBadgeCount(int menuID, int count);

        View getCustomSubView();

        void setCustomViewVisible(boolean mainVisible, boolean subVisible);

        void setBottomDividerVisible(boolean visible);
    }

    /**
     * Within AppBar only onMenuClick is invoked, from onClick; the other two callbacks are not
     * called here.
     */
    public interface OnAppBarMenuListener {
        void onNavigationClick();

        void onMenuClick(int menuID);

        void onAppBarInitViewDone();
    }
}
