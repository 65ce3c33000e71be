package net.brabevel.oitalk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.testing.AppHarness;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 81, chat/article font size: on the settings screen the user opens "채팅/게시물 글자 크기",
 * picks "크게" in the list box and confirms; the app keeps 18 as the font size and the row shows the
 * new size. Picking another size and cancelling keeps the size.
 */
@RunWith(RobolectricTestRunner.class)
public class FontSizeTest {

    @BeforeClass
    public static void startServer() {
        AppHarness.server();
    }

    /** The font size goes back to the default (16) for the other tests. */
    @After
    public void defaultFontSize() {
        PreferenceUtil.getInstance().setFontSize(16);
    }

    @Test
    public void chosenSizeIsKeptOnlyWhenConfirmed() {
        AppHarness.grantUserPermissions();
        PreferenceUtil.getInstance().setFontSize(16);

        ActivityController<SettingsActivity> settings = AppHarness.launch(SettingsActivity.class,
                new Intent(AppHarness.app(), SettingsActivity.class));
        String row = settings.get().getString(R.string.label_chat_or_article_font_size);
        String[] sizeLabels = settings.get().getResources().getStringArray(R.array.label_font_size_list);
        assertTrue(SettingsScreens.rowShows(settings.get(), row, sizeLabels[1]));

        chooseInBox(settings.get(), row, 2, R.id.btn_positive);
        assertEquals(18, PreferenceUtil.getInstance().getFontSize());
        assertTrue(SettingsScreens.rowShows(settings.get(), row, sizeLabels[2]));

        chooseInBox(settings.get(), row, 3, R.id.btn_negative);
        assertEquals(18, PreferenceUtil.getInstance().getFontSize());
        assertTrue(SettingsScreens.rowShows(settings.get(), row, sizeLabels[2]));
    }

    private static void chooseInBox(SettingsActivity settings, String row, int position, int buttonId) {
        SettingsScreens.tapRow(settings, row);
        Dialog box = ShadowDialog.getLatestDialog();
        assertNotNull(box);
        assertTrue(box.isShowing());
        SettingsScreens.tapItem(box.findViewById(R.id.rv_list), position);
        box.findViewById(buttonId).performClick();
        AppHarness.idle();
    }
}
