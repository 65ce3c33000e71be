/*
 * Hosts the parking manager as two tabs: a code-entry registration page and the parking list. It
 * opens on the list when the group database already holds parkings, and on registration otherwise.
 * Activity results are routed by request code to the tab fragment that expects them. A new intent
 * reselects the tab by the same rule and reinitialises every tab fragment. Back always returns to
 * the settings screen rather than to the previous activity.
 */
package net.brabevel.oitalk.settings.parking;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.material.tabs.TabLayout;
import com.google.zxing.integration.android.IntentIntegrator;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.BaseFragmentPagerAdapter;
import net.brabevel.oitalk.activity.tab.TabBar;
import net.brabevel.oitalk.activity.tab.TabBarBuilder;
import net.brabevel.oitalk.activity.tab.TabInfo;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.fragment.BaseFragmentV2;
import net.brabevel.oitalk.settings.SettingsActivity;
import net.brabevel.oitalk.settings.qrcode.CodeInputFragment;
import net.brabevel.oitalk.viewpager.CustomViewPagerV2;

public class ParkingListActivity extends BasePermissionActivityV2 {
    private TabBarBuilder tabBuilder = null;

    private static void onTabSelected(int position, TabInfo info, BaseFragmentV2 fragment)
    {}

    private void initView()
    {
        // Tab index 1 is the list, chosen when getParkingCount() is above 0. With 0 parkings the
        // index is 0, the registration tab, and the registration fragment receives true as its
        // last argument.
        int cardIndex = GroupDB.getInstance().getParkingCount() > 0?1:0;
        tabBuilder = TabBar.with(this)
                .setTabLayout((TabLayout) findViewById(R.id.tabLayout))
                .setViewPager((CustomViewPagerV2) findViewById(R.id.viewPager))
                .setAdapter(new BaseFragmentPagerAdapter(getSupportFragmentManager()))
                .add(new TabInfo("", R.string.label_shop_regist, -1), CodeInputFragment.newInstance("", 0, "", 0, cardIndex==0))
                .add(new TabInfo("", R.string.label_shop_list, -1), ParkingListFragment.newInstance())
                .setCurrentPosition(cardIndex)
                .setOnTabSelectedListener((position, info, fragment) -> ParkingListActivity.onTabSelected(position, info, fragment))
                .build();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseFragmentV2 fragment = null;
        switch (requestCode)
        {
            case IntentIntegrator.REQUEST_CODE:
            {
                // Scanner results always go to the registration tab at index 0, whatever their
                // result code.
                fragment = tabBuilder.getFragment(0);
                if(fragment == null)
                    return;
                break;
            }
            case REQ_CODE_PARKING_SETTINGS:
            case REQ_CODE_GROUP_USER_AGREE:
            {
                // Parking-settings and user-agree results reach the list tab only when they return
                // RESULT_OK.
                if(resultCode != RESULT_OK)
                    return;
                fragment = tabBuilder.getFragment(1);
                if(fragment == null)
                    return;
                break;
            }
            default:
            {
                // Masking with 0x00ffff keeps the low 16 bits, so 0x1002A becomes 0x002A. Those
                // bits are the request code a fragment passed itself; the upper bits identify
                // which fragment started the request.
                super.onActivityResult(requestCode & 0x00ffff, resultCode, data);
                return;
            }
        }
        // Only the two recognised cases reach this line, and always with a non-null fragment.
        fragment.onActivityResult(requestCode & 0x00ffff, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, SettingsActivity.class);
        // CLEAR_TOP with SINGLE_TOP returns to a SettingsActivity already in the task, clearing
        // what lies above it. finish() removes this screen even when a new SettingsActivity has to
        // be created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClickNavi() {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.ParkingListTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_list);
        initView();
    }

    @Override
    protected void onDestroy() {
        // uninit releases the tab bar before the reference is dropped, and onNewIntent returns
        // early once the reference is null.
        if(tabBuilder != null)
            tabBuilder.uninit();
        tabBuilder = null;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(tabBuilder == null)
            return;
        // The same rule as initView applies: the list tab when parkings exist, otherwise
        // registration. Every tab fragment is then told to reinitialise.
        int index = GroupDB.getInstance().getParkingCount()>0?1:0;
        tabBuilder.select(index);
        for(int i = 0; i < tabBuilder.getTabCount(); i++) {
            BaseFragmentV2 fragment = tabBuilder.getFragment(i);
            if(fragment == null)
                continue;
            fragment.onInitialize();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(getString(R.string.label_oiparking_manager));
    }
}
