package net.brabevel.oitalk.setting;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.setting.chameleonFragment.ShopRegstrationFragment;
import net.brabevel.oitalk.setting.pagerAdapter.ChameleonFragmentPagerAdapter;

/**
 * 주차 서비스(매장 코드) 등록 화면. ShopRegstrationFragment 한 장을 ChameleonFragmentPagerAdapter로 보여주고,
 * 스캐너와 입력 화면의 결과를 그 fragment에 넘긴다.
 */
public class ChameleonRegAndlistActivity extends BasePermissionActivity {

    private ViewPager viewPager = null;
    private ChameleonFragmentPagerAdapter pagerAdapter = null;
    private ShopRegstrationFragment shopRegstrationFragment = null;

    private void initView() {
        viewPager = findViewById(R.id.view_pager);
        pagerAdapter = new ChameleonFragmentPagerAdapter(this, getSupportFragmentManager());

        // The shop code and group ids passed in reach the fragment as its arguments.
        shopRegstrationFragment = new ShopRegstrationFragment();
        Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        shopRegstrationFragment.setArguments(args);
        pagerAdapter.addFragment(shopRegstrationFragment);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }

    @Override
    public IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    public void initActionBar() {
    }

    @Override
    public void onActionBarHomeButtonClicked() {
        finish();
    }

    @Override
    public void onBackPressed() {
        if (shopRegstrationFragment != null && shopRegstrationFragment.onBackPressed()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The scanner is started with this activity, so its result arrives here and the code is
        // handed to the fragment, which checks it on resume.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (shopRegstrationFragment != null && scanningResult != null && scanningResult.getContents() != null) {
                shopRegstrationFragment.setShopCode(scanningResult.getContents(), true);
            }
            return;
        }

        // 10 is the item edit screen started by the fragment.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            if (shopRegstrationFragment != null) {
                shopRegstrationFragment.setData(requestCode, data);
            }
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean b2c = isB2C(getIntent());
        setTheme(b2c ? R.style.DefaultTheme : R.style.DefaultTheme_B2B);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chameleon_reg_and_list);

        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        // A shop code sent again (for example after a registration step) is checked again.
        String shopCode = intent.getStringExtra("shop_code");
        if (shopRegstrationFragment != null && shopCode != null && !shopCode.isEmpty()) {
            shopRegstrationFragment.setShopCode(shopCode, true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        shopRegstrationFragment = null;
        pagerAdapter = null;
        viewPager = null;
    }
}
