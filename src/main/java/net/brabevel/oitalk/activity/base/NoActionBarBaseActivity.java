/*
 * Base activity without an action bar: every app bar hook is a no-op, returning zero or null or
 * doing nothing. onCreate makes the status bar transparent on the window before the base onCreate
 * runs. Unlike FullScreenBaseActivity, it never sets system UI visibility, on create or on focus
 * change.
 */
package net.brabevel.oitalk.activity.base;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 투명 상태바를 사용하는 액션바 없는 기본 액티비티.
 */
@SuppressWarnings("unused")
public class NoActionBarBaseActivity extends BaseActivityV2 {


    /**
     * Zero means no custom app bar view is supplied.
     */
    @Override
    protected int getAppBarCustomViewResId() {
        return 0;
    }

    @Override
    protected void setCustomTitleView(@NonNull View customTitleView) {


    }

    @Override
    protected void setActionBarActionMenu(@NonNull View actionMenuView) {

    }

    @Nullable
    @Override
    protected IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    protected void onReceive(Intent intent) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        setTransparentStatusBar( getWindow() );

        super.onCreate( savedInstanceState );

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
