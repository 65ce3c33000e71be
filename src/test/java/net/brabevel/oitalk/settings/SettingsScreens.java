package net.brabevel.oitalk.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.account.SignIn;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.testing.AppHarness;

import org.robolectric.android.controller.ActivityController;

/**
 * What a user does on the settings screens, for the tests of this part: tapping a settings row by
 * its label (scrolling the list to it), typing a passcode on the keypad, and handing the
 * result of a finished screen back to the screen that asked for it.
 */
final class SettingsScreens {
    private SettingsScreens() {
    }

    /** Signs in and opens the settings hub from the main screen's second tab, as a user does. */
    static ActivityController<? extends Activity> hub(String phone, String email) {
        ActivityController<? extends Activity> main = SignIn.toMainScreen(phone, email);
        AppHarness.idleFor(Duration.ofSeconds(2));
        TabLayout tabs = main.get().findViewById(R.id.v_bottom_tab_container);
        tabs.getTabAt(1).select();
        AppHarness.idleFor(Duration.ofSeconds(1));
        main.get().findViewById(R.id.btn_menu).performClick();
        ActivityController<? extends Activity> hub = SignIn.next(main, SettingsActivity.class);
        AppHarness.idleFor(Duration.ofSeconds(1));
        return hub;
    }

    /**
     * Scrolls the list (R.id.rv_list) until a row (not a section header) shows the label,
     * then taps that row.
     */
    static void tapRow(Activity activity, String label) {
        RecyclerView list = activity.findViewById(R.id.rv_list);
        int count = list.getAdapter() != null ? list.getAdapter().getItemCount() : 0;
        for (int position = 0; position < count; position++) {
            list.scrollToPosition(position);
            layout(list);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null && !isSectionHeader(list, position) && hasText(holder.itemView, label)) {
                tap(holder.itemView);
                return;
            }
        }
        throw new AssertionError("no row \"" + label + "\" in " + activity.getClass().getSimpleName());
    }

    private static boolean isSectionHeader(RecyclerView list, int position) {
        return list.getAdapter() instanceof SectionedRecyclerViewAdapter
                && ((SectionedRecyclerViewAdapter) list.getAdapter()).isSectioned(position);
    }

    /** Taps the item at the position of a list shown in a dialog or screen. */
    static void tapItem(RecyclerView list, int position) {
        list.scrollToPosition(position);
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("no item " + position + " in the list");
        }
        tap(holder.itemView);
    }

    /** A finger down and up in the middle of the view. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
        down.recycle();
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(up);
        up.recycle();
        AppHarness.idle();
    }

    /** True when the list (R.id.rv_list) has a row showing the text. */
    static boolean rowShows(Activity activity, String label, String value) {
        RecyclerView list = activity.findViewById(R.id.rv_list);
        int count = list.getAdapter() != null ? list.getAdapter().getItemCount() : 0;
        for (int position = 0; position < count; position++) {
            list.scrollToPosition(position);
            layout(list);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null && !isSectionHeader(list, position) && hasText(holder.itemView, label)) {
                return hasText(holder.itemView, value);
            }
        }
        return false;
    }

    private static void layout(RecyclerView list) {
        AppHarness.idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        AppHarness.idle();
    }

    static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the digit keys of the new keypad (btn_key_0 … btn_key_9). */
    static void typeOnKeypad(Activity activity, String digits) {
        int[] keys = {R.id.btn_key_0, R.id.btn_key_1, R.id.btn_key_2, R.id.btn_key_3, R.id.btn_key_4,
                R.id.btn_key_5, R.id.btn_key_6, R.id.btn_key_7, R.id.btn_key_8, R.id.btn_key_9};
        for (char c : digits.toCharArray()) {
            activity.findViewById(keys[c - '0']).performClick();
            AppHarness.idle();
        }
    }

    /** Gives the result a finished screen set back to the screen that started it for a result. */
    static void returnResult(ActivityController<? extends Activity> caller, Activity finished, Intent startedWith) {
        shadowOf(caller.get()).receiveResult(startedWith, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        AppHarness.idle();
    }
}
