/*
 * Shows one map location read-only: a MapsFragment fills the screen and a bottom bar shows the
 * address of the _Map passed in. onCreate picks the theme, inflates the layout and hands the
 * intent's "data" bundle to initContent. That method adds the fragment under the tag "maps" and
 * hides the bottom bar when the bundle holds no _Map. The share button later looks the fragment up
 * by that same tag, takes its current map and sends it to the share list screen.
 */
package net.brabevel.oitalk.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.api.model._Map;
import net.brabevel.oitalk.chat.share.SharedListActivity;
import net.brabevel.oitalk.fragment.BaseFragmentV2;

public class MapDetailsActivity extends BasePermissionActivityV2 {

    private void initContent(Bundle data) {
        BaseFragmentV2 fragment = MapsFragment.newInstance(data, null);
        this.addFragment(R.id.fragment_container, fragment, false, "maps");

        LinearLayout bottomLayout = findViewById(R.id.v_bottom_container);
        TextView tvAddr = findViewById(R.id.tv_addr);
        // The bundle may be absent or hold something other than a _Map under "map"; both cases
        // leave map null and hide the bottom bar.
        Serializable mp = data != null ? data.getSerializable("map") : null;
        _Map map = (mp instanceof _Map) ? (_Map) mp : null;
        bottomLayout.setVisibility(map == null ? View.GONE : View.VISIBLE);
        if (map != null)
            tvAddr.setText(map.getAddress());
        // The share button is wired even when the bottom bar is hidden; onShareClick reads the map
        // from the fragment, not from this bundle.
        findViewById(R.id.btn_share).setOnClickListener(v->onShareClick(v));
    }

    private void onShareClick(View v) {
        // The tag must match the one used in initContent; if the fragment is missing or of another
        // type, nothing is shared.
        BaseFragmentV2 fragment = findFragmentByTag("maps");
        if (!(fragment instanceof MapsFragment)) {
            return;
        }
        _Map map = ((MapsFragment)fragment).getMap();
        shareMap(map);
    }


    private void shareMap(_Map map) {
        Intent intent = new Intent(this, SharedListActivity.class);
        // The unlock flag is passed through from this activity's own intent, defaulting to true
        // when the caller did not set it.
        boolean unlock = getIntent().getBooleanExtra("unlock_screen", true);
        intent.putExtra("mimeType", "text/plain");
        intent.putExtra("unlock_screen", unlock);
        intent.putExtra("map", map);
        // With CLEAR_TOP and SINGLE_TOP, an existing SharedListActivity in the task is brought
        // forward and given this intent instead of a second copy being started.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }


    /***********************************************************************************************
     Override onCreate()
     **********************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView, so the inflated views use the
        // B2C or B2B style.
        setTheme(isB2C() ? R.style.MapDetailsTheme : R.style.MapDetailsTheme_B2B);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_details);
        initContent(getIntent().getBundleExtra("data"));
    }

    /***********************************************************************************************
     Override onDestroy()
     **********************************************************************************************/
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /***********************************************************************************************
     Override onPause()
     **********************************************************************************************/
    @Override
    protected void onPause() {
        super.onPause();
    }

    /***********************************************************************************************
     Override onResume()
     **********************************************************************************************/
    @Override
    protected void onResume() {
        super.onResume();
        // The title is reapplied on every resume, not only at creation.
        setTitle(getString(R.string.label_map));

    }

}
