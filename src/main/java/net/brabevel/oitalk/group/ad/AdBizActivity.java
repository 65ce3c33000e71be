/*
 * Hosts one AdBizFragment, tagged "adbiz", built from the bundle in the intent's "data" extra. The
 * same bundle's params choose a modal or regular theme before super.onCreate. Activity results and
 * the back key are routed to the fragment, and each resume sets the title to the fragment's group
 * name.
 */
package net.brabevel.oitalk.group.ad;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.Nullable;

import java.io.Serializable;

import net.brabevel.common.Debug;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.fragment.BaseFragmentV2;
import net.brabevel.oitalk.webview.Params;

public class AdBizActivity extends BasePermissionActivityV2 {
    private static final String fragmentTag = "adbiz";

    private int getThemeResId(Bundle bundle) {
        Params params = getParams(bundle);
        if (params != null && params.isModalStyle()) {
            return R.style.AdBizTheme_Modal;
        } else {
            return R.style.AdBizTheme;
        }
    }

    /**
     * Returns null for a null bundle, a missing key or a value that is not Params, since
     * instanceof is false for null.
     */
    public Params getParams(Bundle args) {
        Serializable serializable = null;
        if (args != null) {
            serializable = args.getSerializable("params");
        }
        return serializable instanceof Params ? (Params)serializable : null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        BaseFragmentV2 fragment = findFragmentByTag(fragmentTag);
        if (fragment instanceof AdBizFragment) {
            // Only the low 16 bits are passed on, so a request started by the fragment with 1037
            // reaches it as 1037 even if higher bits were added; super is skipped while the
            // fragment exists.
            fragment.onActivityResult(requestCode&0xffff, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Bundle bundle = getIntent().getBundleExtra("data");
        // The theme must be chosen before super.onCreate, which is why the bundle is read first.
        setTheme(getThemeResId(bundle));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_adbiz_v2);

        addFragment(R.id.fragment_container, AdBizFragment.newInstance(bundle), false, fragmentTag);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Debug.trace("****** AdBizActivity onKeyDown");

        BaseFragmentV2 fragment = findFragmentByTag(fragmentTag);
        if (keyCode == KeyEvent.KEYCODE_BACK && fragment instanceof AdBizFragment) {
            // The fragment's own back handling decides whether the key is consumed; other keys and
            // a missing fragment use the default.
            return fragment.onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        BaseFragmentV2 fragment = findFragmentByTag(fragmentTag);
        if (fragment instanceof AdBizFragment) {
            // Re-read on every resume, so the title follows the fragment's current group name.
            setTitle(((AdBizFragment)fragment).getGroupName());
        }
    }
}
